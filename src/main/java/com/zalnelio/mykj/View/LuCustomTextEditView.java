/*
 * Wraps an EditText from view_lu_config_wifi_textedit together with a left icon, a right icon and
 * a code button, and exposes setters for each part. setSecret switches the text between masked and
 * plain and swaps the right icon to match. showPwdAction toggles that state. The code button
 * starts hidden and is shown, labelled and given a click listener through its own methods. Every
 * method other than setInterface uses children found in init.
 */
package com.zalnelio.mykj.View;

import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalnelio.mykj.R;

public class LuCustomTextEditView extends FrameLayout {

    private Context m_context = null;
    private LuCustomTextEditViewCallback mInterface = null;
    private EditText mEditText = null;
    private ImageView mLeftImageView = null;
    private ImageView mRightImageView = null;
    private Button mCodeBtn = null;

    public interface LuCustomTextEditViewCallback {
    }

    public LuCustomTextEditView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public LuCustomTextEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public LuCustomTextEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {

        m_context = context;
        LayoutInflater inflater = LayoutInflater.from(m_context);
        View view = inflater.inflate(R.layout.view_lu_config_wifi_textedit, this, true);
        mEditText = view.findViewById(R.id.ssid_edittext);
        mLeftImageView = view.findViewById(R.id.lefticon_imageview);
        mRightImageView = view.findViewById(R.id.righticon_imageview);
        mCodeBtn = view.findViewById(R.id.code_button);
        // The code button starts hidden until showCodeButton(true) is called.
        showCodeButton(false);
    }

    public void setFocous(boolean focous) {
        if (focous) {
            mEditText.requestFocus();
        } else {
            mEditText.clearFocus();
        }
    }
    /**
     * Holds the last value given to setSecret and starts false, so the first showPwdAction always
     * switches to masked text.
     */
    private boolean mIsSecret = false;
    public void setSecret(boolean secret){
        mIsSecret = secret;
        // Plain text pairs with the login_eye_off icon and masked text with login_eye_open.
        if (!mIsSecret) {
            mEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mRightImageView.setImageResource(R.mipmap.login_eye_off);
        }else {
            mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mRightImageView.setImageResource(R.mipmap.login_eye_open);
        }
        // Puts the cursor after the last character, for example at index 8 for an 8-character
        // entry, so typing continues at the end after the switch.
        CharSequence text = mEditText.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    public void setInterface(LuCustomTextEditView.LuCustomTextEditViewCallback listener) {
        mInterface = listener;
    }

    public void setLeftIcon(int resid) {
        mLeftImageView.setImageResource(resid);
    }

    public void setRightIcon(int resid) {
        mRightImageView.setImageResource(resid);
    }

    public void showLeftIcon(boolean show) {
        mLeftImageView.setVisibility(show ? VISIBLE : GONE);
        // Hiding the icon sets 16 raw pixels of horizontal padding and none vertically. Showing
        // the icon again does not restore the earlier padding.
        if (!show)
            mEditText.setPadding(16, 0, 16, 0);
    }

    public void showRightIcon(boolean show) {
        mRightImageView.setVisibility(show ? VISIBLE : GONE);
    }

    public void showCodeButton(boolean show) {
        mCodeBtn.setVisibility(show ? VISIBLE : GONE);
    }

    public void setCodeButtonClickedListen(View.OnClickListener listener) {
        mCodeBtn.setOnClickListener(listener);
    }

    /**
     * The label and the enabled state are always set together, so every text change must also pass
     * the intended enabled flag.
     */
    public void setCodeButtonText(String title, boolean enable) {
        mCodeBtn.setText(title);
        mCodeBtn.setEnabled(enable);
    }


    public void setRightViewClickedListen(View.OnClickListener listener) {

        mRightImageView.setOnClickListener(listener);

    }

    public void setText(String title) {
        // Null becomes an empty string, so a later getText returns "" rather than any earlier
        // text.
        if (title == null) {
            mEditText.setText("");
        } else {
            mEditText.setText(title);
        }
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void setHint(String title) {
        if (title == null) {
            mEditText.setHint("");
        } else {
            mEditText.setHint(title);
        }
    }

    /**
     * Only the EditText changes; the icons and the code button keep their own enabled state.
     */
    public void setEnable(boolean enable) {
        mEditText.setEnabled(enable);
    }

    /**
     * Flips the stored secret flag and applies the masking and icon for the new value through
     * setSecret.
     */
    public void showPwdAction() {
        setSecret(!mIsSecret);
    }
}

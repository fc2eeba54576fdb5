/*
 * Numeric keypad for entering a camera preset number, built from an inflated layout whose buttons
 * all route to one click handler. Digit buttons carry their digit as a view tag, and presses build
 * up `strValue`, which is mirrored into a read-only text field and kept between 1 and 256 with no
 * leading zero. The set and go buttons parse that string and pass the number to the listener, or
 * show a prompt when nothing has been typed. Exit notifies the listener and clears the entry,
 * while cancel only notifies.
 */
package com.zalnelio.mykj.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalnelio.mykj.R;

public class LuLivePresetView extends LuBasicView implements View.OnClickListener {
    /**
     * Used for the toast messages and their strings.
     */
    private Context m_context                                   = null;
    private LuLivePresetViewCallback mInterface                 = null;

    private EditText mEditText = null;

    public LuLivePresetView(Context context) {
        super(context);
        Init(context);
    }

    public LuLivePresetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context,attrs);
        Init(context);
    }

    public LuLivePresetView(Context context, AttributeSet attrs,int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        initAttrs(context, attrs);
        Init(context);
    }

    private void Init(Context context){
        this.m_context = context;
        View view      = LayoutInflater.from(m_context).inflate(R.layout.view_lu_preset,this,true);
        mEditText      = findViewById(R.id.edit_text);
        // Removing the key listener stops keyboard input, so the field changes only through the
        // keypad.
        mEditText.setKeyListener(null);

        view.findViewById(R.id.preset_set_btn).setOnClickListener(this);

        view.findViewById(R.id.preset_doing_btn).setOnClickListener(this);

        view.findViewById(R.id.preset_digit_0_btn).setOnClickListener(this);
        // Tags carry each button's digit as a String; `onClick` appends the tag, so a wrong tag
        // would enter the wrong digit.
        view.findViewById(R.id.preset_digit_0_btn).setTag("0");
        view.findViewById(R.id.preset_digit_1_btn).setOnClickListener(this);
        view.findViewById(R.id.preset_digit_1_btn).setTag("1");
        view.findViewById(R.id.preset_digit_2_btn).setOnClickListener(this);
        view.findViewById(R.id.preset_digit_2_btn).setTag("2");
        view.findViewById(R.id.preset_digit_3_btn).setOnClickListener(this);
        view.findViewById(R.id.preset_digit_3_btn).setTag("3");
        view.findViewById(R.id.preset_digit_4_btn).setOnClickListener(this);
        view.findViewById(R.id.preset_digit_4_btn).setTag("4");
        view.findViewById(R.id.preset_digit_5_btn).setOnClickListener(this);
        view.findViewById(R.id.preset_digit_5_btn).setTag("5");
        view.findViewById(R.id.preset_digit_6_btn).setOnClickListener(this);
        view.findViewById(R.id.preset_digit_6_btn).setTag("6");
        view.findViewById(R.id.preset_digit_7_btn).setOnClickListener(this);
        view.findViewById(R.id.preset_digit_7_btn).setTag("7");
        view.findViewById(R.id.preset_digit_8_btn).setOnClickListener(this);
        view.findViewById(R.id.preset_digit_8_btn).setTag("8");
        view.findViewById(R.id.preset_digit_9_btn).setOnClickListener(this);
        view.findViewById(R.id.preset_digit_9_btn).setTag("9");

        // Exit, delete and cancel have no tag because their click branches never read one.
        view.findViewById(R.id.preset_digit_exit_btn).setOnClickListener(this);
        view.findViewById(R.id.preset_digit_del_btn).setOnClickListener(this);
        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
    }

    public void setInterface(LuLivePresetViewCallback inter){
        this.mInterface = inter;
    }

    /**
     * Digits entered so far. The rules in `onClick` keep it either empty or a number from 1 to 256
     * without a leading zero, so `Integer.parseInt` on it cannot fail.
     */
    String strValue = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preset_set_btn:
            {
                // An empty entry shows the placeholder toast and returns before the listener is
                // called.
                if (strValue.length() == 0) {
                    Toast.makeText(m_context, m_context.getString(R.string.liveview_ptz_preset_placehold), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mInterface != null) {
                    mInterface.willSetPreset(Integer.parseInt(strValue));
                }
                break;
            }

            case R.id.preset_digit_0_btn:
            case R.id.preset_digit_1_btn:
            case R.id.preset_digit_2_btn:
            case R.id.preset_digit_3_btn:
            case R.id.preset_digit_4_btn:
            case R.id.preset_digit_5_btn:
            case R.id.preset_digit_6_btn:
            case R.id.preset_digit_7_btn:
            case R.id.preset_digit_8_btn:
            case R.id.preset_digit_9_btn:
            {
                // A first digit of 0 is ignored, so the value never starts with zero.
                if (strValue.length() == 0 && v.getId() == R.id.preset_digit_0_btn) {
                    return;
                }
                if (strValue.length() == 0) {
                    strValue += ((String) v.getTag());
                } else {
                    // Checks the would-be value before accepting it: with "25", pressing 7 gives
                    // 257, which is rejected with a toast and leaves "25"; pressing 6 gives 256,
                    // which is accepted.
                    String temp = strValue + ((String)v.getTag());
                    if(Integer.parseInt(temp) > 256){
                        Toast.makeText(m_context, m_context.getString(R.string.liveview_ptz_preset_invalid), Toast.LENGTH_SHORT).show();
                    }else{
                        strValue = temp;
                    }
                }
                // Runs on every path through this branch, including the rejected one, so the field
                // always shows the current value.
                mEditText.setText(strValue);
                break;
            }
            case R.id.preset_digit_del_btn: {
                // Deleting from an empty entry does nothing; otherwise one trailing digit is
                // dropped, for example "105" becomes "10".
                if (strValue.length() == 0) return;
                strValue = strValue.substring(0, strValue.length() - 1);
                mEditText.setText(strValue);
                break;
            }
            case R.id.preset_digit_exit_btn:
            {
                if (mInterface != null) {
                    mInterface.willExitPreset();
                }
                // Cleared after the listener is called, so the next entry starts empty.
                strValue = "";
                mEditText.setText(strValue);
                break;
            }
            case R.id.preset_doing_btn:
            {
                // Same empty check as set, so the listener only ever receives a value from 1 to
                // 256.
                if (strValue.length() == 0) {
                    Toast.makeText(m_context, m_context.getString(R.string.liveview_ptz_preset_placehold), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mInterface != null) {
                    mInterface.willDoingPreset(Integer.parseInt(strValue));
                }
                break;
            }

            case R.id.cancel_btn: {
                // Unlike exit, cancel leaves `strValue` and the field unchanged, so typed digits
                // are still there next time.
                if (mInterface != null) {
                    mInterface.willExitPreset();
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Called before `Init` by the attribute constructors, but reads nothing from the attributes.
     */
    private void initAttrs(Context context, AttributeSet attrs){
    }

    /**
     * Receives preset numbers only after the keypad's range checks, plus a signal when the user
     * leaves the keypad.
     */
    public interface LuLivePresetViewCallback {
        public void willSetPreset(int pre_number);

        public void willDoingPreset(int pre_number);

        public void willExitPreset();
    }
}

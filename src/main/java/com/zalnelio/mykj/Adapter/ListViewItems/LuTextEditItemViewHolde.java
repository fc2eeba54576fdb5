/*
 * Wraps a text-entry row with a title, an edit field, a right-hand button and a bottom divider.
 * Pressing the button flips mIsSecret through setSecret, which switches the field between masked
 * and plain display, swaps the eye icon, and then moves the cursor to the end of the text. One
 * constructor only looks up the views and sets the listener. The other also applies a numeric
 * style code that chooses the background and divider visibility.
 */
package com.zalnelio.mykj.Adapter.ListViewItems;

import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.R;

public class LuTextEditItemViewHolde {

    public TextView titleTextView;
    public EditText editTextView;
    public View bottomLine;
    public ImageButton mRightBtn;

    /**
     * Starts false, yet no transformation is applied until setSecret runs. A row that should start
     * masked therefore needs setSecret(true) after construction.
     */
    private boolean mIsSecret = false;
    RelativeLayout rl_root;

    public LuTextEditItemViewHolde(View view) {
        rl_root = view.findViewById(R.id.rl_root);
        titleTextView = view.findViewById(R.id.title_textview);
        editTextView = view.findViewById(R.id.edittext_view);
        bottomLine = view.findViewById(R.id.bottom_splitline_view);
        mRightBtn = view.findViewById(R.id.show_pwd_btn);
        // The toggle inverts the stored flag rather than inspecting the field, so flag and display
        // stay in step only while masking is changed through setSecret.
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSecret(!mIsSecret);
                // 切换后将EditText光标置于末尾
                CharSequence charSequence = editTextView.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    // For text of length 8 the selection collapses to index 8, after the last
                    // character.
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });
    }

    public void showRightBtn(boolean isShow) {
        mRightBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setSecret(boolean isSecret) {
        mIsSecret = isSecret;
        if (mIsSecret) {
            // Password mode draws each character as a dot and shows the open-eye icon. The other
            // branch uses HideReturnsTransformationMethod and the closed-eye icon.
            editTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mRightBtn.setImageResource(R.mipmap.login_eye_open);
        } else {
            editTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mRightBtn.setImageResource(R.mipmap.login_eye_off);
        }
    }

    /**
     * @param style 3001 (白色背景,显示下分割线)
     *              3002 (上圆角背景,显示下分割线)
     *              3003 (下圆角背景,无下分割线)
     *              3004 (圆角背景,无下分割线)
     *              其他值不设置背景
     */
    public LuTextEditItemViewHolde(Context context, View view, int style) {
        rl_root = view.findViewById(R.id.rl_root);
        titleTextView = view.findViewById(R.id.title_textview);
        editTextView = view.findViewById(R.id.edittext_view);
        bottomLine = view.findViewById(R.id.bottom_splitline_view);
        mRightBtn = view.findViewById(R.id.show_pwd_btn);
        // The same toggle listener as the one-view constructor, so pressing the button behaves
        // identically whichever constructor built the row.
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSecret(!mIsSecret);
                // 切换后将EditText光标置于末尾
                CharSequence charSequence = editTextView.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });

        // Codes 3004 and 3003 hide the divider, while 3002 and 3001 show it. Any other value
        // leaves the background and divider as inflated. The root is looked up by rl_root as a
        // RelativeLayout, so any layout passed here must contain that id.
        switch (style) {
            case 3004: {
                rl_root.setBackground(context.getDrawable(R.drawable.round_corner_cell_bg));
                bottomLine.setVisibility(View.GONE);
            }
            break;

            case 3003: {
                rl_root.setBackground(context.getDrawable(R.drawable.card_bottom_radius_style));
                bottomLine.setVisibility(View.GONE);
            }
            break;

            case 3002: {
                rl_root.setBackground(context.getDrawable(R.drawable.card_top_radius_style));
                bottomLine.setVisibility(View.VISIBLE);
            }
            break;

            case 3001:
            {
                rl_root.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
                bottomLine.setVisibility(View.VISIBLE);
            }
            break;

            default:
                break;
        }

    }

    /**
     * GONE removes the divider from layout, so hiding it also shortens the row by the divider's
     * height.
     */
    public void showBottomLine(boolean show) {
        bottomLine.setVisibility(show ? View.VISIBLE : View.GONE);
    }

}

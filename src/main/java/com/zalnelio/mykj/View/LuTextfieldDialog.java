/*
 * Builds a modal input dialog with a title, optional detail text, a username field and an optional
 * password field, and reports the entered text through a callback. The Builder stores the texts
 * passed to its constructors. create() then inflates the layout, fills and wires it, and sizes the
 * window, so every value must be given before create() is called. On confirm, both field texts go
 * to LuTextfieldDialogCallback, and its boolean answer decides whether the dialog closes. Cancel,
 * back and outside taps close it without calling back.
 */
package com.zalnelio.mykj.View;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnelio.mykj.R;

public class LuTextfieldDialog extends Dialog {
    public LuTextfieldDialog(Context context){
        super(context);
        // The gravity set here is replaced by Gravity.CENTER when the Builder's create()
        // configures the window.
        this.getWindow().getAttributes().gravity = Gravity.RIGHT;
    }
    public LuTextfieldDialog(Context context, int themeResId){
        super(context, themeResId);
        this.getWindow().getAttributes().gravity = Gravity.RIGHT;
    }

    public static class Builder {
        private Context m_context;
        String userNamePlaceold;
        String userNameDefaultValue;
        String passwordPlaceold;
        String passwordValue;
        String title;
        String detail;
        /**
         * Reassigned by every create() call, so after several calls it refers to the fields of the
         * most recent dialog.
         */
        public EditText usernameEditText;

        public EditText pwdEditText;

        LuTextfieldDialogCallback mInterface = null;

        public Builder(Context context) {
            this.m_context = context;
        }
        /**
         * Variant without a password: passwordPlaceold stays null, so the password field is not
         * made visible.
         */
        public Builder(Context context, String title, String detail, String usernamePlaceOld, String userDef, LuTextfieldDialogCallback lsn) {
            this.m_context = context;
            this.title = title;
            this.detail = detail;
            this.userNamePlaceold = usernamePlaceOld;
            this.userNameDefaultValue = userDef;
            this.mInterface = lsn;
        }

        public Builder(Context context, String title, String detail, String usernamePlaceOld, String userDef, String pwdPlace, String pwdDef, LuTextfieldDialogCallback lsn) {
            this.m_context = context;
            this.title = title;
            this.detail = detail;
            this.userNamePlaceold = usernamePlaceOld;
            this.userNameDefaultValue = userDef;
            this.passwordPlaceold = pwdPlace;
            this.passwordValue = pwdDef;
            this.mInterface = lsn;
        }

        /**
         * Create the custom dialog
         */
        public LuTextfieldDialog create() {
            LayoutInflater inflater = (LayoutInflater) m_context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final LuTextfieldDialog dialog = new LuTextfieldDialog(m_context,
                    R.style.MyDialogStyle);
            View layout = inflater.inflate(R.layout.view_lu_textfield_dialog, null);

            ((TextView)layout.findViewById(R.id.title_textview)).setText(title);
            // A null detail leaves whatever text the layout itself declares.
            if (detail != null) {
                ((TextView)layout.findViewById(R.id.detail_textview)).setText(detail);
            }
            usernameEditText = layout.findViewById(R.id.username_textview);
            pwdEditText = layout.findViewById(R.id.password_textview);
            // The final copies let the confirm listener read this dialog's own fields even if a
            // later create() reassigns the public fields.
            final EditText dialogUsernameEditText = usernameEditText;
            final EditText dialogPwdEditText = pwdEditText;
            if (userNamePlaceold != null) {
                usernameEditText.setHint(userNamePlaceold);
            }
            if (userNameDefaultValue != null) {
                usernameEditText.setText(userNameDefaultValue);
            }
            // The password field becomes visible only when a password hint is given; a default
            // password value alone fills the field without showing it.
            if (passwordPlaceold != null) {
                pwdEditText.setHint(passwordPlaceold);
                pwdEditText.setVisibility(View.VISIBLE);
            }
            if (passwordValue != null) {
                pwdEditText.setText(passwordValue);
            }

            layout.findViewById(R.id.cancel_button).setOnClickListener(
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            layout.findViewById(R.id.confirm_button).setOnClickListener(
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String name = dialogUsernameEditText.getText().toString();
                            String pwd = dialogPwdEditText.getText().toString();

                            // With no callback the dialog always closes on confirm; with one,
                            // returning false keeps it open, for example so the user can correct
                            // an entry.
                            boolean result = true;
                            if (mInterface != null) {
                                result = mInterface.willSetValue(name, pwd);
                            }

                            if (result) {
                                dialog.dismiss();
                            }
                        }
                    });
            dialog.addContentView(layout, new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);

            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            // Width and height wrap the content, and centre gravity replaces the RIGHT gravity set
            // in the constructor.
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            p.width = WindowManager.LayoutParams.WRAP_CONTENT;
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setAttributes(p); // 设置生效

            return dialog;
        }

        public Builder setContentView(View v) {
            return this;
        }
    }

    /**
     * Called on confirm with the current texts of both fields, which are empty strings rather than
     * null when nothing is typed; pwd is read even when the password field is hidden. Returning
     * true closes the dialog and false leaves it open.
     */
    public interface LuTextfieldDialogCallback {
        boolean willSetValue(String username, String pwd);
    }
}

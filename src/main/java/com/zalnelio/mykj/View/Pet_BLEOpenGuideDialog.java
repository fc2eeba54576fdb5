/*
 * Shows a guide dialog that cannot be cancelled and has a confirm button and a cancel button; each
 * button notifies an optional LuUtils.LuConfirmDialogInterface and then dismisses the dialog. The
 * Builder inflates the layout and installs it with side margins through the overridden
 * setContentView, which wires the two buttons; it then hands its listener to the dialog. The click
 * handlers read mInterface only when clicked, so assigning it after setContentView still takes
 * effect.
 */
package com.zalnelio.mykj.View;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuUtils;

public class Pet_BLEOpenGuideDialog extends Dialog {

    public Pet_BLEOpenGuideDialog(Context context){
        super(context);
        this.getWindow().getAttributes().gravity = Gravity.RIGHT;
    }

    public Pet_BLEOpenGuideDialog(Context context, int themeResId){
        super(context, themeResId);
        this.getWindow().getAttributes().gravity = Gravity.RIGHT;
    }

    /**
     * May stay null; both button handlers check it before calling.
     */
    LuUtils.LuConfirmDialogInterface mInterface;
    @Override
    public void setContentView(View layout,ViewGroup.LayoutParams layoutParams) {
        super.setContentView(layout,layoutParams);

        layout.findViewById(R.id.btn_confirm).setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mInterface != null) {
                            mInterface.didClickedOK();
                        }
                        // Dismissal comes after the callback, so the callback runs while the
                        // dialog is still showing.
                        Pet_BLEOpenGuideDialog.this.dismiss();
                    }
                });
        layout.findViewById(R.id.ib_cancel).setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mInterface != null) {
                            mInterface.didClickedCancel();
                        }
                        Pet_BLEOpenGuideDialog.this.dismiss();
                    }
                });
    }

    public static class Builder {
        private Context m_context;
        LuUtils.LuConfirmDialogInterface mInterface;

        public Builder(Context context) {
            this.m_context = context;
        }
        public Builder(Context context, LuUtils.LuConfirmDialogInterface listener) {
            this.m_context = context;
            this.mInterface = listener;
        }

        public Builder setContentView(View v) {
            return this;
        }

        /**
         * Create the custom dialog
         */
        public Pet_BLEOpenGuideDialog create() {
            LayoutInflater inflater = (LayoutInflater) m_context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final Pet_BLEOpenGuideDialog dialog = new Pet_BLEOpenGuideDialog(m_context,
                    R.style.MyDialogStyle);
            View layout = inflater.inflate(R.layout.dialog_pet_open_bluetooth, null);

            // The same margin is applied at start and end, so the content spans the width minus
            // twice this dimension.
            int margin = (int) m_context.getResources().getDimension(R.dimen.general_margin_15);
            ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mlp.setMarginStart(margin);
            mlp.setMarginEnd(margin);
            dialog.setContentView(layout,mlp);

            dialog.mInterface = this.mInterface;

            // Back presses and outside taps are ignored, so the two buttons are the only way to
            // close the dialog, and every close goes through the listener.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            p.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度为屏幕宽度
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setAttributes(p); // 设置生效

            return dialog;
        }
    }
}

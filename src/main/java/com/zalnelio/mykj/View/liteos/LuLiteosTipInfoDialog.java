package com.zalnelio.mykj.View.liteos;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuUtils;

/**
 * Bottom sheet with a title and a help text, shown as soon as it is created. It closes with its
 * button or by cancelling.
 */
public class LuLiteosTipInfoDialog {

    private BottomSheetDialog bottomSheetDialog;
    private Context m_context;

    public LuLiteosTipInfoDialog(Context context, String title, String content) {
        m_context = context;

        bottomSheetDialog = LuUtils.onCreateBottomDialog(context, R.layout.view_liteos_tip_info_dialog, true);
        bottomSheetDialog.setCancelable(true);

        TextView tv_title = bottomSheetDialog.findViewById(R.id.tv_title);
        tv_title.setText(title);
        TextView tv_content = bottomSheetDialog.findViewById(R.id.tv_content);
        tv_content.setText(content);

        bottomSheetDialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
    }
}

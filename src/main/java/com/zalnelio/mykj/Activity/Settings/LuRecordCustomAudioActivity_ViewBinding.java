/*
 * Wires the record page's views and click handlers. The constructor finds each required view in
 * the layout and stores it in the activity's fields. It also attaches debouncing click listeners
 * that call testBtnAction, uploadBtnAction and recordBtnAction. unbind reverses this by clearing
 * the fields and removing the listeners.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.LuDonutProgress;

public class LuRecordCustomAudioActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; null means the bindings are already gone.
     */
    private LuRecordCustomAudioActivity target;

    /**
     * The three button views are kept so unbind can remove their click listeners.
     */
    private View view2131230868;
    private View view2131230872;
    private View view2131230865;

    public LuRecordCustomAudioActivity_ViewBinding(LuRecordCustomAudioActivity target) {
        // Binds against the window's decor view, so the activity's layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public LuRecordCustomAudioActivity_ViewBinding(final LuRecordCustomAudioActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails if the id is missing or the view has another type; the
        // description string names the field in that error.
        target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
        target.tv_state = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tv_state'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_test, "field 'btn_test' and method 'testBtnAction'");
        target.btn_test = Utils.castView(view, R.id.btn_test, "field 'btn_test'", Button.class);
        view2131230868 = view;
        // DebouncingOnClickListener drops further clicks that arrive before the current one has
        // been handled and re-enabled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.testBtnAction(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_upload, "field 'btn_upload' and method 'uploadBtnAction'");
        target.btn_upload = Utils.castView(view, R.id.btn_upload, "field 'btn_upload'", Button.class);
        view2131230872 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.uploadBtnAction(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_record, "field 'btn_record' and method 'recordBtnAction'");
        target.btn_record = Utils.castView(view, R.id.btn_record, "field 'btn_record'", ImageButton.class);
        view2131230865 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.recordBtnAction(clicked);
            }
        });
        target.donut_progress = Utils.findRequiredViewAsType(source, R.id.donut_progress, "field 'donut_progress'", LuDonutProgress.class);
    }

    @Override
    public void unbind() {
        LuRecordCustomAudioActivity target = this.target;
        // A second unbind call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_time = null;
        target.tv_state = null;
        target.btn_test = null;
        target.btn_upload = null;
        target.btn_record = null;
        target.donut_progress = null;

        view2131230868.setOnClickListener(null);
        view2131230868 = null;
        view2131230872.setOnClickListener(null);
        view2131230872 = null;
        view2131230865.setOnClickListener(null);
        view2131230865 = null;
    }
}

/*
 * Binds the activity's mListView to the view with id listview, taken from the window's decor view
 * or from a given root, and fails if it is missing or is not a ListView. unbind clears the field,
 * and a second call throws.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuAlarmCaptureActivity_ViewBinding implements Unbinder {
    private LuAlarmCaptureActivity target;

    public LuAlarmCaptureActivity_ViewBinding(LuAlarmCaptureActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LuAlarmCaptureActivity_ViewBinding(LuAlarmCaptureActivity target, View source) {
        this.target = target;
        target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
    }

    @Override
    public void unbind() {
        LuAlarmCaptureActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
        target.mListView = null;
    }
}

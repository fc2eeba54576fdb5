/*
 * Binds the activity's list view and schedule view by looking them up by id in a root view, which
 * by default is the decor view of the activity's window, and assigns them to its fields. unbind
 * clears those fields.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.zalnelio_RecordScheduleView;

public class LuAlarmConfigActivity_ViewBinding implements Unbinder {
    private LuAlarmConfigActivity target;

    public LuAlarmConfigActivity_ViewBinding(LuAlarmConfigActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LuAlarmConfigActivity_ViewBinding(LuAlarmConfigActivity target, View source) {
        this.target = target;

        target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
        target.scheduleView = Utils.findRequiredViewAsType(source, R.id.schedule_view, "field 'scheduleView'", zalnelio_RecordScheduleView.class);
    }

    @Override
    public void unbind() {
        LuAlarmConfigActivity target = this.target;
        // A second unbind throws, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListView = null;
        target.scheduleView = null;
    }
}

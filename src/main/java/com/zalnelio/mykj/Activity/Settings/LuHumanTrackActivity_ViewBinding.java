/*
 * Binds the list view of LuHumanTrackActivity and releases it. The one-argument constructor
 * searches the window's decor view, and both constructors look up R.id.listview as a required
 * ListView. unbind clears the reference, and a second call throws IllegalStateException.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuHumanTrackActivity_ViewBinding implements Unbinder {
    private LuHumanTrackActivity target;

    public LuHumanTrackActivity_ViewBinding(LuHumanTrackActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LuHumanTrackActivity_ViewBinding(LuHumanTrackActivity target, View source) {
        this.target = target;

        target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
    }

    @Override
    public void unbind() {
        LuHumanTrackActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mListView = null;

    }
}

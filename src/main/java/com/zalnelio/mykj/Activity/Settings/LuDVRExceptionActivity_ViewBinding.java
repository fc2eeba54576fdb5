/*
 * Binds the activity's required list view, found in the given root view or the window's decor
 * view, into mListView, and clears that field again on unbind.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

/**
 * @see LuDVRExceptionActivity
 */
public class LuDVRExceptionActivity_ViewBinding implements Unbinder {
    private LuDVRExceptionActivity target;

    public LuDVRExceptionActivity_ViewBinding(LuDVRExceptionActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LuDVRExceptionActivity_ViewBinding(LuDVRExceptionActivity target, View source) {
        this.target = target;
        target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
    }

    @Override
    public void unbind() {
        LuDVRExceptionActivity target = this.target;
        // A second unbind finds target already null and throws, so each binding can be unbound
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mListView = null;
    }
}

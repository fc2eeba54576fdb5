/*
 * Binds the activity's list view: the constructors look up R.id.listview in the given view (the
 * window's decor view by default) and assign it to mListView. unbind clears that field and the
 * stored target, and throws if called a second time.
 */
package com.zalnelio.mykj.Activity.NetworkDevice;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuRouterWiFiManageActivity_ViewBinding implements Unbinder {
    private LuRouterWiFiManageActivity target;

    public LuRouterWiFiManageActivity_ViewBinding(LuRouterWiFiManageActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LuRouterWiFiManageActivity_ViewBinding(LuRouterWiFiManageActivity target, View source) {
        this.target = target;

        target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
    }

    @Override
    public void unbind() {
        LuRouterWiFiManageActivity target = this.target;
        // A target already cleared by a previous unbind means the bindings are gone, so a second
        // call is rejected.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListView = null;
    }
}

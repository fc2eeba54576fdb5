/*
 * Binds the activity's list view: the constructors find R.id.listview inside the given root, or
 * else the window's decor view, and store it in mListView, while unbind nulls that field and drops
 * the target.
 */
package com.zalnelio.mykj.Activity.NetworkDevice;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuRouterDeviceInfoActivity_ViewBinding implements Unbinder
{
    private LuRouterDeviceInfoActivity target;

    public LuRouterDeviceInfoActivity_ViewBinding(LuRouterDeviceInfoActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LuRouterDeviceInfoActivity_ViewBinding(LuRouterDeviceInfoActivity target, View source) {
        this.target = target;

        target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
    }

    @Override
    public void unbind()
    {
        LuRouterDeviceInfoActivity target = this.target;
        // A second unbind call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        target.mListView = null;
    }
}

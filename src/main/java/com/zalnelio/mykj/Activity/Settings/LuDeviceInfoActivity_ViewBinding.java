/*
 * Binds the device-info activity's required list view, found in the given root view or the
 * window's decor view, into mListView, and clears that field on unbind.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

/**
 * 活动 ：设备管理 设备信息
 * @see LuDeviceInfoActivity
 */
public class LuDeviceInfoActivity_ViewBinding implements Unbinder {
    private LuDeviceInfoActivity target;

    public LuDeviceInfoActivity_ViewBinding(LuDeviceInfoActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LuDeviceInfoActivity_ViewBinding(LuDeviceInfoActivity target, View source) {
        this.target = target;
        target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
    }

    @Override
    public void unbind() {
        LuDeviceInfoActivity target = this.target;
        // A second unbind finds target already null and throws, so each binding can be unbound
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mListView = null;
    }
}

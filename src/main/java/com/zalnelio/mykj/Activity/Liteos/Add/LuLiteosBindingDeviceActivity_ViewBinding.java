/*
 * Binds the tv_state view of LuLiteosBindingDeviceActivity through ButterKnife, found in the
 * window's decor view unless a source view is given, and clears it on unbind.
 */
package com.zalnelio.mykj.Activity.Liteos.Add;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuLiteosBindingDeviceActivity_ViewBinding implements Unbinder {
    private LuLiteosBindingDeviceActivity target;

    public LuLiteosBindingDeviceActivity_ViewBinding(LuLiteosBindingDeviceActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LuLiteosBindingDeviceActivity_ViewBinding(LuLiteosBindingDeviceActivity target, View source) {
        this.target = target;

        target.tv_state = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tv_state'", TextView.class);
    }

    @Override
    public void unbind() {
        LuLiteosBindingDeviceActivity target = this.target;
        // target is nulled on the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_state = null;
    }
}

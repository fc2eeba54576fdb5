/*
 * Connects LuSelectServerActivity's region label to its view by id and clears the field in unbind,
 * throwing if unbind is called twice.
 */
package com.zalnelio.mykj.Activity.Login;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuSelectServerActivity_ViewBinding implements Unbinder {
  private LuSelectServerActivity target;

  public LuSelectServerActivity_ViewBinding(LuSelectServerActivity target) {
    // Looks up from the window's decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public LuSelectServerActivity_ViewBinding(LuSelectServerActivity target, View source) {
    this.target = target;

    target.mLocationView = Utils.findRequiredViewAsType(source, R.id.location_textview, "field 'mLocationView'", TextView.class);
  }

  @Override
  public void unbind() {
    LuSelectServerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLocationView = null;
  }
}

/*
 * Binds the disk info screen's four text views and donut progress view into the activity's fields,
 * and clears them again in unbind. The single-argument constructor binds against the window's
 * decor view.
 */
package com.zalnelio.mykj.Activity.Liteos;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.LuDonutProgress;

public class LuLiteosDiskInfoActivity_ViewBinding implements Unbinder {
  private LuLiteosDiskInfoActivity target;

  public LuLiteosDiskInfoActivity_ViewBinding(LuLiteosDiskInfoActivity target) {
    // The decor view is the window's root, so any view in the activity layout can be found from
    // it.
    this(target, target.getWindow().getDecorView());
  }

  public LuLiteosDiskInfoActivity_ViewBinding(LuLiteosDiskInfoActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different type.
    target.tv_used_capacity = Utils.findRequiredViewAsType(source, R.id.tv_used_capacity, "field 'tv_used_capacity'", TextView.class);
    target.tv_total_capacity = Utils.findRequiredViewAsType(source, R.id.tv_total_capacity, "field 'tv_total_capacity'", TextView.class);
    target.tv_percent = Utils.findRequiredViewAsType(source, R.id.tv_percent, "field 'tv_percent'", TextView.class);
    target.tv_description = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tv_description'", TextView.class);
    target.donut_progress = Utils.findRequiredViewAsType(source, R.id.donut_progress, "field 'donut_progress'", LuDonutProgress.class);
  }

  @Override
  public void unbind() {
    LuLiteosDiskInfoActivity target = this.target;
    // Calling unbind twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_used_capacity = null;
    target.tv_total_capacity = null;
    target.tv_percent = null;
    target.tv_description = null;
    target.donut_progress = null;
  }
}

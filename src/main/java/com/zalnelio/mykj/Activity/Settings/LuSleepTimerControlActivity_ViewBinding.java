/*
 * Wires the three timer option views and the schedule view of LuSleepTimerControlActivity from its
 * layout. Each option view is assigned to its field and given a debouncing click listener that
 * calls selectConfigType with the clicked view. The same views are also kept in private fields, so
 * unbind can remove those listeners after clearing the activity's fields.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.LuNetConfigTypeView;
import com.zalnelio.mykj.View.zalnelio_RecordScheduleView;

public class LuSleepTimerControlActivity_ViewBinding implements Unbinder {
  private LuSleepTimerControlActivity target;

  private View view7f0800e9;

  private View view7f080264;

  private View view7f0800d6;

  /**
   * Binds against the window's decor view, so it must run after the layout has been set.
   */
  public LuSleepTimerControlActivity_ViewBinding(LuSleepTimerControlActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuSleepTimerControlActivity_ViewBinding(final LuSleepTimerControlActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.day_view, "field 'day_view' and method 'selectConfigType'");
    target.day_view = Utils.castView(view, R.id.day_view, "field 'day_view'", LuNetConfigTypeView.class);
    view7f0800e9 = view;
    // DebouncingOnClickListener ignores clicks that arrive before the previous one has been
    // dispatched, which keeps a quick double tap from starting two saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectConfigType(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.night_view, "field 'night_view' and method 'selectConfigType'");
    target.night_view = Utils.castView(view, R.id.night_view, "field 'night_view'", LuNetConfigTypeView.class);
    view7f080264 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectConfigType(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.custom_view, "field 'custom_view' and method 'selectConfigType'");
    target.custom_view = Utils.castView(view, R.id.custom_view, "field 'custom_view'", LuNetConfigTypeView.class);
    view7f0800d6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectConfigType(p0);
      }
    });
    // The schedule view is bound without a click listener.
    target.scheduleView = Utils.findRequiredViewAsType(source, R.id.schedule_view, "field 'scheduleView'", zalnelio_RecordScheduleView.class);
  }

  @Override
  public void unbind() {
    LuSleepTimerControlActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.day_view = null;
    target.night_view = null;
    target.custom_view = null;
    target.scheduleView = null;

    // Listeners are removed through the saved views, since the activity's fields are already null
    // at this point.
    view7f0800e9.setOnClickListener(null);
    view7f0800e9 = null;
    view7f080264.setOnClickListener(null);
    view7f080264 = null;
    view7f0800d6.setOnClickListener(null);
    view7f0800d6 = null;
  }
}

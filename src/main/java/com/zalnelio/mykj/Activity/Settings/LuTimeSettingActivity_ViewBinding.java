/*
 * Binds the activity's list view and segmented group from the layout, and wires two radio views so
 * a click on either calls the activity's segmentValueChanged through a debouncing listener. The
 * two clicked views are kept in fields so unbind can detach their listeners. unbind also clears
 * the activity's bound fields and can run only once.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

import info.hoang8f.android.segmented.SegmentedGroup;

public class LuTimeSettingActivity_ViewBinding implements Unbinder {
  private LuTimeSettingActivity target;

  private View view7f0800e5;

  private View view7f080117;

  /**
   * Searches from the window's decor view, so the activity's content must already be set when this
   * runs.
   */
  public LuTimeSettingActivity_ViewBinding(LuTimeSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuTimeSettingActivity_ViewBinding(final LuTimeSettingActivity target, View source) {
    this.target = target;

    View view;
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
    target.datetimeSegment = Utils.findRequiredViewAsType(source, R.id.datetime_segment, "field 'datetimeSegment'", SegmentedGroup.class);
    // A required lookup throws if the id is absent, and the quoted text names the member in that
    // error.
    view = Utils.findRequiredView(source, R.id.datetime_radio, "method 'segmentValueChanged'");
    view7f0800e5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.segmentValueChanged(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dst_time_radio, "method 'segmentValueChanged'");
    view7f080117 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.segmentValueChanged(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LuTimeSettingActivity target = this.target;
    // The first unbind nulls target, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.datetimeSegment = null;

    // Removing the listeners drops their reference to the activity.
    view7f0800e5.setOnClickListener(null);
    view7f0800e5 = null;
    view7f080117.setOnClickListener(null);
    view7f080117 = null;
  }
}

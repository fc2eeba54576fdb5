/*
 * Binds LuVideoParamActivity's stream-type segmented group and list view. Clicks on the main, sub1
 * and sub2 stream radio views are routed to its segmentValueChanged through debouncing listeners.
 * The three clicked views are kept in fields so unbind can remove their listeners. After unbind,
 * the target and view fields are null, and a repeat call throws.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

import info.hoang8f.android.segmented.SegmentedGroup;

public class LuVideoParamActivity_ViewBinding implements Unbinder {
  private LuVideoParamActivity target;

  private View view7f08022b;

  private View view7f080348;

  private View view7f080349;

  /**
   * Searches from the window's decor view, so the content view must be set before this runs.
   */
  public LuVideoParamActivity_ViewBinding(LuVideoParamActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuVideoParamActivity_ViewBinding(final LuVideoParamActivity target, View source) {
    this.target = target;

    View view;
    target.streamTypeSegment = Utils.findRequiredViewAsType(source, R.id.stream_type_segment, "field 'streamTypeSegment'", SegmentedGroup.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
    // All three radios share one handler, which receives the clicked view to tell them apart.
    view = Utils.findRequiredView(source, R.id.main_stream_radio, "method 'segmentValueChanged'");
    view7f08022b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.segmentValueChanged(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sub1_stream_radio, "method 'segmentValueChanged'");
    view7f080348 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.segmentValueChanged(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sub2_stream_radio, "method 'segmentValueChanged'");
    view7f080349 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.segmentValueChanged(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LuVideoParamActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.streamTypeSegment = null;
    target.mListView = null;

    // Detaching the listeners drops their reference to the activity.
    view7f08022b.setOnClickListener(null);
    view7f08022b = null;
    view7f080348.setOnClickListener(null);
    view7f080348 = null;
    view7f080349.setOnClickListener(null);
    view7f080349 = null;
  }
}

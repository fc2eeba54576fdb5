/*
 * Binds tv_alias and gives each of eleven setting tiles a DebouncingOnClickListener that forwards
 * the clicked view to itemClickedAction. Every tile is kept in its own field so that unbind can
 * detach its listener. Where itemClickedAction handles a tile is decided by the view id, not by
 * which field holds it.
 */
package com.zalnelio.mykj.Activity.Liteos;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuLiteosRootSettingActivity_ViewBinding implements Unbinder {
  private LuLiteosRootSettingActivity target;

  /**
   * Each of the view fields holds one bound tile only so that unbind can clear its listener later.
   */
  private View view7f0803ce;

  private View view7f0803d1;

  private View view7f0803db;

  private View view7f0803d2;

  private View view7f0803cf;

  private View view7f0803dc;

  private View view7f0803d5;

  private View view7f0803d3;

  private View view7f0803de;

  private View view7f0803d7;

  private View view7f0803d6;

  public LuLiteosRootSettingActivity_ViewBinding(LuLiteosRootSettingActivity target) {
    // With no source view given, the window's decor view is the root of the search.
    this(target, target.getWindow().getDecorView());
  }

  public LuLiteosRootSettingActivity_ViewBinding(final LuLiteosRootSettingActivity target,
      View source) {
    this.target = target;

    // One local is reused for each tile in turn; its value is copied into that tile's field before
    // the next lookup.
    View view;
    target.tv_alias = Utils.findRequiredViewAsType(source, R.id.tv_alias, "field 'tv_alias'", TextView.class);
    // findRequiredView throws if the id is missing under source. The string names the member for
    // that error message.
    view = Utils.findRequiredView(source, R.id.view_device_info, "method 'itemClickedAction'");
    view7f0803ce = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap opens one sub-screen
    // instead of two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.itemClickedAction(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_modify_pwd, "method 'itemClickedAction'");
    view7f0803d1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.itemClickedAction(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_time, "method 'itemClickedAction'");
    view7f0803db = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.itemClickedAction(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_motion, "method 'itemClickedAction'");
    view7f0803d2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.itemClickedAction(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_flip, "method 'itemClickedAction'");
    view7f0803cf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.itemClickedAction(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_tip_and_light, "method 'itemClickedAction'");
    view7f0803dc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.itemClickedAction(p0);
      }
    });
    // The remove-alarm tile is required here for every device type. setupSubviews decides
    // afterwards whether it stays in the grid.
    view = Utils.findRequiredView(source, R.id.view_remove_alarm, "method 'itemClickedAction'");
    view7f0803d5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.itemClickedAction(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_night_mode, "method 'itemClickedAction'");
    view7f0803d3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.itemClickedAction(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_wifi, "method 'itemClickedAction'");
    view7f0803de = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.itemClickedAction(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_sdcard, "method 'itemClickedAction'");
    view7f0803d7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.itemClickedAction(p0);
      }
    });
    // The reset tile goes through the same method, which shows the confirm dialog instead of
    // opening a screen.
    view = Utils.findRequiredView(source, R.id.view_reset, "method 'itemClickedAction'");
    view7f0803d6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.itemClickedAction(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LuLiteosRootSettingActivity target = this.target;
    // unbind works only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_alias = null;

    // Clearing each listener stops the tiles from holding the anonymous listener, and through it
    // the activity, after unbind.
    view7f0803ce.setOnClickListener(null);
    view7f0803ce = null;
    view7f0803d1.setOnClickListener(null);
    view7f0803d1 = null;
    view7f0803db.setOnClickListener(null);
    view7f0803db = null;
    view7f0803d2.setOnClickListener(null);
    view7f0803d2 = null;
    view7f0803cf.setOnClickListener(null);
    view7f0803cf = null;
    view7f0803dc.setOnClickListener(null);
    view7f0803dc = null;
    view7f0803d5.setOnClickListener(null);
    view7f0803d5 = null;
    view7f0803d3.setOnClickListener(null);
    view7f0803d3 = null;
    view7f0803de.setOnClickListener(null);
    view7f0803de = null;
    view7f0803d7.setOnClickListener(null);
    view7f0803d7 = null;
    view7f0803d6.setOnClickListener(null);
    view7f0803d6 = null;
  }
}

/*
 * Binds the mosaic activity's five view fields and wires debounced click listeners from the
 * switch, clear and all buttons to their handler methods. It keeps the three clicked views so that
 * unbind can detach their listeners as well as null the fields.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.zalnelio_HumanDetecRegionCoverView;

public class LuMosaicActivity_ViewBinding implements Unbinder {
  private LuMosaicActivity target;

  /**
   * view7f08034f, view7f0800b5 and view7f08005f keep the switch, clear and all buttons so unbind
   * can remove their click listeners.
   */
  private View view7f08034f;

  private View view7f0800b5;

  private View view7f08005f;

  public LuMosaicActivity_ViewBinding(LuMosaicActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final so that the anonymous listeners below can call its handlers.
   */
  public LuMosaicActivity_ViewBinding(final LuMosaicActivity target, View source) {
    this.target = target;

    View view;
    // A single lookup serves both the field and the click handler, and the message names both in
    // case the id is missing.
    view = Utils.findRequiredView(source, R.id.switcher_button, "field 'switcherBtn' and method 'switcherBtnAction'");
    target.switcherBtn = Utils.castView(view, R.id.switcher_button, "field 'switcherBtn'", ImageButton.class);
    view7f08034f = view;
    // The debouncing listener filters out rapid repeat clicks before calling switcherBtnAction.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switcherBtnAction(p0);
      }
    });
    target.mMonitor = Utils.findRequiredViewAsType(source, R.id.monitor_view, "field 'mMonitor'", Monitor.class);
    target.mCoverView = Utils.findRequiredViewAsType(source, R.id.cover_view, "field 'mCoverView'", zalnelio_HumanDetecRegionCoverView.class);
    view = Utils.findRequiredView(source, R.id.clear_button, "field 'clearBtn' and method 'clearBtnAction'");
    target.clearBtn = Utils.castView(view, R.id.clear_button, "field 'clearBtn'", Button.class);
    view7f0800b5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearBtnAction(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.all_button, "field 'allBtn' and method 'allBtnAction'");
    target.allBtn = Utils.castView(view, R.id.all_button, "field 'allBtn'", Button.class);
    view7f08005f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.allBtnAction(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LuMosaicActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.switcherBtn = null;
    target.mMonitor = null;
    target.mCoverView = null;
    target.clearBtn = null;
    target.allBtn = null;

    // Removing the listeners stops the buttons from calling into the activity once the binding is
    // cleared.
    view7f08034f.setOnClickListener(null);
    view7f08034f = null;
    view7f0800b5.setOnClickListener(null);
    view7f0800b5 = null;
    view7f08005f.setOnClickListener(null);
    view7f08005f = null;
  }
}

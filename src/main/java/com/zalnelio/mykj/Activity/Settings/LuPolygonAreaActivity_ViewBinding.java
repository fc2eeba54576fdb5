/*
 * Binds a LuPolygonAreaActivity to its layout. The constructor looks up the monitor and cover
 * views by id and stores them in the activity's fields. It also attaches debounced click listeners
 * to the save and clear buttons, which forward to saveBtnAction and clearBtnAction. unbind
 * reverses all of this. The one-argument constructor searches the window's decor view, so the
 * activity's content view must already be set.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.LuPolygonAreaCoverView;

public class LuPolygonAreaActivity_ViewBinding implements Unbinder {
  private LuPolygonAreaActivity target;

  /**
   * Both button views are kept only so unbind can detach their listeners.
   */
  private View view7f080093;

  private View view7f080087;

  public LuPolygonAreaActivity_ViewBinding(LuPolygonAreaActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuPolygonAreaActivity_ViewBinding(final LuPolygonAreaActivity target, View source) {
    this.target = target;

    View view;
    target.mMonitor = Utils.findRequiredViewAsType(source, R.id.monitor_view, "field 'mMonitor'", Monitor.class);
    target.coverView = Utils.findRequiredViewAsType(source, R.id.cover_view, "field 'coverView'", LuPolygonAreaCoverView.class);
    view = Utils.findRequiredView(source, R.id.btn_save, "method 'saveBtnAction'");
    view7f080093 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveBtnAction(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_clear, "method 'clearBtnAction'");
    view7f080087 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearBtnAction(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LuPolygonAreaActivity target = this.target;
    // The first unbind nulls target, so a second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMonitor = null;
    target.coverView = null;

    view7f080093.setOnClickListener(null);
    view7f080093 = null;
    view7f080087.setOnClickListener(null);
    view7f080087 = null;
  }
}

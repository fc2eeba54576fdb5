/*
 * Connects the playback activity's fields to views in its layout, wires five clickable views to
 * the activity's handler methods, and undoes all of it on unbind. The constructor finds each view
 * by id under a root view and casts it to the field's type. For each clickable view it also keeps
 * the view in a private field, so unbind can later detach the listener. unbind may run only once:
 * it clears every target field and listener, then forgets the activity.
 */
package com.zalnelio.mykj.Activity.Liteos;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.zalnelio.mykj.DisplayManager.LuConnectView;
import com.zalnelio.mykj.R;

public class LuLiteosSDPlaybackActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind and is null afterwards, which is how a second unbind is
   * detected.
   */
  private LuLiteosSDPlaybackActivity target;

  /**
   * Clickable views are kept only so unbind can remove the listeners set on them; views without
   * listeners need no such handle.
   */
  private View pausePlayView;

  private View backView;

  private View playView;

  private View listenView;

  private View dateView;

  public LuLiteosSDPlaybackActivity_ViewBinding(LuLiteosSDPlaybackActivity target) {
    // Uses the window's decor view as the search root, so every id must exist somewhere in the
    // activity's window.
    this(target, target.getWindow().getDecorView());
  }

  public LuLiteosSDPlaybackActivity_ViewBinding(final LuLiteosSDPlaybackActivity target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.mDispLayout = Utils.findRequiredViewAsType(source, R.id.layout_display, "field 'mDispLayout'", ConstraintLayout.class);
    target.monitor_view = Utils.findRequiredViewAsType(source, R.id.monitor_view, "field 'monitor_view'", Monitor.class);
    target.connect_view = Utils.findRequiredViewAsType(source, R.id.connect_view, "field 'connect_view'", LuConnectView.class);
    view = Utils.findRequiredView(source, R.id.iv_pause_play, "field 'iv_pause_play' and method 'playBtnAction'");
    target.iv_pause_play = Utils.castView(view, R.id.iv_pause_play, "field 'iv_pause_play'", ImageView.class);
    pausePlayView = view;
    // The debouncing listener ignores clicks on debounced views until its reset is posted to the
    // main thread, so a fast double tap reaches playBtnAction once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playBtnAction(p0);
      }
    });
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'", TextView.class);
    target.tv_duration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tv_duration'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'fullScreenBtnAction'");
    target.iv_back = Utils.castView(view, R.id.iv_back, "field 'iv_back'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fullScreenBtnAction(p0);
      }
    });
    // Shares playBtnAction with iv_pause_play, so the handler gets whichever view was tapped and
    // can tell the two apart by its argument.
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'iv_play' and method 'playBtnAction'");
    target.iv_play = Utils.castView(view, R.id.iv_play, "field 'iv_play'", ImageView.class);
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playBtnAction(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_listen, "field 'iv_listen' and method 'listenBtnAction'");
    target.iv_listen = Utils.castView(view, R.id.iv_listen, "field 'iv_listen'", ImageView.class);
    listenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.listenBtnAction(p0);
      }
    });
    target.seekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekbar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.ll_date, "field 'll_date' and method 'dateBtnAction'");
    target.ll_date = Utils.castView(view, R.id.ll_date, "field 'll_date'", LinearLayout.class);
    dateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dateBtnAction(p0);
      }
    });
    target.ll_seek = Utils.findRequiredViewAsType(source, R.id.ll_seek, "field 'll_seek'", LinearLayout.class);
    target.mConstraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout, "field 'mConstraintLayout'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    LuLiteosSDPlaybackActivity target = this.target;
    // Calling unbind twice fails here instead of working on fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDispLayout = null;
    target.monitor_view = null;
    target.connect_view = null;
    target.iv_pause_play = null;
    target.tv_date = null;
    target.tv_duration = null;
    target.tv_time = null;
    target.listview = null;
    target.iv_back = null;
    target.iv_play = null;
    target.iv_listen = null;
    target.seekbar = null;
    target.ll_date = null;
    target.ll_seek = null;
    target.mConstraintLayout = null;

    // Removing the listeners drops the anonymous classes' references to the activity, which these
    // views would otherwise keep.
    pausePlayView.setOnClickListener(null);
    pausePlayView = null;
    backView.setOnClickListener(null);
    backView = null;
    playView.setOnClickListener(null);
    playView = null;
    listenView.setOnClickListener(null);
    listenView = null;
    dateView.setOnClickListener(null);
    dateView = null;
  }
}

/*
 * Binds the pager, tool view and device label of LuLocalAlbumActivity by id and sets them back to
 * null on unbind.
 */
package com.zalnelio.mykj.Activity.Album;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.LuAlbumToolView;
import com.zalnelio.mykj.ViewPager.LuViewPager;

public class LuLocalAlbumActivity_ViewBinding implements Unbinder {
  private LuLocalAlbumActivity target;

  public LuLocalAlbumActivity_ViewBinding(LuLocalAlbumActivity target) {
    // With no root view given, the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public LuLocalAlbumActivity_ViewBinding(LuLocalAlbumActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing or the view has another type; the quoted
    // field name goes into the error message.
    target.mPager = Utils.findRequiredViewAsType(source, R.id.album_viewpager, "field 'mPager'", LuViewPager.class);
    target.mToolview = Utils.findRequiredViewAsType(source, R.id.toolview, "field 'mToolview'", LuAlbumToolView.class);
    target.mDevidTextView = Utils.findRequiredViewAsType(source, R.id.devid_textview, "field 'mDevidTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    LuLocalAlbumActivity target = this.target;
    // Unbinding works once; a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
    target.mToolview = null;
    target.mDevidTextView = null;
  }
}

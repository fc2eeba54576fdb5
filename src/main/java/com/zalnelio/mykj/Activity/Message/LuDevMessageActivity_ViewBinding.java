/*
 * Binds the four views of LuDevMessageActivity from its layout and clears them again. The
 * one-argument constructor searches the window's decor view, and each findRequiredViewAsType fails
 * if its id is missing or the view has another type. unbind nulls all four fields and throws on a
 * second call, because target is cleared the first time.
 */
package com.zalnelio.mykj.Activity.Message;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.LuAlbumToolView;
import com.zalnelio.mykj.View.LuEmptyView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class LuDevMessageActivity_ViewBinding implements Unbinder {
  private LuDevMessageActivity target;

  public LuDevMessageActivity_ViewBinding(LuDevMessageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuDevMessageActivity_ViewBinding(LuDevMessageActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", RefreshLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyview, "field 'mEmptyView'", LuEmptyView.class);
    target.mToolview = Utils.findRequiredViewAsType(source, R.id.toolview, "field 'mToolview'", LuAlbumToolView.class);
  }

  @Override
  public void unbind() {
    LuDevMessageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mRefreshLayout = null;
    target.mEmptyView = null;
    target.mToolview = null;
  }
}

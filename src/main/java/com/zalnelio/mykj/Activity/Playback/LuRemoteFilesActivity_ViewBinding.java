/*
 * Binds the activity's four view fields by id, either from its window decor view or from a given
 * root view; findRequiredViewAsType fails when a view is missing.
 */
package com.zalnelio.mykj.Activity.Playback;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.LuEmptyView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class LuRemoteFilesActivity_ViewBinding implements Unbinder {
  private LuRemoteFilesActivity target;

  public LuRemoteFilesActivity_ViewBinding(LuRemoteFilesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuRemoteFilesActivity_ViewBinding(LuRemoteFilesActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
    target.mDatetimeTextview = Utils.findRequiredViewAsType(source, R.id.datetime_textview, "field 'mDatetimeTextview'", TextView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'mEmptyView'", LuEmptyView.class);
  }

  @Override
  public void unbind() {
    LuRemoteFilesActivity target = this.target;
    // The target is cleared first, so a second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mDatetimeTextview = null;
    target.mRefreshLayout = null;
    target.mEmptyView = null;
  }
}

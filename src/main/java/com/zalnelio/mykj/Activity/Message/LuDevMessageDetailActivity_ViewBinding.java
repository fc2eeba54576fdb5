/*
 * Wires LuDevMessageDetailActivity to its layout with ButterKnife. It looks up the list, the
 * refresh layout and the toolview as required views, and attaches debounced click listeners that
 * forward the delete and read buttons to their handlers. unbind reverses all of this by nulling
 * the fields and detaching both listeners, and a second call throws because the target has already
 * been cleared.
 */
package com.zalnelio.mykj.Activity.Message;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class LuDevMessageDetailActivity_ViewBinding implements Unbinder {
  private LuDevMessageDetailActivity target;

  /**
   * The delete and read button views are kept so unbind can remove their listeners.
   */
  private View view7f0800f2;

  private View view7f0802b5;

  /**
   * Binds against the activity's decor view, so the views must already be in the window.
   */
  public LuDevMessageDetailActivity_ViewBinding(LuDevMessageDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuDevMessageDetailActivity_ViewBinding(final LuDevMessageDetailActivity target,
      View source) {
    this.target = target;

    View view;
    // Required lookups fail with the quoted field name if the id is absent or of the wrong type.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", RefreshLayout.class);
    target.mToolview = Utils.findRequiredViewAsType(source, R.id.toolview, "field 'mToolview'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.delete_button, "method 'deleteBtnAction'");
    view7f0800f2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteBtnAction(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.read_button, "method 'readAllBtnAction'");
    view7f0802b5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.readAllBtnAction(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LuDevMessageDetailActivity target = this.target;
    // Clearing target first makes any later unbind call fail fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mRefreshLayout = null;
    target.mToolview = null;

    view7f0800f2.setOnClickListener(null);
    view7f0800f2 = null;
    view7f0802b5.setOnClickListener(null);
    view7f0802b5 = null;
  }
}

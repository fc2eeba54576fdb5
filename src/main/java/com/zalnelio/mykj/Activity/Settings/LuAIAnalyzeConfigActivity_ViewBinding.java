/*
 * Binds the settings activity's ListView: a constructor finds R.id.listview in the given root,
 * which defaults to the window's decor view, and assigns mListView. unbind clears the field and
 * the target, and a second unbind throws.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuAIAnalyzeConfigActivity_ViewBinding implements Unbinder {
  private LuAIAnalyzeConfigActivity target;

  public LuAIAnalyzeConfigActivity_ViewBinding(LuAIAnalyzeConfigActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuAIAnalyzeConfigActivity_ViewBinding(LuAIAnalyzeConfigActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    LuAIAnalyzeConfigActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}

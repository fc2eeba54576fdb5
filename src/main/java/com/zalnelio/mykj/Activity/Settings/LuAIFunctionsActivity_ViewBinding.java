/*
 * Binds the AI functions activity's ListView: a constructor looks up R.id.listview in the given
 * root, which defaults to the decor view, and stores it in mListView. unbind clears the field and
 * the target, and a second call throws.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuAIFunctionsActivity_ViewBinding implements Unbinder {
  private LuAIFunctionsActivity target;

  public LuAIFunctionsActivity_ViewBinding(LuAIFunctionsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuAIFunctionsActivity_ViewBinding(LuAIFunctionsActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    LuAIFunctionsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}

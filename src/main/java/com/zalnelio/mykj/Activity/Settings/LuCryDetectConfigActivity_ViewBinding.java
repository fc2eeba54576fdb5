/*
 * Binds the view with id listview in LuCryDetectConfigActivity to its mListView field and clears
 * that field on unbind; the one-argument constructor searches the window's decor view.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuCryDetectConfigActivity_ViewBinding implements Unbinder {
  private LuCryDetectConfigActivity target;

  public LuCryDetectConfigActivity_ViewBinding(LuCryDetectConfigActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuCryDetectConfigActivity_ViewBinding(LuCryDetectConfigActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    LuCryDetectConfigActivity target = this.target;
    // unbind may run only once: the first call clears target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}

/*
 * Links LuAudioParamActivity's mListView field to the view with id listview and clears the link
 * again when unbound.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuAudioParamActivity_ViewBinding implements Unbinder {
  private LuAudioParamActivity target;

  public LuAudioParamActivity_ViewBinding(LuAudioParamActivity target) {
    // With no source view given, the lookup uses the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public LuAudioParamActivity_ViewBinding(LuAudioParamActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    LuAudioParamActivity target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}

/*
 * Binds LuAudioAlarmActivity's list view. The constructor looks up R.id.listview in the window's
 * decor view, or in a given root view, and assigns it to mListView. unbind clears both the field
 * and the stored target, and throws IllegalStateException if it is called a second time.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuAudioAlarmActivity_ViewBinding implements Unbinder {
  private LuAudioAlarmActivity target;

  public LuAudioAlarmActivity_ViewBinding(LuAudioAlarmActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuAudioAlarmActivity_ViewBinding(LuAudioAlarmActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    LuAudioAlarmActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}

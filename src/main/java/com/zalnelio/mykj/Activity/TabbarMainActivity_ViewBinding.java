/*
 * Connects TabbarMainActivity's mNavigation field to the BottomNavigationView with id navigation
 * in a given view tree, by default the window's decor view, and clears it again on unbind.
 */
package com.zalnelio.mykj.Activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalnelio.mykj.R;

public class TabbarMainActivity_ViewBinding implements Unbinder {
  private TabbarMainActivity target;

  public TabbarMainActivity_ViewBinding(TabbarMainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TabbarMainActivity_ViewBinding(TabbarMainActivity target, View source) {
    this.target = target;

    // Throws if no view with this id exists or if it is not a BottomNavigationView.
    target.mNavigation = Utils.findRequiredViewAsType(source, R.id.navigation, "field 'mNavigation'", BottomNavigationView.class);
  }

  @Override
  public void unbind() {
    TabbarMainActivity target = this.target;
    // A second unbind throws, because the target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNavigation = null;
  }
}

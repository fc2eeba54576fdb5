/*
 * Binds the activity's mListView field to the ListView with id listview in the given root view,
 * and clears it again on unbind.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuNVRChannelListActivity_ViewBinding implements Unbinder 
{
   
    private LuNVRChannelListActivity target;

    public LuNVRChannelListActivity_ViewBinding(LuNVRChannelListActivity target) 
    {
        // Uses the window's decor view as the root, so listview must be inside the activity's
        // content.
        this(target, target.getWindow().getDecorView());
    }

    public LuNVRChannelListActivity_ViewBinding(LuNVRChannelListActivity target, View source)
    {
        this.target = target;

        target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
    }

    @Override
    public void unbind() 
    {
        LuNVRChannelListActivity target = this.target;
        // A second unbind throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mListView = null;
    }
}

/*
 * Assigns LuOSDInfoActivity's list, preview monitor and cover view from their layout ids, and
 * unbind sets them back to null.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.zalnelio_OSDCoverView;

public class LuOSDInfoActivity_ViewBinding implements Unbinder
{
	private LuOSDInfoActivity target;

	public LuOSDInfoActivity_ViewBinding(LuOSDInfoActivity target)
	{
		// Uses the window's decor view as the root searched for the ids.
		this(target, target.getWindow().getDecorView());
	}

	public LuOSDInfoActivity_ViewBinding(LuOSDInfoActivity target, View source)
	{
		this.target = target;

		// Each lookup fails if the id is missing or the view has another type. The quoted field
		// name labels that error.
		target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
		target.mMonitor = Utils.findRequiredViewAsType(source, R.id.monitor_view, "field 'mMonitor'", Monitor.class);
		target.mCoverview = Utils.findRequiredViewAsType(source, R.id.cover_view, "field 'mCoverview'", zalnelio_OSDCoverView.class);
	}

	@Override
	public void unbind()
	{
		LuOSDInfoActivity target = this.target;
		// A second unbind throws, because the first one cleared target.
		if(target == null)
		{
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.mListView = null;
		target.mMonitor = null;
		target.mCoverview = null;
	}
}

/*
 * Shows two router tiles, and a tap on either opens LuAdd4GRouterActivity with an int in a Bundle
 * under "type": 0 for r4ab and 1 for r4gb. The inflated view is kept in mRootView, so a repeat
 * onCreateView call returns it without adding the listeners again.
 */
package com.zalnelio.mykj.Fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnelio.mykj.Activity.NetworkDevice.LuAdd4GRouterActivity;
import com.zalnelio.mykj.Activity.TabbarMainActivity;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;

public class LuAddNetworkDeviceFragment extends LuRootBasicFragment implements View.OnClickListener {
	private TabbarMainActivity mAct = null;
	private View mRootView = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LuLog.d(TAG, "onCreate");
		mAct = TabbarMainActivity.g_TabbarMainActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		LuLog.d(TAG, "mRootView = " + mRootView);
		if (mRootView != null) {
			return mRootView;
		}
		LuLog.d(TAG, "onCreateView");

		mRootView = inflater.inflate(R.layout.fragment_add_network_device, container, false);
		mRootView.findViewById(R.id.r4ab_layout).setOnClickListener(this);
		mRootView.findViewById(R.id.r4gb_layout).setOnClickListener(this);
		return mRootView;
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// Both cases launch the same screen, so only the "type" value tells the two flows apart.
		// Any other id is ignored.
		switch (vid){
			case R.id.r4ab_layout:
			{
				Bundle bdl = new Bundle();
				bdl.putInt("type",0);
				LuUtils.gotoActivity(m_context, LuAdd4GRouterActivity.class, bdl);
			}
			break;
			case R.id.r4gb_layout:
			{
				Bundle bdl = new Bundle();
				bdl.putInt("type",1);
				LuUtils.gotoActivity(m_context, LuAdd4GRouterActivity.class, bdl);
			}
			break;
			default:break;
		}
	}

	@Override
	public void handleMessage(Message msg) {
	}


}

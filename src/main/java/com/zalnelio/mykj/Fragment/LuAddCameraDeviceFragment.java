/*
 * Shows a grid of camera-device tiles and, on a tap, opens the matching add-device flow.
 * onCreateView inflates the layout once and makes this fragment the click listener of every tile,
 * and onClick branches on the tapped view's id. Reset-flow tiles first write a numeric code into
 * the static LuResetDeviceActivity.g_config_device_type. The Liteos tiles pass their code in a
 * Bundle under "devtype". The LAN search, manual and scan-style tiles open their screens with no
 * extra data.
 */
package com.zalnelio.mykj.Fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnelio.mykj.Activity.AddDevice.LuAddLanDeviceActivity;
import com.zalnelio.mykj.Activity.AddDevice.LuManuleAddActivity;
import com.zalnelio.mykj.Activity.AddDevice.LuResetDeviceActivity;
import com.zalnelio.mykj.Activity.Liteos.Add.LuResetLiteosActivity;
import com.zalnelio.mykj.Activity.TabbarMainActivity;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zxing.activity.CaptureActivity;

public class LuAddCameraDeviceFragment extends LuRootBasicFragment implements View.OnClickListener {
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
        // The inflated tree is cached in mRootView, so a later onCreateView, such as when a pager
        // rebuilds the page view, returns the same tree and does not register the listeners a
        // second time.
        if (mRootView != null) {
            return mRootView;
        }
        LuLog.d(TAG, "onCreateView");

        // attachToRoot is false because the fragment machinery adds the returned view to container
        // itself.
        mRootView = inflater.inflate(R.layout.fragment_add_camera_device, container, false);
        mRootView.findViewById(R.id.dvr_layout).setOnClickListener(this);
        mRootView.findViewById(R.id.h6a_layout).setOnClickListener(this);
        mRootView.findViewById(R.id.h5s_4g_layout).setOnClickListener(this);
        mRootView.findViewById(R.id.bullet_layout).setOnClickListener(this);
        mRootView.findViewById(R.id.dome_layout).setOnClickListener(this);
        mRootView.findViewById(R.id.h3_layout).setOnClickListener(this);
        mRootView.findViewById(R.id.h5_layout).setOnClickListener(this);
        mRootView.findViewById(R.id.h2dd_layout).setOnClickListener(this);
        mRootView.findViewById(R.id.h3d_layout).setOnClickListener(this);
        mRootView.findViewById(R.id.d88g_layout).setOnClickListener(this);
        mRootView.findViewById(R.id.lansearch_layout).setOnClickListener(this);
        mRootView.findViewById(R.id.manule_layout).setOnClickListener(this);
        mRootView.findViewById(R.id.qrcode_layout).setOnClickListener(this);
        mRootView.findViewById(R.id.liteos_doorbell_layout).setOnClickListener(this);
        mRootView.findViewById(R.id.liteos_bullet_layout).setOnClickListener(this);
        mRootView.findViewById(R.id.liteos_other_layout).setOnClickListener(this);
        return mRootView;
    }

    @Override
	public void onClick(View v) {
        int vid = v.getId();
	    switch (vid){
            // Each reset tile stores its own code before it navigates: h3 is 0, h5 is 1, h6a is 2,
            // h2dd is 3, h3d is 4 and d88g is 5. The static is written before gotoActivity, so it
            // already holds the new code when the launched screen starts, and a later tap just
            // overwrites it.
            case R.id.h2dd_layout:
                LuResetDeviceActivity.g_config_device_type = 3;
                LuUtils.gotoActivity(m_context, LuResetDeviceActivity.class, null);
                break;
            case R.id.h3d_layout:
                LuResetDeviceActivity.g_config_device_type = 4;
                LuUtils.gotoActivity(m_context, LuResetDeviceActivity.class, null);
                break;
            case R.id.d88g_layout:
                LuResetDeviceActivity.g_config_device_type = 5;
                LuUtils.gotoActivity(m_context, LuResetDeviceActivity.class, null);
                break;

            case R.id.h3_layout:
                LuResetDeviceActivity.g_config_device_type = 0;
                LuUtils.gotoActivity(m_context, LuResetDeviceActivity.class, null);
                break;
            case R.id.h5_layout:
                LuResetDeviceActivity.g_config_device_type = 1;
                LuUtils.gotoActivity(m_context, LuResetDeviceActivity.class, null);
                break;
            case R.id.h6a_layout:
                LuResetDeviceActivity.g_config_device_type = 2;
                LuUtils.gotoActivity(m_context, LuResetDeviceActivity.class, null);
                break;

            case R.id.lansearch_layout:
                LuUtils.gotoActivity(m_context, LuAddLanDeviceActivity.class, null);
                break;

            case R.id.manule_layout:
                LuUtils.gotoActivity(m_context, LuManuleAddActivity.class, null);
                break;
            // Five tiles fall through to a single launch of the QR-code CaptureActivity, and no
            // Bundle is passed to tell them apart.
            case R.id.h5s_4g_layout:
            case R.id.bullet_layout:
            case R.id.dome_layout:
            case R.id.dvr_layout:
            case R.id.qrcode_layout:
                LuUtils.gotoActivity(m_context, CaptureActivity.class, null);
                break;
            // The Liteos tiles share LuResetLiteosActivity and differ only in the "devtype" int:
            // doorbell is 0, bullet is 1 and other is 2. Each case has its own braces so the local
            // name bdl can be declared again.
            case R.id.liteos_doorbell_layout:
                {
                    Bundle bdl = new Bundle();
                    bdl.putInt("devtype", 0);
                    LuUtils.gotoActivity(m_context, LuResetLiteosActivity.class, bdl);
                }
                break;
            case R.id.liteos_bullet_layout:
                {
                    Bundle bdl = new Bundle();
                    bdl.putInt("devtype", 1);
                    LuUtils.gotoActivity(m_context, LuResetLiteosActivity.class, bdl);
                }
                break;
            case R.id.liteos_other_layout:
                {
                    Bundle bdl = new Bundle();
                    bdl.putInt("devtype", 2);
                    LuUtils.gotoActivity(m_context, LuResetLiteosActivity.class, bdl);
                }
                break;
                // Any other id is ignored.
                default:break;
        }
    }

	/**
	 * Left empty, so a message delivered to this fragment does nothing.
	 */
	@Override
	public void handleMessage(Message msg) {
	}


}

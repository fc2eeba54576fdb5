/*
 * Hosts the app's main screen: a bottom navigation bar whose selections swap among fragments kept
 * in one container, hiding the old one and showing the new one rather than replacing it. onCreate
 * builds the fragments, selects the device-list tab, starts the permission check through the
 * dispatcher, registers a broadcast receiver and opens the login screen. onDestroy unregisters the
 * receiver and clears the static instance reference. Static flags let other code ask for a tab
 * switch, a login check or a local-device sync, which onResume carries out and then clears. Two
 * back presses within two seconds exit the app, timed by a message to a private Handler.
 */
package com.zalnelio.mykj.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.zalnelio.mykj.Activity.Login.LuLoginActivity;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.Fragment.LuAddDeviceMainFragment;
import com.zalnelio.mykj.Fragment.LuDeviceMainFragment;
import com.zalnelio.mykj.Fragment.LuMoreFragment;
import com.zalnelio.mykj.Fragment.LuNetworkDeviceFragment;
import com.zalnelio.mykj.Fragment.LuProductNewsFragment;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuBasicApplication;
import com.zalnelio.mykj.Tools.LuDefaultSetting;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;

import java.util.List;

import permissions.dispatcher.PermissionRequest;

public class TabbarMainActivity extends LuBasicActivity {
	private LuGlobalIntentReceiver	mGlobalReceiver = null;
	/**
	 * Message code that LuHandler handles to clear mWillBack; onBackPressed also passes it to
	 * removeMessages to cancel the pending reset.
	 */
	private final int g_reset_exit_msg = 1;

	/**
	 * Set to true once onCreate has run; nothing in this class sets it back to false.
	 */
	public static boolean g_didInitMainActivity = false;
	/**
	 * Points to the live instance so other code can reach it; onDestroy clears it only while it
	 * still points to that same instance, so a newer instance's reference is not wiped.
	 */
	public static TabbarMainActivity g_TabbarMainActivity = null;
	/**
	 * True from the first back press until a second press or the delayed reset message.
	 */
	private boolean mWillBack = false;
	private final LuHandler mHandler = new LuHandler();
	/**
	 * These three flags are set from outside, or by showDeviceListFragment(false) and
	 * showNetworkDeviceListFragment(false), and each is reset by onResume as soon as it is acted
	 * on.
	 */
	public static boolean isNeedSelectDeviceSegment = false;
	public static boolean isNeedSelectNetworkSegment = false;
	public static boolean isNeedCheckLocalDevice = false;

	//是否需要检查登入状态，默认需要
	public static boolean isNeedCheckLogin = true;
	@Override
	public void handleMessage(Message msg) {
		int what = msg.what;
	}

	LuCameraModel mInvalidPasswordCamera = null;
	/**
	 * Dialog type code that onLuDialogCommit compares nType against.
	 */
	final int LuDialogType_invalidPassword = 1;
	@Override
	public void onLuDialogCommit(int nType) {
		if(nType == LuDialogType_invalidPassword) {
			// Takes the first input field of the shared dialog, trimmed, and stores it on
			// mInvalidPasswordCamera, which must already be non-null when this dialog type is
			// committed.
			String strPwd = mDialog.getIptStrs().get(0).trim();
			mInvalidPasswordCamera.camPwd = strPwd;
			Thread thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
				}
			});
			thread.start();
		}
		super.onLuDialogCommit(nType);
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_main_tabbar;
	}

	private Fragment mCurFragment = null;

	/**
	 * Switches the visible tab fragment and does nothing if the target is already current. For
	 * example, at startup mCurFragment is null, so the device list is simply added. Tapping the
	 * network tab then hides the device list and adds the network fragment. Tapping the device
	 * list again finds it already added, so it hides the network fragment, shows the device list
	 * and reloads its data.
	 */
	public void showCurrentFragmet(Fragment targetFragment)
	{
		if (mCurFragment == targetFragment) {
			return;
		}
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();


		// A fragment is added to the container on its first display only; after that it is just
		// hidden and shown, so each fragment keeps its state between switches.
		if (targetFragment.isAdded() == false) {
			if (mCurFragment != null) {
				fragmentTransaction.hide(mCurFragment).add(R.id.content_framelayout,targetFragment).commit();
			}else{
				fragmentTransaction.add(R.id.content_framelayout,targetFragment).commit();
			}
		}else{
			fragmentTransaction.hide(mCurFragment).show(targetFragment).commit();
		}
		// The current fragment is recorded before the reload, so the next call hides the right
		// fragment.
		mCurFragment = targetFragment;
		if (targetFragment == mDevListFragment) {
			mDevListFragment.reloadData();
		}
	}


	/**
	 * Created once in setupSubviews and reused on every switch; mProductFragment is created only
	 * when g_current_oem equals g_oem_zalnelio.
	 */
	private LuDeviceMainFragment mDevListFragment;
	private LuAddDeviceMainFragment mAddDevFragment;
	private LuNetworkDeviceFragment mNetworkListFragment;
	private LuMoreFragment mMoreFragment;
	private LuProductNewsFragment mProductFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The static reference is set before super.onCreate, which restores saved fragments, and
		// before setupSubviews, because selecting the first tab already runs fragment code.
		g_TabbarMainActivity = TabbarMainActivity.this;
		super.onCreate(savedInstanceState);
		g_didInitMainActivity = true;
		LuLog.d(TAG,"--------------main activity oncreate");
        hideActionBar(true);
		translucentStatusBar();
		setupSubviews();

		// The outcome comes back through permissionSucceed, permissionShowRationable, or later
		// through onRequestPermissionsResult.
		TabbarMainActivityPermissionsDispatcher.permissionSucceedWithPermissionCheck(TabbarMainActivity.this);

		// 注册广播
		mGlobalReceiver = new LuGlobalIntentReceiver();
		// The receiver listens for the app's device-state update action and for system dialog
		// closes, which report home, recent-apps and lock key presses.
		IntentFilter filter = new IntentFilter();
		filter.addAction("LuDeviceStateUpdateIntentAction");
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// The overload that takes flags exists from API 26 on; the exported flag lets the receiver
		// get broadcasts sent from outside the app. Older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= 26) {
			m_context.registerReceiver(mGlobalReceiver, filter,Context.RECEIVER_EXPORTED);
		} else {
			m_context.registerReceiver(mGlobalReceiver, filter);
		}

		LuLog.d(TAG,"LuBasicApplication checkLoginState isNeedCheckLogin " + isNeedCheckLogin);
		// Runs whatever the value of isNeedCheckLogin; the flag is only logged here, so every new
		// instance opens the login screen.
		checkLoginState();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		LuLog.d(TAG, "--------------onNewIntent------------");

	}

	@Override
	public void setupSubviews()
	{
		mDevListFragment = new LuDeviceMainFragment();
		mAddDevFragment =new LuAddDeviceMainFragment();
		mNetworkListFragment = new LuNetworkDeviceFragment();
		mMoreFragment = new LuMoreFragment();
		if(LuUtils.g_current_oem == LuUtils.g_oem_zalnelio){
			mProductFragment = new LuProductNewsFragment();
		}

		mNavigation.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
		// The listener must be set before setSelectedItemId, because selecting an item fires it,
		// and that adds and shows the device-list fragment.
		mNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
		mNavigation.setSelectedItemId(R.id.navigation_devlist);
		// A null tint list shows the icons in their own colours instead of a uniform tint.
		mNavigation.setItemIconTintList(null);

		// A state list, so selected and unselected labels can get different colours.
		ColorStateList csl = getResources().getColorStateList(R.color.tabbar_color_style);
		mNavigation.setItemTextColor(csl);

	}


	private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
			= new BottomNavigationView.OnNavigationItemSelectedListener() {

		@Override
		public boolean onNavigationItemSelected(MenuItem item) {


			LuLog.d("LuDeviceListFragment","onNavigationItemSelected = " + item.getItemId());
			// Each known item id shows its fragment and returns true, which marks the item as
			// selected; any other id returns false and leaves the selection unchanged.
			switch (item.getItemId()) {
				case R.id.navigation_adddev:
					showCurrentFragmet(mAddDevFragment);
					return true;
				case R.id.navigation_network:
					showCurrentFragmet(mNetworkListFragment);
					return true;
				case R.id.navigation_devlist:
					showCurrentFragmet(mDevListFragment);
					return true;
				case R.id.navigation_product:
					showCurrentFragmet(mProductFragment);
					return true;
				case R.id.navigation_mine:
					showCurrentFragmet(mMoreFragment);
					return true;

			}
			return false;
		}
	};

	/**
	 * Filled in by TabbarMainActivity_ViewBinding; it is null before binding and after unbind.
	 */
	@BindView(R.id.navigation)
	BottomNavigationView mNavigation;

	@Override
	protected void onDestroy()
	{
		LuLog.d(TAG,"main destroyed");
		try
		{
			// unregisterReceiver throws if the receiver is not registered; the exception is
			// swallowed so that onDestroy still reaches super.onDestroy.
			this.unregisterReceiver(mGlobalReceiver);
		}
		catch (Exception ex){

		}
		if (g_TabbarMainActivity == this) {
			g_TabbarMainActivity = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onStop()
	{
		LuLog.d(TAG,"onStop....");

		super.onStop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The order is: login check, tab requests, local-device sync, then list reloads. If both
		// tab flags are set, the network tab ends up selected because it is chosen last.
		if (isNeedCheckLogin) {
			checkLoginState();
		}

		if (isNeedSelectDeviceSegment) {
			isNeedSelectDeviceSegment = false;
			mNavigation.setSelectedItemId(R.id.navigation_devlist);
		}
		if (isNeedSelectNetworkSegment) {
			isNeedSelectNetworkSegment = false;
			mNavigation.setSelectedItemId(R.id.navigation_network);
		}
		if (isNeedCheckLocalDevice) {
			isNeedCheckLocalDevice = false;
			checkLocalDevices();
		}

		// Both lists reload on every resume, whatever tab is showing.
		if (mDevListFragment != null) {
			mDevListFragment.reloadData();
		}
		if (mNetworkListFragment != null) {
			mNetworkListFragment.reloadData();
		}
	}


	@Override
	public void onBackPressed()
	{
		// The second press within the window exits through the application object and cancels the
		// pending reset message.
		if (mWillBack) {
			LuBasicApplication.shareInstance().exit();
			mWillBack = false;
			mHandler.removeMessages(g_reset_exit_msg);
		} else {
			mWillBack = true;
			showMessage(m_context,getString(R.string.global_exit_confirm));
			// If no second press comes within 2000 ms, LuHandler receives g_reset_exit_msg and
			// clears mWillBack.
			mHandler.sendEmptyMessageDelayed(g_reset_exit_msg,2000);
		}
	}

	/**
	 * Always opens the login screen. When the launching intent carries a devid extra, that id is
	 * passed to the login activity in a Bundle, together with spsFilePath if present; otherwise no
	 * extras are passed.
	 */
	public void checkLoginState(){
		isNeedCheckLogin = false;
		Intent intent = getIntent();

		if(intent != null && intent.hasExtra("devid"))
		{
			String devid = intent.getStringExtra("devid");
			LuLog.d(TAG,"LuBasicApplication checkLoginState will open message " + devid + " after login..");
			Bundle bundle = new Bundle();
			bundle.putString("devid", devid);
			if (intent.hasExtra("spsFilePath") == true) {
				String spsFilePath = intent.getStringExtra("spsFilePath");
				bundle.putString("spsFilePath", spsFilePath);
			}
			LuUtils.gotoActivity(m_context, LuLoginActivity.class, bundle);
		}
		else {
			LuUtils.gotoActivity(m_context, LuLoginActivity.class, null);
		}
	}

	/**
	 * The stored sync flag is cleared before the login test, so a run while logged out uses it up
	 * without prompting. When logged in with, say, 3 local-only devices, a confirm dialog states
	 * that count, and OK uploads all of them.
	 */
	public void checkLocalDevices()
	{
		if (LuDefaultSetting.isNeedSyncLocalDevice(m_context) == false) {
			return;
		}
		LuDefaultSetting.setNeedSyncLocalDevice(m_context,false);
		if (LuDataCenter.getInstance().isLogined() == false) {
			return;
		}
		List<LuCameraModel> localDevList = LuDataCenter.getInstance().onlyLocalDeviceList();
		if (localDevList.size() > 0) {
			LuUtils.LuConfirmDialogInterface cb = new LuUtils.LuConfirmDialogInterface() {
				@Override
				public void didClickedOK() {
					// localDevList is effectively final, so the anonymous callback can capture it.
					doAddLocalDevices(localDevList);
				}

				@Override
				public void didClickedCancel() {

				}
			};

			LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), String.format(getString(R.string.device_find_local_devices), localDevList.size()), cb);
		}
	}

	public void doAddLocalDevices(List<LuCameraModel> localDevList)
	{
		// Shows a loading dialog, then does the network work on a background thread.
		mDialog.showLoad(m_context,null,0,-1,null);
		Thread thread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				for (LuCameraModel item : localDevList) {
					LuDataCenter.getInstance().addCamera2Server(item.devId, item.camAlias, item.username, item.camPwd,item.devType,false);
				}
				// Reloads the device list after all uploads, so it includes the newly added
				// cameras.
				LuDataCenter.getInstance().loadDeviceList();

				// Fragment and toast work must run on the main thread.
				TabbarMainActivity.this.runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (mDevListFragment != null) {
							mDevListFragment.reloadData();
						}
						showMessage(m_context,getString(R.string.device_find_local_devices_sync_ok));
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * true maps to page type 0 and false to 1; willShowPage is called before the tab is selected,
	 * so the fragment already has the type when it is shown.
	 */
	public void showAddDeviceFragment(boolean selectType){
		int type = 1;
		if (selectType) {
			type = 0;
		}
		mAddDevFragment.willShowPage(type);
		mNavigation.setSelectedItemId(R.id.navigation_adddev);
	}

	/**
	 * With nowShow false the switch is only queued through the static flag and takes place on the
	 * next onResume.
	 */
	public void showDeviceListFragment(boolean nowShow) {
		if (nowShow) {
			mNavigation.setSelectedItemId(R.id.navigation_devlist);
		}else{
			isNeedSelectDeviceSegment = true;
		}
	}
	public void showNetworkDeviceListFragment(boolean nowShow) {
		if (nowShow) {
			mNavigation.setSelectedItemId(R.id.navigation_network);
		}else{
			isNeedSelectNetworkSegment = true;
		}
	}


	/**
	 * Built during activity construction on the main thread, so it uses the main looper; it only
	 * handles the back-press timeout.
	 */
	private class LuHandler extends Handler{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == g_reset_exit_msg) {
				mWillBack = false;
			}
		}
		/**
		 * Wraps a bare message code in a Message and posts it.
		 */
		public void sendMessage(int nType){
			Message msg = new Message();
			msg.what = nType;
			sendMessage(msg);
		}
	}

	class LuGlobalIntentReceiver extends BroadcastReceiver
	{
		private final String SYSTEM_DIALOG_REASON_KEY   = "reason";
		private final String SYSTEM_DIALOG_REASON_HOME_KEY   = "homekey";
		private final String SYSTEM_DIALOG_REASON_RECENT_APPS   = "recentapps";
		private final String SYSTEM_DIALOG_REASON_LOCK   = "lock";


		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			// The changed extra defaults to true, so an update broadcast without it still reloads
			// the device list.
			if (intent.getAction().equals("LuDeviceStateUpdateIntentAction")) {
				if(intent.getBooleanExtra("changed",true) && mDevListFragment != null)
				{
					mDevListFragment.reloadData();
				}
			}else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				// The reason extra tells which key closed the system dialogs; broadcasts without
				// it are ignored.
				final String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason == null)
				{
					return;
				}
				LuLog.d(TAG, "请问现在是按了什么键？-->" + reason);
				if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
					//表示按了home键,程序直接进入到后台
					LuLog.d(TAG, "按了Home键");
					// Home, recent apps and lock pass the pairs (true, false), (false, false) and
					// (true, true) to setEnableExitAPP.
					LuBasicApplication.shareInstance().setEnableExitAPP(true,false);

				}else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
					//表示长按home键,显示最近使用的程序列表
					LuLog.d(TAG, "按了最近任务列表");
					LuBasicApplication.shareInstance().setEnableExitAPP(false,false);
				}else if (reason.equals(SYSTEM_DIALOG_REASON_LOCK)) {
					LuLog.d(TAG, "按了锁屏键");
					LuBasicApplication.shareInstance().setEnableExitAPP(true,true);

				}
			}
		}
	}

	/**
	 * Called by the dispatcher when all requested permissions are granted; it only logs.
	 */
	public void permissionSucceed()
	{
		LuLog.d(TAG, "permissionSucceed");

	}
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the result so the dispatcher can call permissionSucceed, permissionAskAgain or
		// permissionDenied.
		TabbarMainActivityPermissionsDispatcher.onRequestPermissionsResult(TabbarMainActivity.this,requestCode,grantResults);
	}

	public void permissionShowRationable(final PermissionRequest request)
	{
		LuLog.d(TAG, "permissionShowRationable");
		// Asks for the permissions again at once, without showing any rationale.
		request.proceed();
	}
	public void permissionDenied()
	{
		LuLog.d(TAG, "permissionDenied");
	}
	public void permissionAskAgain()
	{
		LuLog.d(TAG, "permissionAskAgain");

	}
}

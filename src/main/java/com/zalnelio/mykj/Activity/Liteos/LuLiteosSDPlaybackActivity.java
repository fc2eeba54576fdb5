/*
 * Plays back and downloads recordings stored on a camera's memory card. On create it logs in to
 * the device; a successful login starts a background day search whose result reaches handleMessage
 * through mUIHandler, fills the file list and starts the chosen file. Each play or download opens
 * a session numbered by the static playingSeq, and the stream listener only accepts packets from
 * the current session while _playState is play. The isDestroyed flag, set by doBackAction, makes
 * the late callbacks return early. Rotation swaps the window between a portrait layout with date
 * and list and a landscape layout where the player fills the screen.
 */
package com.zalnelio.mykj.Activity.Liteos;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuLiteosFileItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.LuLocalFileModel;
import com.zalnelio.mykj.DataCenter.zalnelio_RemoteFileModel;
import com.zalnelio.mykj.DataCenter.liteos.LuLiteosPlaybackCenter;
import com.zalnelio.mykj.DisplayManager.LuConnectView;
import com.zalnelio.mykj.DisplayManager.LuDisplayManager;
import com.zalnelio.mykj.DisplayManager.LuDisplayView;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.ConstraintUtil;
import com.zalnelio.mykj.Tools.DateUtil;
import com.zalnelio.mykj.Tools.LuBasicApplication;
import com.zalnelio.mykj.Tools.LuLocalFileSQLiteOpenHelper;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuDialog;
import com.zalnelio.mykj.View.LuInputView;
import com.zalnelio.mykj.View.calendar.CalendarView;
import com.zalnelio.mykj.View.liteos.LuLiteosCalendarPopupView;
import com.linkwil.easycamsdk.EasyCamApi;
import com.linkwil.easycamsdk.IEasyCamMp4Stream;
import com.linkwil.easycamsdk.IEasyCamStreamListener;
import com.linkwil.easycamsdk.IVPRect;
import com.smarx.notchlib.NotchScreenManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the display callback for the Monitor view, as the row factory for the file list adapter,
 * as the receiver of calendar picks and as the receiver of preview-loaded events from the playback
 * center.
 */
public class LuLiteosSDPlaybackActivity extends LuBasicActivity implements
		LuDisplayManager.LuDisplayManagerCallback,
		LuSettingAdapter.LuSettingAdapterCallback,
		LuLiteosCalendarPopupView.LuLiteosCalendarPopupViewCallback,
		LuLiteosPlaybackCenter.LuLiteosPlaybackCenterPreviewInterface {

	@BindView(com.zalnelio.mykj.R.id.seekbar)
	SeekBar seekbar;
	/**
	 * Built in setupSubviews; it asks this activity for each row through createHolder and
	 * updateHolder.
	 */
	private LuSettingAdapter mListAdapter = null;
	@BindView(com.zalnelio.mykj.R.id.listview)
	ListView listview;
	@BindView(com.zalnelio.mykj.R.id.iv_listen)
	ImageView iv_listen;
	@BindView(com.zalnelio.mykj.R.id.tv_date)
	TextView tv_date;
	@BindView(com.zalnelio.mykj.R.id.tv_duration)
	TextView tv_duration;
	@BindView(com.zalnelio.mykj.R.id.tv_time)
	TextView tv_time;
	@BindView(com.zalnelio.mykj.R.id.connect_view)
	LuConnectView connect_view;
	@BindView(com.zalnelio.mykj.R.id.iv_play)
	ImageView iv_play;
	@BindView(com.zalnelio.mykj.R.id.monitor_view)
	Monitor monitor_view;
	@BindView(com.zalnelio.mykj.R.id.layout_display)
	ConstraintLayout mDispLayout;
	@BindView(com.zalnelio.mykj.R.id.constraintLayout)
	ConstraintLayout mConstraintLayout;
	@BindView(com.zalnelio.mykj.R.id.iv_pause_play)
	ImageView iv_pause_play;
	@BindView(com.zalnelio.mykj.R.id.iv_back)
	ImageView iv_back;
	@BindView(com.zalnelio.mykj.R.id.ll_seek)
	LinearLayout ll_seek;
	@BindView(com.zalnelio.mykj.R.id.ll_date)
	LinearLayout ll_date;

	ConstraintUtil constraintUtil;

	/**
	 * Holds one row item per entry of dataArr at the same index, so both lists must be rebuilt
	 * together through reloadData.
	 */
	private List<LuSettingItem> mDataList = new ArrayList<LuSettingItem>();

	public  LuCameraModel mCamModel = null;
	/**
	 * Handle returned by logIn, or -1 when logged out; every device command and pause call in this
	 * activity passes it.
	 */
	public int loginHandler = -1;
	private boolean isLandscape = false;
	
	@Override
	protected int getContentView() {
		return R.layout.activity_liteos_sd_playback;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Resets a static field shared through CalendarView, so the next calendar opened does not
		// keep a value from this screen.
		CalendarView.defaultTime = -1;
	}
	
	@Override
	public void willReturnBack() {
		doBackAction();
		super.willReturnBack();
	}
	
	/**
	 * Sets isDestroyed before anything else so the broken-link callback and handleMessage ignore
	 * events that arrive during teardown. Playback is stopped before logoutDevice because
	 * stopPlayback still sends a command on loginHandler, which logout resets to -1.
	 */
	void doBackAction() {

		isDestroyed = true;
		stopPlayback();

		if(isListen) {
			DevicesManage.getInstance().easyCamAudioPlay(false);
		}

		EasyCamApi.getInstance().setmOnCameraRecvDataBrokenCallBack(null);
		DevicesManage.getInstance().easyCamUnRegStreamListener();

		logoutDevice();

		DevicesManage.getInstance().unregAVListener(mCamModel.devId,0,monitor_view);
		monitor_view.setDID("");
		monitor_view.setMchannel(-1);
	}

	@Override
	public void setupSubviews() {
		
		// Binds the Monitor view to this device on channel 0; doBackAction undoes these three
		// steps with an empty id and channel -1.
		monitor_view.setDID(mCamModel.devId);
		monitor_view.setMchannel(0);
		DevicesManage.getInstance().regAVListener(mCamModel.devId,0,monitor_view);
		connect_view.setConnectSate(8);
		iv_pause_play.setVisibility(View.VISIBLE);

		// Dragging the seek bar is disabled, so it only shows progress set by the stream listener.
		seekbar.setEnabled(false);
		// 列表
		mListAdapter = new LuSettingAdapter(m_context);
		mListAdapter.setInterface(this);
		listview.setAdapter(mListAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Tapping the row that is already current only restarts it when stopped; a playing
				// or paused file is left alone. Any other row stops the current session first, and
				// currentFile must be set before playFile, which reads the file name from
				// currentFile.
				zalnelio_RemoteFileModel model = dataArr.get(position);

				if(model == currentFile) {
					if(_playState == LuPlaybackState_stop) {
						playFile(currentFile);
					}
					return;
				}

				//停止
				stopPlayback();
				//当选择了的时候，就必须关闭其他的
				currentFile = dataArr.get(position);
				playFile(currentFile);
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		boolean origin = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
		checkScreenOrientation(origin);

	}

	/**
	 * Switches between the portrait layout (window not fullscreen, action bar, date row and list
	 * shown) and the landscape layout (fullscreen, those views gone, back button shown), then
	 * re-anchors the player.
	 */
	public void checkScreenOrientation(boolean landscape) {
		if (!landscape) {
			LuLog.d(TAG, "default is landscape false");
			isLandscape = false;

			// 竖屏-退出全屏
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

			hideActionBar(false);

			findViewById(R.id.navigation_imgview).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_date).setVisibility(View.VISIBLE);
			findViewById(R.id.listview).setVisibility(View.VISIBLE);

		} else {
			LuLog.d(TAG, "default is landscape true");
			isLandscape = true;

			// 横屏-全屏
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			hideActionBar(true);

			findViewById(R.id.navigation_imgview).setVisibility(View.GONE);
			findViewById(R.id.ll_date).setVisibility(View.GONE);
			findViewById(R.id.listview).setVisibility(View.GONE);


		}
		iv_back.setVisibility(isLandscape?View.VISIBLE:View.GONE);
		relayoutDisplayview();
	}


	public void relayoutDisplayview() {
		// Portrait keeps the player just under the navigation image with height from a 16:10 width
		// ratio; landscape pins all four edges to the root so it fills the screen. Constraints are
		// cleared first so the previous mode's top and bottom anchors do not remain.
		constraintUtil = new ConstraintUtil(mConstraintLayout);
		ConstraintUtil.ConstraintBegin begin = constraintUtil.begin();
		begin.clear(R.id.layout_display);

		begin.Start_toStartOf(R.id.layout_display, R.id.constraintLayout);
		begin.End_toEndOf(R.id.layout_display, R.id.constraintLayout);

		if (isLandscape) {
			begin.Top_toTopOf(R.id.layout_display, R.id.constraintLayout);
			begin.Bottom_toBottomOf(R.id.layout_display, R.id.constraintLayout);
		} else {
			begin.Top_toBottomOf(R.id.layout_display, R.id.navigation_imgview);
			begin.setDimensionRatio(R.id.layout_display, "h,16:10");
		}

		begin.commit();
	}


	EasyCamApi.OnCameraRecvDataBrokenCallBack mBrokenCallback = new EasyCamApi.OnCameraRecvDataBrokenCallBack() {
		@Override
		public void recvDataBroken(int handle, int mediaType, int errcode) {
			// Ignored once teardown has begun; otherwise tears down on the UI thread, closes any
			// loading dialog (a failure to close is swallowed) and offers a dialog whose OK
			// finishes the activity.
			if(isDestroyed) {
				return;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					doBackAction();
					try {
						mDialog.close();
					} catch (Exception e) {
					}
					LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.liveview_connect_break), new LuUtils.LuConfirmDialogInterface() {
						@Override
						public void didClickedCancel() {

						}

						@Override
						public void didClickedOK() {
							finish();
						}
					});
				}
			});
		}
	};

	/**
	 * Files of the selected day as returned by the playback center; replaced, not filled, when a
	 * day search succeeds.
	 */
	List<zalnelio_RemoteFileModel> dataArr = new ArrayList<>();
	zalnelio_RemoteFileModel currentFile = null;

	static final int g_loaded_day_info_msg = 1;

	String defaultPlaybackDatetime;
	long videoId;
	LuLiteosPlaybackCenter playbackCenter;

	/**
	 * Static, so the session number keeps rising across instances; playFile and willDownloadFile
	 * each increment it, and packets and command replies are matched against it.
	 */
	static int playingSeq = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LuBasicApplication.g_enableNotification = false;
		Intent intent = getIntent();

		// Both extras are optional; when defaultPlaybackDatetime is present, its day is searched
		// first and the file whose videoId matches is played instead of the first one.
		defaultPlaybackDatetime = intent.getExtras().getString("defaultPlaybackDatetime", null);
		videoId = intent.getExtras().getLong("videoId", -1);

		String devId = intent.getStringExtra("devid");
		mCamModel = LuDataCenter.getInstance().camModelForDevID(devId);
		this.applayCustomActionBar(mCamModel.camAlias);
		((LuActionBar)mActionBar).setNormalRightBtnSrc(R.mipmap.liveview_fullscreen);

		NotchScreenManager.getInstance().setDisplayInNotch(this);
		translucentStatusBar();

		playbackCenter = new LuLiteosPlaybackCenter(m_context);
		playbackCenter.previewInterface = this;

		this.setupSubviews();
		// The broken-link callback and stream listener are registered after setupSubviews, so the
		// views they touch are already bound.
		EasyCamApi.getInstance().setmOnCameraRecvDataBrokenCallBack(mBrokenCallback);
		DevicesManage.getInstance().easyCamRegStreamListener(mStreamListener);

		//默认是横屏的时候
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
 			checkScreenOrientation(true);
 		}

		this.loginDevice();
	}

	@Override
	public void handleMessage(Message msg) {
		if(isDestroyed) {
			return;
		}

		if(msg.what == g_loaded_day_info_msg) {
			int iRet = msg.arg1;

			// A non-zero result empties the list before the switch shows its dialog, so stale
			// files from an earlier day never remain on screen.
			mDialog.close();


			if (iRet != 0) {
				dataArr.clear();
				reloadData();
			}
			switch (iRet) {
				case 0:
					// The center stores results per date string; msg.obj is the same date that
					// searchRecordInfoForDay passed in, so it keys the matching list.
					dataArr = playbackCenter.videoInfoDictM.get(msg.obj);
					reloadData();
					//有可能为0
					currentFile = null;

					if(dataArr.size() > 0) {
						//判断是否是从消息进来的
						if (defaultPlaybackDatetime != null) {
							for (zalnelio_RemoteFileModel model : dataArr) {
								if (model.videoId == this.videoId) {
									currentFile = model;
									break;
								}
							}
						}

						if(currentFile == null) {
							currentFile = dataArr.get(0);
						}

						playFile(currentFile);
					}

					break;
				case -1:
					// Result -1 and -8 each show their own disk message; any other non-zero code
					// shows the general load failure, and OK on each leaves the screen.
					LuUtils.showOnlyOKDialog(m_context, this.getString(R.string.global_tip), this.getString(R.string.device_setting_disc_nodisk), new LuUtils.LuConfirmDialogInterface() {
						@Override
						public void didClickedCancel() {

						}

						@Override
						public void didClickedOK() {
							willReturnBack();
						}
					});
					break;

				case -8:
					LuUtils.showOnlyOKDialog(m_context, this.getString(R.string.global_tip), this.getString(R.string.device_setting_disc_diskexception), new LuUtils.LuConfirmDialogInterface() {
						@Override
						public void didClickedCancel() {

						}

						@Override
						public void didClickedOK() {
							willReturnBack();
						}
					});
					break;
				default:
					LuUtils.showOnlyOKDialog(m_context, this.getString(R.string.global_tip), this.getString(R.string.liteos_playback_load_failed), new LuUtils.LuConfirmDialogInterface() {
						@Override
						public void didClickedCancel() {

						}

						@Override
						public void didClickedOK() {
							willReturnBack();
						}
					});
					break;
			}

			// Scrolls the list back to its top after each load.
			listview.setSelectionAfterHeaderView();
		}
	}

	static final int LuPlaybackState_stop = 0;
	static final int LuPlaybackState_play = 1;
	static final int LuPlaybackState_pause= 2;
	@OnClick({R.id.iv_play, R.id.iv_pause_play})
	void playBtnAction(View sender) {
		if(_playState == LuPlaybackState_pause) {
			DevicesManage.getInstance().easyCamPlaybackSetPause(loginHandler,false);
			_playState = LuPlaybackState_play;

			iv_play.setSelected(true);
		} else if(_playState == LuPlaybackState_play) {
			 DevicesManage.getInstance().easyCamPlaybackSetPause(loginHandler,true);
			_playState = LuPlaybackState_pause;

			iv_play.setSelected(false);
		} else if(_playState == LuPlaybackState_stop) {

			if(currentFile != null) {
				playFile(currentFile);
			}
		}
	}

	int _playState = LuPlaybackState_stop;
	//监听
	boolean isListen = false;
	@OnClick(R.id.iv_listen)
	public void listenBtnAction(View sender) {
		isListen = !isListen;
		iv_listen.setSelected(isListen);

		// Only switches audio output; the stream listener also applies isListen once when the
		// first progress packet of a session arrives.
		DevicesManage.getInstance().easyCamAudioPlay(isListen);
	}

	@OnClick(R.id.iv_start_full)
	public void fullScreenBtnAction(View sender) {
		// Requests portrait orientation; the landscape request is made in willEnterEditMode.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@OnClick(R.id.ll_date)
	public void dateBtnAction(View sender) {

		// The month search is needed before the popup is shown; any result of zero or more opens
		// it, and a negative one shows the load failure message.
		playbackCenter.searchRecordInfoForMonth(playbackCenter.curDateStr, new LuLiteosPlaybackCenter.LuLiteosPlaybackCenterInterface() {
			@Override
			public void onResult(int iRet) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if(iRet >= 0) {
							new LuLiteosCalendarPopupView(m_context, LuLiteosSDPlaybackActivity.this, playbackCenter, LuLiteosSDPlaybackActivity.this);
						} else {
							showMessage(m_context, R.string.liteos_playback_load_failed);
						}
					}
				});
			}
		});
	}

	@Override
	public void didSelectDate(String dateStr) {


		//如果和当前一样就不查询.就不切换
		if(dateStr.equals(playbackCenter.curDateStr)) {
			// Picking the day already loaded does nothing, so the current playback keeps running.
			return;
		}

		tv_date.setText(dateStr);

		//如果是在播放状态,切换日期了，那么应该停止当前的播放
		stopPlayback();
		//在查询
		searchRecordInfoForDay(dateStr);
	}

	boolean isDestroyed;
	public void loginDevice() {
		// The loading dialog stays up until handleMessage or doLoginFailedWithRet closes it.
		mDialog.showLoad(m_context, null, 0, -1, getString(R.string.liveview_waking));
		EasyCamApi.getInstance().addLogInResultCallback(new EasyCamApi.LoginResultCallback() {
			@Override
			public void onLoginResult(int handle, int error, int notificationToken, int jcharging, int jbatLevel) {
				// The callback removes itself on its first result, so each loginDevice call
				// handles exactly one login outcome and repeated retries do not stack callbacks.
				EasyCamApi.getInstance().removeLogInResultCallback(this);
				LuLog.e(TAG,"handle = " + handle +" errorCode = " + error +" notificationToken = " + notificationToken +" isCharging = " + jcharging +" batPercent" + jbatLevel);
				// Errors are handled on the UI thread because they show dialogs; success runs on
				// the callback thread and hands the slow work to a new thread.
				if(error != 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							logoutDevice();
							doLoginFailedWithRet(error);
						}
					});
					return;
				}
				doLoginSucceed();
			}
		}, 0);

		// The returned handle is stored before any later command can use it; a negative value is
		// treated as logged out by logoutDevice and getDeviceInfo.
		loginHandler = EasyCamApi.getInstance().logIn(mCamModel.devId, mCamModel.camPwd, LuUtils.getBroadcastAddress(m_context), 0, 0, 0, 0, 7, 15);
	}
	public void logoutDevice() {
		// Safe to call twice: the handle is reset to -1 after the first logout, so the second call
		// does nothing.
		if(loginHandler >= 0) {
			EasyCamApi.getInstance().logOut(loginHandler);
			loginHandler = -1;
		}
	}

	public void doLoginSucceed() {
		// The playback center needs the same handle for its record searches.
		playbackCenter.loginHandler = this.loginHandler;

		new Thread(new Runnable() {
			public void run() {
				getDeviceInfo();
			}
		}).start();

	}

	public void doLoginFailedWithRet(int error) {
		mDialog.close();

		// 密码错误
		if (error == -2) {
			showPwdErrorAlert();
			return;
		}

		String errorTip = getString(R.string.liveview_wake_device_failed);
		// The error code is appended in brackets after the tip, for example code -3 gives the tip
		// followed by "(-3)". OK retries the login; cancel leaves the screen.
		LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), String.format(Locale.ENGLISH, "%s(%d)", errorTip, error), getString(R.string.global_cancel), getString(R.string.liveview_waking_try_again), new LuUtils.LuConfirmDialogInterface() {

			@Override
			public void didClickedOK() {
				loginDevice();
			}

			@Override
			public void didClickedCancel() {
				willReturnBack();
			}
		});
	}

	/**
	 * Runs on the thread started by doLoginSucceed, so the label update is posted to the UI thread
	 * while the search itself is started from here.
	 */
	public void getDeviceInfo() {

		if(loginHandler < 0) {
			return;
		}

		String curDate = null;
		if(defaultPlaybackDatetime != null) {
			// Keeps the first ten characters, the same length as the "yyyy-MM-dd" form used for
			// today's date; the extra must therefore be at least ten characters long.
			curDate = defaultPlaybackDatetime.substring(0, 10);
		} else {
			curDate  = DateUtil.parseDateToStr(new Date(System.currentTimeMillis()), "yyyy-MM-dd");
		}
		final String finalCurDate = curDate;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tv_date.setText(finalCurDate);
			}
		});

		//请求查询数据
		searchRecordInfoForDay(curDate);
	}


	/**
	 * Called from the background login thread and from the UI thread; a loading dialog is only
	 * opened if none is showing, so the wake-up dialog from login is reused.
	 */
	void searchRecordInfoForDay(String dateStr) {
		if (!mDialog.isShowing()) {
			mDialog.showLoad(m_context, null, 0, -1, null);
		}
		playbackCenter.searchRecordInfoForDay(dateStr, 1, new LuLiteosPlaybackCenter.LuLiteosPlaybackCenterInterface() {
			@Override
			public void onResult(int iRet) {
				// Posts what g_loaded_day_info_msg with the result code in arg1 and the date in
				// obj, which handleMessage uses as the key into the center's results.
				Message msg = new Message();
				msg.what = g_loaded_day_info_msg;
				msg.arg1 = iRet;
				msg.obj = dateStr;
				mUIHandler.sendMessage(msg);
			}
		});
	}

	void reloadData() {
		mDataList.clear();
		for (int i = 0; i < dataArr.size(); i++) {
			// Rows carry only their index as text; updateHolder reads the real file from dataArr
			// at the same row.
			LuSettingItem item = new LuSettingItem(LuSettingItem.LuSettingItemType_liteos_file, "" + i, false);
			mDataList.add(item);
		}

		mListAdapter.setDataList(mDataList);
	}

	void playFile(zalnelio_RemoteFileModel fileModel) {
		// Shows the connecting state and hides the large play button until the reply or the first
		// stream packet arrives.
		connect_view.setConnectSate(2);
		iv_pause_play.setVisibility(View.GONE);

		DevicesManage.getInstance().easyCamOpenStream(loginHandler,mCamModel.devId,1,1);

		// Starts a new session number; packets and replies from older sessions no longer match and
		// are dropped.
		playingSeq++;
		EasyCamApi.getInstance().addCommandResultCallback(new EasyCamApi.CommandResultCallback() {

			@Override
			public void onCommandResult(int handle, int cmdType, String result, int seq) {
				EasyCamApi.getInstance().removeCommandResultCallback(this);

				LuLog.d(TAG, "mCmdCallback, handle = " + handle +"errCode = " + cmdType + " data = " + result + " seq = " + seq);
				// A zero first argument counts as success. totalTime is treated as milliseconds:
				// 125400 rounds to 125 seconds, shown as 02:05, while the seek bar maximum keeps
				// the raw milliseconds.
				if(cmdType == 0) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						totalTimes = jsonObj.getInt("totalTime");
						int totalSec = Math.round(totalTimes / 1000.0f);
						int m = totalSec / 60;
						int s = totalSec % 60;
						// 0-停止，1-播放，2-暂停
						_playState =  LuPlaybackState_play;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								seekbar.setMax(totalTimes);
								tv_duration.setText(String.format("%02d:%02d", m,s));
								iv_play.setSelected(true);
								mListAdapter.notifyDataSetChanged();
							}
						});

					} catch (JSONException e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.liteos_playback_play_failed), null);
							}
						});
					}	
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.liteos_playback_play_failed), null);
						}
					});
				}
			}
		}, playingSeq);
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmdId", 771);
			// The name comes from currentFile; every caller passes currentFile, so it is the same
			// model.
			jsonObject.put("pbFileName",currentFile.fileName);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String jsonStr = jsonObject.toString();
		// The reply is matched to the callback registered above by the same session number.
		EasyCamApi.getInstance().sendCommand(loginHandler, jsonStr, jsonStr.length(), playingSeq);
	}
	
	void stopPlayback() {
		// Stopping an already stopped player returns at once, so teardown and day changes can call
		// this freely.
		if(_playState == LuPlaybackState_stop) {
			return;
		}
		
		_playState = LuPlaybackState_stop;

		// Clears any pause before closing the stream for the current session number.
		DevicesManage.getInstance().easyCamPlaybackSetPause(loginHandler,false);
		DevicesManage.getInstance().easyCamCloseStreamWithPBSession(mCamModel.devId,playingSeq);

		// The callback is registered and command 772 is sent while playLock is held, so the
		// callback's notify cannot run until wait releases the lock, and the wake-up is not lost.
		// The calling thread blocks until the device replies under sequence 772.
		synchronized (playLock) {
			
			EasyCamApi.getInstance().addCommandResultCallback(new EasyCamApi.CommandResultCallback() {
				
				@Override
				public void onCommandResult(int handle, int errCode, String data, int seq) {
					EasyCamApi.getInstance().removeCommandResultCallback(this);

					synchronized (playLock) {
						playLock.notify();
					}
				}
			}, 772);

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("cmdId", 772);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String jsonStr = jsonObject.toString();
			EasyCamApi.getInstance().sendCommand(loginHandler, jsonStr, jsonStr.length(), 772);
			
			LuLog.i(TAG, "stop play wait...");
			try {
				playLock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			LuLog.i(TAG, "stop play finished...");

			// Resets progress, times and the connect view to their idle look only after the device
			// has confirmed the stop.
			iv_play.setSelected(false);

			seekbar.setProgress(0);
			tv_time.setText("00:00");
			tv_duration.setText("00:00");
			connect_view.setConnectSate(8);
			iv_pause_play.setVisibility(View.VISIBLE);
		}

	}
	
	void willDownloadFile(final zalnelio_RemoteFileModel fileModel) {
		
		//停止
		stopPlayback();
		
		// Marks the file being downloaded as current so its row is highlighted while the transfer
		// runs.
		currentFile = fileModel;
		mListAdapter.notifyDataSetChanged();
		
		
		playingSeq++;
		mDialog.showLoad(m_context, null, 0, -1, getString(R.string.lu_download_state_waiting));
		EasyCamApi.getInstance().addCommandResultCallback(new EasyCamApi.CommandResultCallback() {
			@Override
			public void onCommandResult(int handle, int cmdType, String result, int seq) {
				EasyCamApi.getInstance().removeCommandResultCallback(this);

				LuLog.d(TAG, "mCmdCallback, handle = " + handle +"errCode = " + cmdType + " data = " + result + " seq = " + seq);
				// Success needs both a zero first argument and a zero "result" field in the reply;
				// any other outcome, including bad JSON, falls through to the failure dialog
				// below.
				if(cmdType == 0) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						int ret = jsonObj.getInt("result");
						if(ret == 0) {
							// Data is written to the temporary path first and only renamed to the
							// final path when the transfer ends well, so an interrupted download
							// never shows up under the final name.
							String name = fileModel.localTmpPath;
							DevicesManage.getInstance().easyCamOpenShare(name, new IEasyCamMp4Stream() {
								@Override
								public void onMp4Receive(int handle, byte[] data, int dataLength, int payLoadType, long timestamp, int seq, int width, int height,
														 int frameRate, int channel, int fileSize, int pbSessionNo,
														 IVPRect[] objs, String text) {
									LuLog.i(TAG, "mp4 onMp4Receive timestamp" + timestamp);
								}

								@Override
								public void onPBEnd(boolean PBEnd) {
									LuLog.i(TAG, "mp4 onPBEnd " + PBEnd);
								}

								@Override
								public void onMp4End(boolean end) {
									LuLog.i(TAG, "mp4 onMp4End " + end);
									JSONObject jsonObject = new JSONObject();
									try {
										jsonObject.put("cmdId", 772);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									String jsonStr = jsonObject.toString();
									// Sent whether or not the transfer finished, ending the
									// device-side session opened for this download.
									EasyCamApi.getInstance().sendCommand(loginHandler, jsonStr, jsonStr.length(), 772);

									if(end) {
										File tmpFile = new File(fileModel.localTmpPath);
										File newFile = new File(fileModel.localPath);
										tmpFile.renameTo(newFile);

										// Records the finished file in the local database under
										// this device, using the remote file's id and creation
										// time.
										LuLocalFileModel fileModel2 = new LuLocalFileModel(fileModel.localPath, mCamModel.devId, 1, fileModel.fileID);
										fileModel2.dateTime = fileModel.createTime;
										LuLocalFileSQLiteOpenHelper.getInstance(m_context).insertModel(fileModel2);

										fileModel.downloadState = 4;

										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												mDialog.close();
												showMessage(m_context, R.string.liteos_download_succeed);
												mListAdapter.notifyDataSetChanged();
											}
										});
									} else {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												mDialog.close();
												LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.liteos_download_failed), null);
											}
										});
									}
								}
							});
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mDialog.close();
						LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.liteos_download_failed), null);
					}
				});
			}
		}, playingSeq);
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmdId", 771);
			jsonObject.put("pbFileName", currentFile.fileName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String jsonStr = jsonObject.toString();
		EasyCamApi.getInstance().sendCommand(loginHandler, jsonStr, jsonStr.length(), playingSeq);
		
	}
	
	/**
	 * Monitor shared by stopPlayback and the stop-reply callback.
	 */
	Object playLock = new Object();
	/**
	 * Written on the command callback thread and read on the UI thread when the seek bar maximum
	 * is set.
	 */
	int totalTimes = 0;
	IEasyCamStreamListener mStreamListener = new IEasyCamStreamListener() {
		@Override
		public void callback(int handle, byte[] data, int dataLength, int
				payLoadType, long timestamp, final int seq, int width, int height, int frameRate, int channel, int flags, IVPRect[] objs, String text, int pbSessionNo, boolean PBEnd) {
			LuLog.e(TAG," seq：" + seq + " pbSessionNo = " + pbSessionNo + " playloadType：" + payLoadType + " timestamp："+ timestamp +" PBEnd = " + PBEnd);
			// Packets are only used while playing and only when they belong to the current
			// session, so a paused player or a closed session cannot move the progress bar.
			if(_playState != LuPlaybackState_play) return;
			if(playingSeq != pbSessionNo) return;
			if (payLoadType != 16) {
				// The timestamp is treated as milliseconds into the file: 65499 rounds to 65
				// seconds and shows 01:05. Packets of payload type 16 skip this progress update.
				final int curTime = (int) timestamp;
				int totalSec = Math.round(curTime / 1000.0f);
				final int m = totalSec / 60;
				final int s = totalSec % 60;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						seekbar.setProgress(curTime);
						tv_time.setText(String.format("%02d:%02d", m,s));
					}
				});

				// The first progress packet of a session applies the listen setting and switches
				// the connect view once; later packets find it already in that state.
				if(connect_view.connectSate != 1) {
					LuLog.d(TAG, "--------LuConnectViewState_play----------");
					DevicesManage.getInstance().easyCamAudioPlay(isListen);
					connect_view.setConnectSate(1);
				}
			}
			// The end-of-file flag stops the session on the UI thread, which resets the controls
			// for the next play.
			if(PBEnd){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						stopPlayback();
					}
				});
			}
		}
	};
	static final int LuDialogType_invalidPassword = 1;
	
	public void showPwdErrorAlert() {
		List<LuDialog.IptInFo> iptInfoArr = new ArrayList<>();
		iptInfoArr.add(new LuDialog.IptInFo(LuInputView.Type.LuInputViewType_text, getString(R.string.account_login_pwd_placehold),""));

		// Opens a dialog with one text field; its commit and cancel come back through
		// onLuDialogCommit and onLuDialogCancel with this type.
		mDialog.showIpt(m_context, this, LuDialogType_invalidPassword, mCamModel.camAlias, false, iptInfoArr);
	}
	
	@Override
	public void onLuDialogCommit(int type) {
		if (type == LuDialogType_invalidPassword) {
			
			final String pwd = mDialog.getIptStrs().get(0).trim();
			// When the account is logged in, the new password is saved in the background before
			// retrying, passing it in two argument positions; otherwise it is saved directly on
			// the UI thread in one position. Both branches log in again afterwards.
			if(LuDataCenter.getInstance().isLogined()) {

				new AsyncTask<Void, Void, Void>() {
					
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						mDialog.showLoad(m_context, null, 0, -1, null);
					}
					@Override
					protected Void doInBackground(Void... params) {

						LuDataCenter.getInstance().updateCameraInfo(null, pwd, pwd, null, mCamModel.devId);
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						
						mDialog.close();
						loginDevice();
					}
				}.execute();

			} else {
				
				// update
				LuDataCenter.getInstance().updateCameraInfo(null, pwd, null, null, mCamModel.devId);
				
				// 弹框
				mDialog.close();

				loginDevice();
			}
		}
	}

	@Override
	public void onLuDialogCancel(int type) {

		if (type == LuDialogType_invalidPassword) {
			mDialog.close();
			willReturnBack();
		}
	}


	@Override
	public void willEnterEditMode(boolean willEnter) {
		// Requests sensor landscape, which later drives checkScreenOrientation through
		// onConfigurationChanged.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	@Override
	public void digitZoomValueChanged(float zoomValue) {

	}

	@Override
	public void willChange2LayoutType(int newType) {

	}

	@Override
	public void willShowNextDisplayGroup(boolean next) {

	}

	@Override
	public boolean enableSelectDisplayView(LuDisplayView displayView) {
		return false;
	}

	@Override
	public void focusOnDisplayView(LuDisplayView displayView) {

	}

	@Override
	public void addChannelForDisplayView(LuDisplayView displayView, int channelId) {

	}

	@Override
	public void singleTapOnDisplayView(LuDisplayView displayView) {

		// Only the landscape layout toggles the seek row and back button together on tap; in
		// portrait taps are ignored.
		if (isLandscape) {

			if (ll_seek.getVisibility() == View.VISIBLE) {

				ll_seek.setVisibility(View.GONE);
				iv_back.setVisibility(View.GONE);
			} else {

				ll_seek.setVisibility(View.VISIBLE);
				iv_back.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void didEnterExlusive(boolean exlusive, LuDisplayView displayView) {

	}

	@Override
	public Object createHolder(int row, View convertView) {

		//最终数据模型
		LuSettingItem item = mDataList.get(row);
		LuLiteosFileItemViewHolde holder;


		// A new holder is created for every call; the download click reads its model from the
		// view's tag, which the holder must hold when clicked.
		holder = new LuLiteosFileItemViewHolde(m_context, convertView);

		holder.iv_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				zalnelio_RemoteFileModel model = (zalnelio_RemoteFileModel) v.getTag();
				willDownloadFile(model);
			}
		});

		return holder;
	}

	@Override
	public void updateHolder(int row, Object holder) {
		if(holder == null) return;

		LuSettingItem item = mDataList.get(row);
		if(item == null) return;

		zalnelio_RemoteFileModel model = dataArr.get(row);
		// Saves the row index in the model so didLoadPreview can find the visible row later.
		model.positionInAdapter = row;

		LuLiteosFileItemViewHolde holder2 = (LuLiteosFileItemViewHolde)holder;
		holder2.configModel(model);

		//第一项隐藏顶部分割线，最后一项隐藏底部分割线
		holder2.view_top_line.setVisibility(row != 0 ? View.VISIBLE : View.GONE);
		holder2.view_bottom_line.setVisibility(row < mDataList.size() - 1 ? View.VISIBLE : View.GONE);

		// Compared by identity, so only the exact model held in currentFile is highlighted.
		boolean selected = currentFile != null && currentFile == model;
		holder2.setSelected(selected);
	}


	@Override
	public void didLoadPreview(long recordId) {

		// Only the first file with this record id is refreshed, and only if its row is on screen.
		for(final zalnelio_RemoteFileModel model : dataArr) {
			if(model.liteosRecordID == recordId) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						LuLog.i(TAG, "model.positionInAdapter = " + model.positionInAdapter);

						//刷新
						if (model.positionInAdapter >= listview.getFirstVisiblePosition() &&
								model.positionInAdapter <= listview.getLastVisiblePosition()) {

							// Children of a ListView are numbered from the first visible row:
							// position 7 with first visible 5 gives child 2.
							int index = model.positionInAdapter - listview.getFirstVisiblePosition();
							View subView = listview.getChildAt(index);
							if(subView != null) {
								LuLog.i(TAG, "will update position: " + model.positionInAdapter);
								LuLiteosFileItemViewHolde holder = (LuLiteosFileItemViewHolde) subView.getTag();
								holder.updatePreview();
							}
						}
					}
				});

				break;
			}
		}

	}

}

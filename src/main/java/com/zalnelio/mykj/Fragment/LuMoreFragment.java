/*
 * Shows the settings ("more") tab as a list of LuSettingItem rows keyed by cell-id strings.
 * reloadData builds the rows and initTitleMap supplies their titles and icons; the adapter then
 * calls back into createHolder and updateHolder to draw each row. Row clicks are routed by cell id
 * to other activities, confirm dialogs or a debug menu. That menu also opens after ten quick taps
 * on the head image, with a delayed handler message resetting the tap count. The current instance
 * is published in the static g_moreFragment from onCreate until onDestroy.
 */
package com.zalnelio.mykj.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelio.mykj.Activity.Album.LuLocalAlbumActivity;
import com.zalnelio.mykj.Activity.Login.LuLoginActivity;
import com.zalnelio.mykj.Activity.Login.LuUserInfoActivity;
import com.zalnelio.mykj.Activity.Message.LuDevMessageActivity;
import com.zalnelio.mykj.Activity.TabbarMainActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuGeneralItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuDefaultSetting;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuChoiseItemDialog;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the LuSettingAdapter callback, so the adapter asks this fragment to build and fill a
 * holder for each position of mDataList.
 */
public class LuMoreFragment extends LuRootBasicFragment implements LuSettingAdapter.LuSettingAdapterCallback{

    public static final String g_account_cell = "g_account_cell";           /*  个人中心 */

    public static final String g_album_cell = "g_album_cell";           /*  相册 */
    public static final String g_msg_cell = "g_msg_cell";           /*  消息 */

    public static final String g_help_cell = "g_help_cell";      /*  意见反馈 */
    public static final String g_recover_device_pwd_cell = "g_recover_device_pwd_cell";      /*  恢复设备密码 */
    public static final String g_debug_cell = "g_debug_cell";             /*  调试 */
    public static final String g_about_cell = "g_about_cell";             /*  关于 */
    /**
     * Every split row reuses this one id, so it cannot tell one split row from another; it has no
     * title or icon entry because split rows never get a holder.
     */
    private final String g_general_split_cell = "g_general_split_cell";     /*  分隔线 */

    /* 基准Activity */
    private TabbarMainActivity mAct = null;

    /**
     * The adapter receives the same mDataList instance, so a list position in a click or holder
     * callback indexes straight into mDataList.
     */
    private LuSettingAdapter mListAdapter = null;
    private ListView mListView = null;                  // 列表
    private List<LuSettingItem> mDataList = new ArrayList<>();  // 数组
    /**
     * Both maps are keyed by cell id; every general row added in reloadData needs an entry in
     * each, because updateHolder unboxes the icon id.
     */
    private Map<String, String> mTitleMap = new HashMap<>();    // 标题
    private Map<String, Integer> mImageMap = new HashMap<>();   // 图标

    TextView mAccountTextview;
    TextView mCountTextview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LuLog.d(TAG, "onCreate");
        // Registers this instance as the shared reference that other code reads through
        // g_moreFragment.
        g_moreFragment = this;
        mAct = TabbarMainActivity.g_TabbarMainActivity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared reference only if it still points here, so a newer instance that has
        // already registered itself is not erased.
        if (g_moreFragment == this) {
            g_moreFragment = null;
        }
    }

    private View mRootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LuLog.d(TAG, "mRootView = " + mRootView);

        //@ 防止多次创建
        if(mRootView != null){
            return mRootView;
        }

        LuLog.d(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_lu_more, container, false);

        mAccountTextview = view.findViewById(R.id.account_textview);
        mCountTextview = view.findViewById(R.id.count_textview);

        /* 列表项 */
        mListView = view.findViewById(R.id.listview);
        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row is found by position in mDataList, and the action is then chosen by
                // comparing its cellid with the constants.
                LuSettingItem item = mDataList.get(position);

                if(item.cellid.equals(g_account_cell))
                {
                    // When logged in, the account row opens the user-info screen; otherwise a
                    // confirm dialog offers to log in.
                    if(LuDataCenter.getInstance().isLogined()){
                        LuUtils.gotoActivity(m_context, LuUserInfoActivity.class, null);
                    }else{
                        LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), getString(R.string.global_need_login), getString(R.string.global_cancel), getString(R.string.mine_not_login), new LuUtils.LuConfirmDialogInterface() {
                            @Override
                            public void didClickedOK() {
                                // Logs out first to clear any partial session state, then flags
                                // the tab activity to select its device segment before opening the
                                // login screen.
                                LuDataCenter.getInstance().logout();
                                TabbarMainActivity.isNeedSelectDeviceSegment = true;
                                LuUtils.gotoActivity(m_context, LuLoginActivity.class, null);
                            }

                            @Override
                            public void didClickedCancel() {

                            }
                        });
                    }
                }
                else if(item.cellid.equals(g_album_cell))
                {
                    LuUtils.gotoActivity(m_context, LuLocalAlbumActivity.class, null);
                }
                else if(item.cellid.equals(g_msg_cell))
                {
                    LuUtils.gotoActivity(m_context, LuDevMessageActivity.class, null);
                }
                else if(item.cellid.equals(g_debug_cell))
                {
                    debugBtnAction();
                }
                else if(item.cellid.equals(g_help_cell))
                {
                    LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), getString(R.string.feedback_need_send_email), new LuUtils.LuConfirmDialogInterface() {
                        @Override
                        public void didClickedOK() {
                            // Opens the system mail composer for the feedback address when the
                            // user confirms.
                            LuUtils.sendSystemEmail(m_context, "support@mail.example");
                        }

                        @Override
                        public void didClickedCancel() {

                        }
                    });
                }
                else if(item.cellid.equals(g_recover_device_pwd_cell))
                {
                    recoverDevicePasswordAction();
                }
            }
        });
        
        // Album and message are header shortcuts for every OEM except g_oem_hiplus; for
        // g_oem_hiplus, reloadData adds them as list rows instead, so each OEM reaches them in
        // exactly one place.
        if(LuUtils.g_current_oem != LuUtils.g_oem_hiplus){
            view.findViewById(R.id.album_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LuUtils.gotoActivity(m_context, LuLocalAlbumActivity.class, null);
                }
            });
            view.findViewById(R.id.message_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LuUtils.gotoActivity(m_context, LuDevMessageActivity.class, null);
                }
            });
        }

        mAccountTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // Does something only when logged out; tapping the account name while logged in has
              // no effect.
              if(!LuDataCenter.getInstance().isLogined()){
                  LuDataCenter.getInstance().logout();
                  TabbarMainActivity.isNeedSelectDeviceSegment = true;
                  LuUtils.gotoActivity(m_context, LuLoginActivity.class, null);
              }
            }
        });

        view.findViewById(R.id.head_imgview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // Each tap schedules its own reset 2000 ms later, and earlier resets are not
                 // cancelled, so the first tap's reset fires 2 s after that tap. For example, taps
                 // at 0 s through 1.8 s reach 10 and open the menu, but if only 9 taps fall inside
                 // those 2 s the count drops back to 0.
                 ++debugClickedCount;
                 if(debugClickedCount >= 10){
                     debugClickedCount = 0;
                     debugBtnAction();
                 }
                mUIHandler.sendEmptyMessageDelayed(g_debug_reset_msg, 2000);
            }
        });

        /* 初始化列表数据 */
        initTitleMap();
        reloadData();

        // Cached only after a full successful setup, so the early return above never hands back a
        // half-built view.
        this.mRootView = view;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume so the account name and device count follow login changes made in
        // other screens; the text views exist because onCreateView runs before onResume.
        mAccountTextview.setText(LuDataCenter.getInstance().isLogined() ?  LuDataCenter.getInstance().account : getString(R.string.mine_not_login));
        mCountTextview.setText(String.format(getString(R.string.global_device_count), LuDataCenter.getInstance().curDeviceArr().size()));
        // The device count is shown only while logged in.
        mCountTextview.setVisibility(LuDataCenter.getInstance().isLogined() ? View.VISIBLE : View.GONE);
    }

    /* 重新加载数据源 */
    public void reloadData()
    {
        // Being public, this may be called before onCreateView has created the adapter or while no
        // context is attached; in that case it does nothing.
        if(m_context == null || mListAdapter == null)
        {
            return;
        }

        LuSettingItem item;

        // The list is rebuilt from scratch on each call. For example, for a non-hiplus OEM with
        // logcat off it holds 4 rows (account, help, recover password, about); for hiplus with
        // logcat on it holds 9, adding album, message, a split before account, and a split plus
        // debug at the end.
        mDataList.clear();

        if(LuUtils.g_current_oem == LuUtils.g_oem_hiplus){
            // The third argument sets bHasBottomLine: true for a row followed by another in the
            // same group, false for the last row before a split or the end.
            item = new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_album_cell, true);
            mDataList.add(item);

            item = new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_msg_cell, false);
            mDataList.add(item);

            item = new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false);
            mDataList.add(item);
        }

        item = new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_account_cell, true);
        mDataList.add(item);

        item = new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_help_cell, true);
        mDataList.add(item);

        item = new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_recover_device_pwd_cell, true);
        mDataList.add(item);

        item = new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_about_cell, false);
        mDataList.add(item);

        // The debug row is shown only while the logcat setting is on, so turning it on or off in
        // the debug menu followed by reloadData adds or removes it.
        if(LuDefaultSetting.isOpenedLogcat(m_context)){
            item = new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false);
            mDataList.add(item);
            item = new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_debug_cell, false);
            mDataList.add(item);
        }

        mListAdapter.setDataList(mDataList);
    }

    /* 初始化标题数组 */
    public void  initTitleMap() {
        mTitleMap.put(g_account_cell, getString(R.string.mine_account));
        mTitleMap.put(g_help_cell, getString(R.string.mine_help));
        mTitleMap.put(g_about_cell, getString(R.string.mine_about));

        mTitleMap.put(g_album_cell, getString(R.string.device_add_album));
        mTitleMap.put(g_msg_cell, getString(R.string.tabbar_msg));
        // The debug title is a fixed English string rather than a resource.
        mTitleMap.put(g_debug_cell, "Debug Opened");
        mTitleMap.put(g_recover_device_pwd_cell, getString(R.string.mine_recover_device_pwd));


        mImageMap.put(g_account_cell, R.mipmap.icon_account);
        mImageMap.put(g_help_cell, R.mipmap.icon_fan);
        mImageMap.put(g_about_cell, R.mipmap.icon_about);

        mImageMap.put(g_album_cell, R.mipmap.icon_zhao);
        mImageMap.put(g_msg_cell, R.mipmap.icon_xiao);
        mImageMap.put(g_debug_cell, R.mipmap.icon_about);
        mImageMap.put(g_recover_device_pwd_cell, R.mipmap.icon_mima);
    }

    @Override
    public Object createHolder(int position, View convertView) {

        LuSettingItem item = mDataList.get(position);

        // Only general rows get a holder, with the icon made visible; any other type, such as a
        // split row, gets null.
        if(item.celltype == LuSettingItem.LuSettingItemType_general)
        {
            LuGeneralItemViewHolde holder = new LuGeneralItemViewHolde(m_context, convertView);
            holder.iconImageView.setVisibility(View.VISIBLE);
            return  holder;
        }

        return null;
    }

    @Override
    public void updateHolder(int position, Object holder) {

        // A null holder comes from a non-general row, so there is nothing to fill in.
        if(holder == null){
            return;
        }

        LuSettingItem item = mDataList.get(position);

        if(item == null){
            return ;
        }

        if(item.celltype == LuSettingItem.LuSettingItemType_general)
        {
            LuGeneralItemViewHolde thisHolder = (LuGeneralItemViewHolde) holder;

            // 内容
            thisHolder.detailTextView.setText("");
            thisHolder.showBottomLine(item.bHasBottomLine);

            thisHolder.titleTextView.setText(mTitleMap.get(item.cellid));
            // Throws if the cell id has no icon entry, because the map returns null and it is
            // unboxed to int.
            thisHolder.iconImageView.setImageResource(mImageMap.get(item.cellid));

            if(item.cellid.equals(g_about_cell))
            {
                // The about row shows the app version as its detail text.
                String versionString = LuUtils.getAppVersion(m_context);
                thisHolder.detailTextView.setText(versionString);
            }
        }
    }

    /**
     * Counts taps on the head image; it is reset at 10 and whenever a g_debug_reset_msg is
     * handled.
     */
    private int debugClickedCount = 0;
    /**
     * The what-code of the delayed message that resets debugClickedCount.
     */
    private static final int g_debug_reset_msg = 111;
    void debugBtnAction(){

        // Arrays.asList returns a fixed-size list backed by an array, so set works here but adding
        // would throw; slot 0 is filled below with the toggle label that matches the current
        // logcat state.
        final List describArr = Arrays.asList("", "Export Log", "Clear Log");
        if(LuDefaultSetting.isOpenedLogcat(m_context)){
            describArr.set(0, "Close Debug Log");
        }else{
            describArr.set(0, "Open Debug Log");
        }

        LuChoiseItemDialog.Builder builder = new LuChoiseItemDialog.Builder(
                m_context, "Debug", describArr,null);
        final LuChoiseItemDialog dialog = builder.create();
        dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
            @Override
            public void didSelectItem(int areaPosition, int itemPosition) {
                // itemPosition indexes describArr and areaPosition is not used; the action is
                // chosen by the label text, so these strings must match the labels set above
                // exactly.
                String itemStr = (String)describArr.get(itemPosition);

                if(itemStr.equals("Open Debug Log")){
                    // Turns logging on, rebuilds the list so the debug row appears, and deletes
                    // any old log file so the new log starts fresh; the dialog says it takes
                    // effect after restart.
                    LuDefaultSetting.openLogcat(m_context, true);
                    reloadData();
                    File filePath = new File(LuLog.logpath);
                    if(filePath.exists()){
                        filePath.delete();
                    }
                    LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), "Did open debug log, excute when restart APP", null);
                }else if(itemStr.equals("Close Debug Log")){
                    LuDefaultSetting.openLogcat(m_context, false);
                    reloadData();
                    LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), "Did close debug log, excute when restart APP", null);
                }else if(itemStr.equals("Clear Log")){
                    File filePath = new File(LuLog.logpath);
                    if(filePath.exists()){
                        filePath.delete();
                    }
                    LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), "Did clear debug log files", null);
                }else if(itemStr.equals("Export Log")){
                    // Exports only if the log file exists, sharing it as plain text through an
                    // ACTION_SEND chooser with a URI built by getFileUriForPath; otherwise it
                    // tells the user to turn debug on and restart.
                    File filePath = new File(LuLog.logpath);
                    if(filePath.exists()){
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_STREAM, LuUtils.getFileUriForPath(m_context, LuLog.logpath));
                        share.setType("text/plain");
                        startActivity(Intent.createChooser(share, getString(R.string.global_share)));
                    }else{
                        LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), "No debug log file, confirm you did open debug and restarted APP", null);
                    }
                }
            }
        });

        // Only a choice or the dialog's own controls can close it, not a touch outside.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void recoverDevicePasswordAction(){

        // On OK, opens the QR-code capture screen and passes the tip text in the bundle under the
        // key "tipString".
        LuUtils.showConfirmDialog(m_context, getString(R.string.mine_recover_device_pwd), getString(R.string.mine_recover_device_pwd_msg), new LuUtils.LuConfirmDialogInterface() {
            @Override
            public void didClickedOK() {
                Bundle bundle = new Bundle();
                bundle.putString("tipString", getString(R.string.mine_recover_device_pwd_qrcode_tip));
                LuUtils.gotoActivity(m_context, CaptureActivity.class, bundle);
            }

            @Override
            public void didClickedCancel() {

            }
        });
    }

    /**
     * Handles messages for this fragment; only g_debug_reset_msg is handled here, and it zeroes
     * the tap counter so a slow run of taps does not open the debug menu.
     */
    public void  handleMessage(Message msg){
        super.handleMessage(msg);

        if(msg.what == g_debug_reset_msg){
            debugClickedCount = 0;
        }
    }

    // 单例
    public static LuMoreFragment g_moreFragment = null;
}

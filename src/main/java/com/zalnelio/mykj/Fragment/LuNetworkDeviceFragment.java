/*
 * Lists network devices from LuNetworkDeviceCenter in a two-column grid, with an empty-state
 * layout and pull-to-refresh. reloadData copies and sorts the center's device list into mDataList,
 * switches between the empty view and the refresh layout, and passes only the row count to
 * BasicRecyclerViewAdapter. The adapter then calls updateHolder to bind each position from
 * mDataList. A pull triggers a background fetch followed by a reload on the UI thread; a tap opens
 * router control for online devices and a long press asks to delete.
 */
package com.zalnelio.mykj.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelio.mykj.Activity.NetworkDevice.LuRouterControlActivity;
import com.zalnelio.mykj.Activity.TabbarMainActivity;
import com.zalnelio.mykj.Adapter.RecyclerView.BasicRecyclerViewAdapter;
import com.zalnelio.mykj.DataCenter.NetworkDevice.LuNetworkDevice;
import com.zalnelio.mykj.DataCenter.NetworkDevice.LuNetworkDeviceCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuDialog;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class LuNetworkDeviceFragment extends LuRootBasicFragment implements BasicRecyclerViewAdapter.OnRecyclerViewCallBack {
    private TabbarMainActivity mAct = null;
    private LinearLayout mEmptyView = null;
    public LuDialog mDialog = LuDialog.getInstance();
    private SmartRefreshLayout mRefreshLayout = null;
    /**
     * Replaced, not cleared, on each reloadData; the adapter holds only a count, so positions
     * always index this list.
     */
    private ArrayList<LuNetworkDevice> mDataList = new ArrayList<>();
    private View mRootView = null;
    private RecyclerView rv_list;
    private BasicRecyclerViewAdapter recyclerAdapter;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LuLog.d(TAG, "onCreate");
        mAct = TabbarMainActivity.g_TabbarMainActivity;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LuLog.d(TAG, "mRootView = " + mRootView);
        // The reused view means setupSubviews and its listeners run only once per fragment
        // instance.
        if (mRootView != null) {
        } else {
            LuLog.d(TAG, "onCreateView");
            mRootView = inflater.inflate(R.layout.fragment_network_device, container, false);
            // On first inflation this returns early because mEmptyView is still null; the reload
            // at the end of setupSubviews fills the list.
            reloadData();
            setupSubviews(mRootView);
        }
        return mRootView;
    }
    private void setupSubviews(View root) {
        mEmptyView = root.findViewById(R.id.empty_layout);
        rv_list = root.findViewById(R.id.recyclerView);
        // 创建适配器对象
        recyclerAdapter = new BasicRecyclerViewAdapter(mDataList.size(), R.layout.item_network_list);
        recyclerAdapter.setInterface(this);
        // 为RecyclerView设置适配器Adapter
        rv_list.setAdapter(recyclerAdapter);
        rv_list.setLayoutManager(new GridLayoutManager(m_context, 2, GridLayoutManager.VERTICAL, false));

        mRefreshLayout = root.findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableAutoLoadMore(false);
        ClassicsHeader mClassicsHeader = new ClassicsHeader(m_context);
        mClassicsHeader.setEnableLastTime(false);           //不显示上次刷新时间
        mClassicsHeader.setFinishDuration(0);
        if (LuUtils.g_current_oem == LuUtils.g_oem_hiplus) {
            mClassicsHeader.setAccentColor(ContextCompat.getColor(m_context, R.color.generalTextColor));
        } else {
            mClassicsHeader.setAccentColor(ContextCompat.getColor(m_context, R.color.generalTextColor));
        }
        mRefreshLayout.setRefreshHeader(mClassicsHeader);
        // These are static fields on ClassicsHeader, so the localized texts apply to every header
        // of that class in the app.
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.lu_refresh_pulldown_to_refresh);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.lu_refresh_loading);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.lu_refresh_release_to_refresh);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The pull header is closed immediately, and progress is shown by the loading
                // dialog instead.
                mRefreshLayout.finishRefresh();
                mDialog.showLoad(m_context, null, 0, 10000000, null);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The fetch runs off the main thread; after it returns and a 500 ms pause,
                        // the dialog is closed and the grid is rebuilt on the UI thread.
                        LuNetworkDeviceCenter.getInstance().getRouterDeviceInfo();
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.close();
                                reloadData();
                                // reloadData already reports the new count; this call also rebinds
                                // rows when the count has not changed.
                                recyclerAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }).start();
            }
        });

        root.findViewById(R.id.add_device_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LuLog.d(TAG, "add device...");
                mAct.showAddDeviceFragment(false);
            }
        });
        reloadData();
    }

    public void reloadData() {
        // Guards calls made before setupSubviews has bound the views.
        if (mEmptyView == null) {
            return;
        }
        mDataList = new ArrayList<>();
        mDataList.addAll(LuNetworkDeviceCenter.getInstance().deviceList());
        // Sorting uses LuNetworkDevice's natural ordering, so grid positions follow that order
        // rather than the center's order.
        Collections.sort(mDataList);
        // Only one of the empty layout and the refresh layout is visible at a time; with no
        // devices, the pull-to-refresh area is hidden too.
        if(mDataList.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mRefreshLayout.setVisibility(View.GONE);
        }
        recyclerAdapter.updaterOnlyAdapter(mDataList.size());
    }

    void removeDeviceAlert(LuNetworkDevice device) {
        // The prompt is the delete tip followed by the device alias with its id in parentheses,
        // ending in a full-width question mark.
        String msgContent = String.format(Locale.ENGLISH, "%s %s(%s)？", getString(R.string.lu_setting_delete_device_tip), device.camAlias, device.devId);
        LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), msgContent, new LuUtils.LuConfirmDialogInterface() {
            @Override
            public void didClickedOK() {
                // After deletion the grid is rebuilt from the center, so the removed device's row
                // disappears.
                LuNetworkDeviceCenter.getInstance().deleteDevice(device);
                reloadData();
                showMessage(m_context, R.string.lu_setting_delete_device_ok);
            }

            @Override
            public void didClickedCancel() {
            }
        });
    }
    @Override
    public void recyclerOnClickListener(int position, @Nullable View view) {
        // Offline devices only get a not-online message; online ones open router control with
        // their devId under the "devid" key.
        if (mDataList.get(position).isOnline) {
            Bundle bundle = new Bundle();
            bundle.putString("devid", mDataList.get(position).devId);
            LuUtils.gotoActivity(m_context, LuRouterControlActivity.class, bundle);
            return ;
        }
        showMessage(m_context, R.string.global_not_online);
    }
    @Override
    public boolean recyclerOnLongClickListener(int position, @Nullable View view) {
        removeDeviceAlert(mDataList.get(position));
        // Returns true to report the long press as handled.
        return true;
    }
    @Override
    public void initHolder(BasicRecyclerViewAdapter.ViewHolder holder, int viewType) {

    }
    @Override
    public void updateHolder(int position, BasicRecyclerViewAdapter.ViewHolder viewHolder) {
        // The adapter's view type is the item layout id, so only rows using item_network_list are
        // bound here.
        int viewType = viewHolder.getItemViewType();
        LuNetworkDevice device = mDataList.get(position);
        if (viewType == R.layout.item_network_list) {
            viewHolder.setText(R.id.tv_dev_name, device.camAlias);
            viewHolder.setText(R.id.tv_dev_location, device.location);
            // Type 0 and type 1 select different device pictures; other type values set no image
            // here.
            if (device.type == 0) {
                viewHolder.setImage(R.id.iv_dev, R.mipmap.r4ab);
            } else if(device.type == 1){
                viewHolder.setImage(R.id.iv_dev, R.mipmap.r4gb);
            }
            viewHolder.setImage(R.id.iv_state, device.isOnline ? R.mipmap.network_online : R.mipmap.network_offline);
            viewHolder.setText(R.id.tv_state, device.isOnline ? R.string.global_online : R.string.global_offline);

            TextView statuTV = (TextView)viewHolder.getView(R.id.tv_state);
            // The status text color follows the same online flag as the icon and the label.
            int color = device.isOnline ? R.color.network_device_online : R.color.network_device_offline;
            statuTV.setTextColor(ContextCompat.getColor(m_context, color));
        }

    }
}

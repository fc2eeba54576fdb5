/*
 * Shows one network router's details and actions as rows of a settings list. onCreate looks the
 * device up by the "devid" intent extra, then setupSubviews wires the adapter, fills mTitleMap and
 * builds mDataList. The adapter calls back into createHolder and updateHolder for each position,
 * and both read the same mDataList by index, as does the click listener. Tapping the name or
 * location row opens an input dialog whose commit arrives in onLuDialogCommit, which saves through
 * LuNetworkDeviceCenter and redraws the list. The reboot, reset and delete buttons each ask for
 * confirmation first: reboot and reset then run on a worker thread with a per-second countdown in
 * a loading dialog, while delete removes the device and closes the screen.
 */
package com.zalnelio.mykj.Activity.NetworkDevice;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;

import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuCornerButtonItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuGeneralItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.NetworkDevice.LuNetworkDevice;
import com.zalnelio.mykj.DataCenter.NetworkDevice.LuNetworkDeviceCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuDialog;
import com.zalnelio.mykj.View.LuInputView;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own adapter callback, so the list's row holders are created and filled by methods of
 * this class.
 */
public class LuRouterDeviceInfoActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback {


    /**
     * Each cell id is a compile-time constant, which is what lets the switch statements below use
     * these instance fields as case labels; the same id is the key into mTitleMap and, for
     * buttons, the view tag read on click.
     */
    private final String g_dev_name_cell = "g_dev_name_cell";
    private final String g_dev_location_cell = "g_dev_location_cell";
    private final String g_uid_cell = "g_uid_cell";
    private final String g_mac_cell = "g_mac_cell";
    private final String g_dev_type_cell = "g_dev_type_cell";
    private final String g_fw_version_cell = "g_fw_version_cell";
    private final String g_imei_cell = "g_imei_cell";
    private final String g_iccid_cell = "g_iccid_cell";

    /**
     * Action button ids, matched by the click handler in createHolder; g_general_split_cell is
     * reused for every split row because split rows are never looked up by id.
     */
    private final String g_reboot_cell = "g_reboot_cell";
    private final String g_reset_cell = "g_reset_cell";
    private final String g_delete_cell = "g_delete_cell";
    private final String g_general_split_cell = "g_general_split_cell";



    @Override
    protected int getContentView() {return R.layout.activity_lu_root_setting;}

    @BindView(R.id.listview)
    ListView mListView = null;
    private LuSettingAdapter mListAdapter = null;
    /**
     * Rebuilt from scratch by reloadData; the positions passed to createHolder, updateHolder and
     * itemClickedAction index into this list, so it must match what the adapter was given.
     */
    private List<LuSettingItem> mDataList = new ArrayList<>();
    private Map<String,String> mTitleMap = new HashMap<>();
    /**
     * Resolved once in onCreate and read without null checks everywhere below, so the devid extra
     * must name a device that LuNetworkDeviceCenter knows.
     */
    LuNetworkDevice mDevice = null;




    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        applayCustomActionBar(getString(R.string.network_router_dev_manage));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        String devID = getIntent().getStringExtra("devid");
        mDevice = LuNetworkDeviceCenter.getInstance().camModelForDevID(devID);
        // Must follow the device lookup, since the rows it sets up read mDevice's fields when they
        // are bound.
        setupSubviews();
    }

    @Override
    public void setupSubviews()
    {
        super.setupSubviews();

        // The cast requires the list view's parent to be a LinearLayout; any other parent layout
        // throws ClassCastException here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mListView.getLayoutParams();
        layoutParams.setMarginStart((int)getResources().getDimension(R.dimen.general_margin_15));
        layoutParams.setMarginEnd((int)getResources().getDimension(R.dimen.general_margin_15));
        mListView.setLayoutParams(layoutParams);

        mListAdapter = new LuSettingAdapter(m_context);
        // Hands row creation and binding back to createHolder and updateHolder.
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Only the name and location rows react; any other position falls through
                // itemClickedAction's switch.
                itemClickedAction(position);
            }
        });

        // Titles go in before the rows are set, so mTitleMap is complete before any row can be
        // bound.
        initTitleMap();
        reloadData();
    }

    private void initTitleMap()
    {
        mTitleMap.put(g_dev_name_cell, getString(R.string.device_add_network_router_4g_name));
        mTitleMap.put(g_dev_location_cell, getString(R.string.device_add_network_router_4g_location));
        mTitleMap.put(g_uid_cell, getString(R.string.device_add_network_router_4g_uid));
        mTitleMap.put(g_mac_cell, getString(R.string.device_setting_wired_mac));
        mTitleMap.put(g_dev_type_cell, getString(R.string.device_setting_devinfo_model_type));
        mTitleMap.put(g_fw_version_cell, getString(R.string.device_setting_devinfo_firmware));
        mTitleMap.put(g_reboot_cell, getString(R.string.device_setting_system_reboot));
        mTitleMap.put(g_reset_cell, getString(R.string.device_setting_system_reset_factory));
        // IMEI and ICCID use literal titles, so they read the same in every language.
        mTitleMap.put(g_imei_cell, "IMEI");
        mTitleMap.put(g_iccid_cell, "ICCID");

        mTitleMap.put(g_delete_cell, getString(R.string.device_setting_remove));
    }

    private void reloadData()
    {
        // Clearing first means a repeat call rebuilds the same rows instead of appending
        // duplicates.
        mDataList.clear();

        // cell types: 0 general row, 7 corner button, 17 split row
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell));
        // The third argument is passed unchanged as the cardType to LuGeneralItemViewHolde in
        // createHolder.
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_dev_name_cell, 3002));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_dev_location_cell, 3003));

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_uid_cell, 3002));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_imei_cell, 3001));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_iccid_cell, 3001));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_fw_version_cell, 3003));

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_button, g_reboot_cell));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_button, g_reset_cell));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_button, g_delete_cell));

        // Resulting order: split, name, location, split, UID, IMEI, ICCID, firmware, then the
        // reboot, reset and delete buttons, so position 1 is the name row and position 2 the
        // location row.
        mListAdapter.setDataList(mDataList);
    }

    /**
     * Shows a loading dialog counting down from mDevice.reportInt() seconds and sends the reboot
     * flag on a worker thread; on success it ticks the count once per second before reporting, and
     * on failure it reports at once without waiting.
     */
    void doRebootAction()
    {
        // Example: a value of 90 shows the rebooting text with 90, then 89 down to 0 over about 90
        // seconds; zero or a negative value skips the loop entirely.
        int waitTime = mDevice.reportInt();
        mDialog.showLoad(m_context, null, 0, -1, getString(R.string.network_router_rebootting) + " " + waitTime);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Network calls run here on the worker thread, off the UI thread.
                LuNetworkDeviceCenter.getInstance().getRouterDeviceInfo();
                // settingInfo is created on demand so the flag below always has an object to go
                // into.
                if(mDevice.settingInfo == null){mDevice.settingInfo = new JSONObject();}

                try {
                    mDevice.settingInfo.put("reboot", 1);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                // A return of 0 counts as success; any other value skips the countdown and leads
                // to the failure message.
                int ret = LuNetworkDeviceCenter.getInstance().setRouerInfoForDevice(mDevice);
                if(ret == 0)
                {
                    for(int i = 1; i <= waitTime; i++)
                    {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }

                        // A fresh effectively final local on each pass is needed because the
                        // anonymous Runnable cannot capture the changing loop variable i.
                        int left = waitTime - i;
                        // Dialog text may only be changed on the UI thread, hence one post per
                        // second.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.setLoadTipText(getString(R.string.network_router_rebootting) + " " + left);
                            }
                        });
                    }
                }


                // Runs after the countdown, or straight away on failure, so the dialog closes and
                // the result message shows on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.close();
                        if (ret == 0)
                        {
                            showMessage(m_context, R.string.global_save_succeed);
                        }
                        else
                        {
                            showMessage(m_context, R.string.global_save_failed);
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * Same flow as doRebootAction, but puts "restore" instead of "reboot" and shows the resetting
     * text.
     */
    void doResetAction()
    {
        int waitTime = mDevice.reportInt();
        mDialog.showLoad(m_context, null, 0, -1, getString(R.string.network_router_resetting)  + " " + waitTime);

        new Thread(new Runnable() {
            @Override
            public void run() {
                LuNetworkDeviceCenter.getInstance().getRouterDeviceInfo();
                if(mDevice.settingInfo == null){mDevice.settingInfo = new JSONObject();}

                try {
                    mDevice.settingInfo.put("restore", 1);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                int ret = LuNetworkDeviceCenter.getInstance().setRouerInfoForDevice(mDevice);
                if(ret == 0)
                {
                    for(int i = 1; i <= waitTime; i++)
                    {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }

                        int left = waitTime - i;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.setLoadTipText(getString(R.string.network_router_resetting) + " " + left);
                            }
                        });
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.close();
                        if (ret == 0)
                        {
                            showMessage(m_context, R.string.global_save_succeed);
                        }
                        else
                        {
                            showMessage(m_context, R.string.global_save_failed);
                        }
                    }
                });
            }
        }).start();
    }





    /**
     * Split rows get no holder: this returns null for them, and updateHolder returns early on a
     * null holder.
     */
    @Override
    public Object createHolder(int position, View rowView)
    {
        LuSettingItem item = (LuSettingItem)mDataList.get(position);
        if(item.celltype == LuSettingItem.LuSettingItemType_general)
        {
            return new LuGeneralItemViewHolde(m_context, rowView, item.cardType);
        }
        else if(item.celltype == LuSettingItem.LuSettingItemType_button)
        {
            LuCornerButtonItemViewHolde holde = new LuCornerButtonItemViewHolde(rowView);
            // One listener serves all three buttons; it switches on the cell id in the button's
            // tag, which updateHolder sets, so a recycled button acts for whichever row it was
            // last bound to.
            holde.confirmButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String cellID = (String) v.getTag();
                    switch(cellID)
                    {
                        case g_reboot_cell:
                        {
                            LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), getString(R.string.device_setting_system_reboot_confirm), new LuUtils.LuConfirmDialogInterface()
                            {
                                @Override
                                public void didClickedOK() {
                                    doRebootAction();
                                }

                                @Override
                                public void didClickedCancel() {

                                }
                            });
                            break;
                        }
                        case g_reset_cell:
                        {
                            LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), getString(R.string.device_setting_system_reset_factory_confirm), new LuUtils.LuConfirmDialogInterface()
                            {
                                @Override
                                public void didClickedOK() {
                                    doResetAction();
                                }

                                @Override
                                public void didClickedCancel() {

                                }
                            });
                            break;
                        }
                        case g_delete_cell:
                        {
                            // Example: alias "Office" and id "R1" give the prompt text followed by
                            // " Office(R1)？", ending in a full-width question mark.
                            String tip = String.format(Locale.ENGLISH, "%s %s(%s)？", getString(R.string.lu_setting_delete_device_tip), mDevice.camAlias, mDevice.devId);
                            LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), tip, new LuUtils.LuConfirmDialogInterface()
                            {
                                @Override
                                public void didClickedOK()
                                {
                                    // Deletion runs as soon as OK is pressed; the screen only
                                    // closes once the user dismisses the follow-up notice.
                                    LuNetworkDeviceCenter.getInstance().deleteDevice(mDevice);
                                    LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.lu_setting_delete_device_ok), new LuUtils.LuConfirmDialogInterface(){
                                        @Override
                                        public void didClickedOK() {
                                            finish();
                                        }

                                        @Override
                                        public void didClickedCancel() {

                                        }
                                    });
                                }

                                @Override
                                public void didClickedCancel() {

                                }
                            });
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
            return holde;
        }
        return null;
    }

    @Override
    public void updateHolder(int position, Object holder)
    {
        if(holder == null){return;}
        LuSettingItem item = (LuSettingItem) mDataList.get(position);
        if(item == null){return;}


        if(item.celltype == LuSettingItem.LuSettingItemType_general)
        {
            LuGeneralItemViewHolde holde = (LuGeneralItemViewHolde) holder;
            // Every general row takes its title from mTitleMap by cell id and its detail text from
            // the matching mDevice field.
            holde.titleTextView.setText(mTitleMap.get(item.cellid));
            switch(item.cellid)
            {
                case g_dev_name_cell:
                    holde.detailTextView.setText(mDevice.camAlias);
                    // The arrow shows only on the name and location rows, the two that
                    // itemClickedAction makes editable.
                    holde.arrowImageView.setVisibility(View.VISIBLE);
                    break;
                case g_dev_location_cell:
                    holde.detailTextView.setText(mDevice.location);
                    holde.arrowImageView.setVisibility(View.VISIBLE);
                    break;
                case g_uid_cell:
                    holde.detailTextView.setText(mDevice.devId);
                    holde.arrowImageView.setVisibility(View.GONE);
                    break;
                case g_mac_cell:
                    holde.detailTextView.setText("待与设备配合");
                    holde.arrowImageView.setVisibility(View.GONE);
                    break;
                case g_dev_type_cell:
                    holde.detailTextView.setText("待与设备配合");
                    holde.arrowImageView.setVisibility(View.GONE);
                    break;
                case g_imei_cell:
                    holde.detailTextView.setText(mDevice.imei);
                    holde.arrowImageView.setVisibility(View.GONE);
                    break;
                case g_iccid_cell:
                    holde.detailTextView.setText(mDevice.iccid);
                    holde.arrowImageView.setVisibility(View.GONE);
                    break;
                case g_fw_version_cell:
                    holde.detailTextView.setText(mDevice.softVer);
                    holde.arrowImageView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
        else if(item.celltype == LuSettingItem.LuSettingItemType_button)
        {
            LuCornerButtonItemViewHolde holde = (LuCornerButtonItemViewHolde)holder;
            holde.confirmButton.setText(mTitleMap.get(item.cellid));
            // The click listener from createHolder switches on this tag, so it must be set on
            // every bind.
            holde.confirmButton.setTag(item.cellid);
            switch(item.cellid)
            {
                // The reboot button, first of the three, gets a top gap from the rows above; reset
                // and delete get no top margin.
                case g_reboot_cell:
                    holde.setMarginTop(m_context, (int)getResources().getDimension(R.dimen.general_margin_30));
                    holde.setThreamMode(m_context, true);
                    break;
                case g_reset_cell:
                case  g_delete_cell:
                    holde.setMarginTop(m_context, 0);
                    holde.setThreamMode(m_context, false);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Dialog ids passed to showIpt; onLuDialogCommit compares its argument with them to tell which
     * field was edited.
     */
    private final int LuDialogType_modify_alias = 1;
    private final int LuDialogType_modify_location = 2;
    private void itemClickedAction(int pos)
    {
        LuSettingItem item = mDataList.get(pos);
        if(item == null){return;}

        switch(item.cellid)
        {
            case g_dev_name_cell:
            {
                List<LuDialog.IptInFo> iptList = new ArrayList<>();
                // The current alias prefills the single text input.
                iptList.add(new LuDialog.IptInFo(LuInputView.Type.LuInputViewType_text, mDevice.camAlias, mDevice.camAlias));
                mDialog.showIpt(m_context, this, LuDialogType_modify_alias, mTitleMap.get(item.cellid), false, iptList);
                break;
            }
            case g_dev_location_cell:
            {
                List<LuDialog.IptInFo> iptList = new ArrayList<>();
                iptList.add(new LuDialog.IptInFo(LuInputView.Type.LuInputViewType_text, mDevice.location, mDevice.location));
                mDialog.showIpt(m_context, this, LuDialogType_modify_location, mTitleMap.get(item.cellid), false, iptList);
                break;
            }
        }
    }

    @Override
    public void onLuDialogCommit(int i)
    {
        // The two checks are separate ifs, but the ids differ, so at most one branch runs per
        // commit.
        if (i == LuDialogType_modify_alias)
        {
            String name = ((String) mDialog.getIptStrs().get(0)).trim();
            // A blank or all-space entry such as "   " trims to empty and falls back to the device
            // id, so the alias is never saved empty.
            if (name.isEmpty())
            {
                name = mDevice.devId;
            }
            // The current location is passed back so that only the alias changes.
            LuNetworkDeviceCenter.getInstance().editDevice(mDevice.devId, name, mDevice.location);
            // Re-binds the visible rows, which read their text from mDevice again.
            mListAdapter.notifyDataSetChanged();
            mDialog.close();
        }
        if(i == LuDialogType_modify_location)
        {
            // Unlike the alias, an empty location is saved as entered.
            String params = ((String) mDialog.getIptStrs().get(0)).trim();

            // The current alias is passed back so that only the location changes.
            LuNetworkDeviceCenter.getInstance().editDevice(mDevice.devId, mDevice.camAlias, params);
            mListAdapter.notifyDataSetChanged();
            mDialog.close();
        }
    }
}

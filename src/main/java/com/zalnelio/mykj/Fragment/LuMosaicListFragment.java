/*
 * Shows the account's mosaic camera entries as a list with an add button at the end, and saves
 * every change through LuDefaultSetting under the current account key. onResume picks the account
 * ("localAccount" when not logged in), reloadMosaicList loads or seeds the models, and reloadData
 * turns them into LuSettingItem rows that the adapter renders via createHolder and updateHolder.
 * Row buttons route to onClick, which finds the model whose virtualDID matches the view tag and
 * then plays it, toggles privacy, deletes it or opens a rename dialog whose result arrives in
 * onLuDialogCommit. Each change saves the whole list through willUpdateLocalMosaic before
 * redrawing.
 */
package com.zalnelio.mykj.Fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalnelio.mykj.Activity.LuLiveviewActivity;
import com.zalnelio.mykj.Activity.TabbarMainActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuCornerButtonItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuMosaicListItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.LuMosaicModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuDefaultSetting;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuDialog;
import com.zalnelio.mykj.View.LuInputView;

import java.util.ArrayList;
import java.util.List;

public class LuMosaicListFragment extends LuRootBasicFragment implements LuSettingAdapter.LuSettingAdapterCallback, View.OnClickListener
{
    /**
     * Cell id of the add-button row; updateHolder matches it to set the button title.
     */
    private final String g_add_mosaic_cell = "g_add_mosaic_cell";
    private TabbarMainActivity mAct = null;
    private LuSettingAdapter mDevidListAdapter = null;
    private ListView mListView = null;
    /**
     * Row descriptors rebuilt by reloadData; entry i, for i below the camera count, describes
     * mCameraList entry i, and the last entry is always the add button.
     */
    private List<LuSettingItem> mDevidDataList = new ArrayList<>();
    private List<LuMosaicModel> mCameraList = new ArrayList<>();
    /**
     * Account whose list is loaded; null until the first onResume, so the first resume always
     * loads.
     */
    String currentAccount = null;       // 记录当前的账号信息
    private View mRootView = null;
    /**
     * Model being renamed; set when the edit dialog opens and read back in onLuDialogCommit.
     */
    private LuMosaicModel mEditCamera = null;
    private final int LuDialogType_editMosaicName = 1;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LuLog.d(TAG, "onCreate");
        mAct = TabbarMainActivity.g_TabbarMainActivity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LuLog.d(TAG, "mRootView = " + mRootView);
        // The inflated view is kept in mRootView and returned as-is on later calls, so the list
        // and adapter are set up only once per fragment instance.
        if (mRootView != null) {
        } else {
            LuLog.d(TAG, "onCreateView");
            mRootView = inflater.inflate(R.layout.fragment_mosaic_list, container, false);
            mListView = mRootView.findViewById(R.id.listview);
            mDevidListAdapter = new LuSettingAdapter(m_context);
            mDevidListAdapter.setInterface(this);
            mListView.setAdapter(mDevidListAdapter);
            reloadData();
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        String account = "localAccount";
        LuLog.d(TAG, ".........mosaic onresume...");
        // Users who are not logged in share the "localAccount" key, the same fallback used
        // wherever the list is loaded or saved.
        if (LuDataCenter.getInstance().isLogined()) {
            account = LuDataCenter.getInstance().account;
        }
        // Reloads only on the first resume or after an account switch; returning with the same
        // account keeps the in-memory list.
        if (currentAccount != null) {
            // 不是同个账号
            if (!currentAccount.equals(account)) {
                currentAccount = account;
                reloadMosaicList();
                reloadData();
            }
        }
        else {
            currentAccount = account;
            reloadMosaicList();
            reloadData();
        }
    }

    void reloadMosaicList() {
        String account = "localAccount";
        mCameraList.clear();
        if (LuDataCenter.getInstance().isLogined()) {
            account = LuDataCenter.getInstance().account;
        }
        // A null result means nothing is stored for this account yet; the list is then seeded with
        // four models indexed 1 to 4 and saved at once, so later loads find them.
        mCameraList = LuDefaultSetting.getMosaicList(m_context, account);
        if (mCameraList == null) {
            mCameraList = new ArrayList<>();
            for (int index = 1; index <= 4; index++) {
                LuMosaicModel model = new LuMosaicModel();
                model.initWithIndex(m_context, index);
                mCameraList.add(model);
            }
            LuDefaultSetting.setMosaicInfo(m_context, account, mCameraList);
        }
    }

    public void reloadData() {
        // Called from onCreateView and onResume; does nothing until the adapter exists.
        if (m_context == null || mDevidListAdapter == null) {
            return;
        }
        mDevidDataList.clear();
        LuSettingItem item;
        // Mosaic rows come first and in list order, which lets updateHolder use the row position
        // directly as an index into mCameraList.
        for (LuMosaicModel model:mCameraList) {
            // 15: 马赛克列表单元
            item = new LuSettingItem(LuSettingItem.LuSettingItemType_mosaiclist, model.virtualDID, false);
            mDevidDataList.add(item);
        }
        // 7: 圆角按钮单元
        item = new LuSettingItem(LuSettingItem.LuSettingItemType_button, g_add_mosaic_cell, false);
        mDevidDataList.add(item);

        mDevidListAdapter.setDataList(mDevidDataList);
    }
    @Override
    public Object createHolder(int position, View mConvertView) {
        LuSettingItem item = mDevidDataList.get(position);
        if (item.celltype == LuSettingItem.LuSettingItemType_mosaiclist) {
            LuMosaicListItemViewHolde holder = new LuMosaicListItemViewHolde(m_context, mConvertView);
            holder.playBtn.setOnClickListener(this);       // 观看回调
            holder.privacyBtn.setOnClickListener(this);    // 隐私模式回调
            holder.deletBtn.setOnClickListener(this);      // 删除回调
            holder.editBtn.setOnClickListener(this);    // 编辑按钮
            return holder;
        } else if (item.celltype == LuSettingItem.LuSettingItemType_button) {
            LuCornerButtonItemViewHolde holder = new LuCornerButtonItemViewHolde(mConvertView);
            holder.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // New entries take the largest orderIndex plus one, e.g. orderIndex values 1
                    // to 4 give 5; an empty list gives 1.
                    int maxOrderIndex = 0;
                    for (LuMosaicModel model:mCameraList) {
                        maxOrderIndex = Math.max(model.orderIndex, maxOrderIndex);
                    }
                    String account = "localAccount";
                    if (LuDataCenter.getInstance().isLogined()) {
                        account = LuDataCenter.getInstance().account;
                    }
                    LuMosaicModel model = new LuMosaicModel();
                    model.initWithIndex(m_context, maxOrderIndex + 1);
                    mCameraList.add(model);
                    // The whole list, including the new entry, is saved before reloadData adds its
                    // row.
                    LuDefaultSetting.setMosaicInfo(m_context, account, mCameraList);
                    reloadData();
                }
            });
            return holder;
        }
        return null;
    }
    @Override
    public void handleMessage(Message msg) {
    }
    @Override
    public void updateHolder(int position, Object object) {
        if(null == object){
            return;
        }
        LuSettingItem item = mDevidDataList.get(position);
        if(null == item){
            return;
        }
        if (item.celltype == LuSettingItem.LuSettingItemType_mosaiclist) {
            LuMosaicListItemViewHolde holder = (LuMosaicListItemViewHolde)object;
            // Valid because reloadData puts the mosaic rows at positions 0 to size-1, in
            // mCameraList order.
            holder.updateModel(m_context, mCameraList.get(position));
        }else if (item.celltype == LuSettingItem.LuSettingItemType_button)
        {
            LuCornerButtonItemViewHolde holder = (LuCornerButtonItemViewHolde)object;
            if (item.cellid.equals(g_add_mosaic_cell)) {
                holder.confirmButton.setText(R.string.device_mosaic_add);
            }
        }
    }

    @Override
    public void onLuDialogCommit(int type) {
        if (type == LuDialogType_editMosaicName) {
            // The rename dialog has a single text input (built in the edit_btn case), so its first
            // value is the new name; surrounding whitespace is dropped before saving.
            String cameraName = (String) mDialog.getIptStrs().get(0);
            cameraName = cameraName.trim();
            mEditCamera.name = cameraName;
            willUpdateLocalMosaic();
            reloadData();
        }
        super.onLuDialogCommit(type);
    }

    @Override
    public void onClick(View view) {
        // Row buttons carry the camera's virtualDID as their tag; views without a tag, or with a
        // tag matching no model, are ignored.
        String deviceID = (String) view.getTag();
        if (deviceID == null) {
            return;
        }
        LuMosaicModel model = null;
        for (LuMosaicModel luMosaicModel:mCameraList) {
            if (luMosaicModel.virtualDID.equals(deviceID)) {
                model = luMosaicModel;
                break;
            }
        }
        if (model == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.play_btn:
                // The live view receives the model and the callback through static fields; the
                // callback lets it save mosaic edits under this fragment's current account.
                LuLiveviewActivity.mMosaicModel = model;
                Bundle bundle = new Bundle();
                bundle.putBoolean("isMosaicMode",true);
                LuUtils.gotoActivity(m_context, LuLiveviewActivity.class, bundle);
                LuLiveviewActivity.mInterface = new LuLiveviewActivity.LuLiveviewActivityInterface() {
                    @Override
                    public void willUpdateLocalMosaic() {
                        LuMosaicListFragment.this.willUpdateLocalMosaic();
                    }
                };
                break;
            case R.id.privacy_btn:
                model.isPrivacy = !model.isPrivacy;
                willUpdateLocalMosaic();
                reloadData();
                break;
            case R.id.delete_btn:
                String msgTitle   = getString(R.string.global_tip);
                String msgContent = getString(R.string.lu_setting_delete_device_tip) + " " + model.name;
                LuMosaicModel finalModel = model;
                LuUtils.showConfirmDialog(m_context, msgTitle, msgContent, new LuUtils.LuConfirmDialogInterface() {
                    @Override
                    public void didClickedOK() {
                        finalModel.resetMosaic(m_context);
                        // Deletion always resets the model, but the model is removed from the list
                        // only while more than four exist. For example, with five entries the
                        // chosen one disappears, and with four it stays as a reset entry, so the
                        // four seeded rows remain.
                        if (mCameraList.size() > 4) {
                            mCameraList.remove(finalModel);
                        }
                        willUpdateLocalMosaic();
                        reloadData();
                        showMessage(m_context, R.string.hw_delete_succeed_hint);
                    }

                    @Override
                    public void didClickedCancel() {

                    }
                });
                break;
            case R.id.edit_btn:
            {
                List<LuDialog.IptInFo> iptEditinfos = new ArrayList<>();
                LuDialog.IptInFo info = new LuDialog.IptInFo(LuInputView.Type.LuInputViewType_text, getString(R.string.device_mosaic_edit_name_placehold), model.name);
                // Remembered so the commit callback knows which model to rename.
                mEditCamera = model;
                iptEditinfos.add(info);
                mDialog.showIpt(m_context, this, LuDialogType_editMosaicName, getString(R.string.device_mosaic_edit_name_title), false, iptEditinfos);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Saves the full list under the logged-in account or "localAccount"; every change in this
     * fragment goes through here.
     */
    private void willUpdateLocalMosaic() {
        String account = "localAccount";
        if (LuDataCenter.getInstance().isLogined()) {
            account = LuDataCenter.getInstance().account;
        }
        LuDefaultSetting.setMosaicInfo(m_context, account, mCameraList);
    }
}

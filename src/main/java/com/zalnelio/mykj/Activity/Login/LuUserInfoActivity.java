/*
 * Shows the signed-in account's settings as a list of rows and routes taps on them. reloadData
 * builds mDataList of LuSettingItem entries keyed by cell id and hands it to LuSettingAdapter. The
 * adapter then calls back createHolder and updateHolder for each row; both look the row up by
 * position in that same mDataList, and updateHolder takes titles from mTitleMap by cell id. Taps
 * on rows open the password and delete-account screens, and the logout button asks for
 * confirmation before logging out and returning to TabbarMainActivity.
 */
package com.zalnelio.mykj.Activity.Login;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Activity.TabbarMainActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuCornerButtonItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuGeneralItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuUtils;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuUserInfoActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback {

    /**
     * Cell ids give each row its role; the click and bind code compare them with equals, and they
     * are the keys of mTitleMap. The split id is shared by every separator row and has no title.
     */
    private final String g_mobile_cell = "g_mobile_cell";
    private final String g_email_cell = "g_email_cell";
    private final String g_modify_pwd_cell = "g_modify_pwd_cell";
    private final String g_country_cell = "g_country_cell";
    private final String g_logout_cell = "g_logout_cell";
    private final String g_delete_account_cell = "g_delete_account_cell";
    private final String g_general_split_cell = "g_general_split_cell";

    private LuSettingAdapter mListAdapter = null;

    @BindView(R.id.listview)
    ListView mListView = null;
    /**
     * Row models in display order; a position here is the same position the adapter and the click
     * listener pass in.
     */
    private List<LuSettingItem> mDataList = new ArrayList<>();
    private Map<String,String> mTitleMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applayCustomActionBar(getString(R.string.mine_account));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();
        // setupSubviews must run before reloadData, because reloadData writes into mListAdapter,
        // which setupSubviews creates.
        setupSubviews();
        reloadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();
        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        // Only the password and delete-account rows react to a tap; the account, country,
        // separator and logout rows fall through both checks.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LuSettingItem item = mDataList.get(position);
                if (item.cellid.equals(g_modify_pwd_cell)){
                    LuUtils.gotoActivity(m_context, LuModifyLoginPwdActivity.class, null);
                }
                else if (item.cellid.equals(g_delete_account_cell)) {
                    LuUtils.gotoActivity(m_context, LuDeleteAccountActivity.class, null);
                }
            }
        });
        // Titles are loaded before the first reloadData so that binding finds them in mTitleMap.
        initTitleMap();
        reloadData();
    }

    public void reloadData(){
        synchronized (mDataList){
            mDataList.clear();
            // cell types: 0 = general row, 7 = corner button, 17 = split row
            if (LuUtils.g_current_oem == LuUtils.g_oem_hiplus){
                // Only when g_current_oem equals g_oem_hiplus does an extra separator lead the
                // list, which shifts every later row down by one position.
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
            }
            // An account containing '@' gets the email row and any other account gets the mobile
            // row; either row shows the raw account as its detail and, unlike the rows below,
            // draws a bottom line.
            if (LuDataCenter.getInstance().account.contains("@")){
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_email_cell,true));
            }else{
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_mobile_cell,true));
            }
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_modify_pwd_cell,false));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));

            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_country_cell,false));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_delete_account_cell,false));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
            // The logout row is last and is the only button row, so it is the row where
            // createHolder wires up logoutAction.
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_button,g_logout_cell,false));
            mListAdapter.setDataList(mDataList);
        }
    }

    public void initTitleMap(){
        mTitleMap.put(g_mobile_cell, getString(R.string.mine_userinfo_account_mobile));
        mTitleMap.put(g_email_cell, getString(R.string.mine_userinfo_account_email));
        mTitleMap.put(g_modify_pwd_cell, getString(R.string.mine_userinfo_modify_pwd));
        mTitleMap.put(g_country_cell, getString(R.string.mine_userinfo_country));
        mTitleMap.put(g_delete_account_cell, getString(R.string.delete_account));
        mTitleMap.put(g_logout_cell, getString(R.string.mine_userinfo_logout));
    }

    /**
     * Returns a holder that matches the row's type. General rows get a text holder with the icon
     * hidden, the button row gets a button wired to logoutAction, and separator rows get null,
     * which updateHolder treats as nothing to bind.
     */
    @Override
    public Object createHolder(int position, View oneView) {
        LuSettingItem item = mDataList.get(position);
        if (item.celltype == LuSettingItem.LuSettingItemType_general){
            LuGeneralItemViewHolde holder = new LuGeneralItemViewHolde(m_context,oneView);
            holder.iconImageView.setVisibility(View.GONE);
            return holder;
        }else if (item.celltype == LuSettingItem.LuSettingItemType_button){
            LuCornerButtonItemViewHolde holder = new LuCornerButtonItemViewHolde(oneView);
            holder.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logoutAction();
                }
            });
            return holder;
        }
        return null;
    }

    @Override
    public void updateHolder(int position, Object holder) {
        if (holder == null){
            return;
        }
        LuSettingItem item = mDataList.get(position);
        if (item == null){
            return;
        }
        if (item.celltype == LuSettingItem.LuSettingItemType_general){
            LuGeneralItemViewHolde itemHolder = (LuGeneralItemViewHolde)holder;
            // The detail is cleared first so that only the account and country rows end up with
            // detail text.
            itemHolder.detailTextView.setText("");
            itemHolder.showBottomLine(item.bHasBottomLine);
            itemHolder.titleTextView.setText(mTitleMap.get(item.cellid));
            if (item.cellid.equals(g_mobile_cell) || item.cellid.equals(g_email_cell)){
                itemHolder.detailTextView.setText(LuDataCenter.getInstance().account);
            }
            else if (item.cellid.equals(g_country_cell)){
                itemHolder.detailTextView.setText(LuDataCenter.getInstance().serverRegion());
            }
        }
        else if (item.celltype == LuSettingItem.LuSettingItemType_button){
            LuCornerButtonItemViewHolde itemHolder = (LuCornerButtonItemViewHolde)holder;
            itemHolder.confirmButton.setText(mTitleMap.get(item.cellid));
        }
    }

    private void logoutAction(){
        // Logout happens only after the user confirms; cancel leaves everything unchanged.
        LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), getString(R.string.mine_userinfo_logout_confirm), new LuUtils.LuConfirmDialogInterface() {
            @Override
            public void didClickedOK() {
                LuDataCenter.getInstance().logout();
                // Both TabbarMainActivity flags are static; they are set after the data center
                // logs out and before gotoActivity starts that activity.
                TabbarMainActivity.isNeedCheckLogin = true;
                TabbarMainActivity.isNeedSelectDeviceSegment = true;
                LuUtils.gotoActivity(m_context, TabbarMainActivity.class, null);
            }

            @Override
            public void didClickedCancel() {

            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_root_setting;
    }
}

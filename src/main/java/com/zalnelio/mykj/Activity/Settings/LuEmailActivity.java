/*
 * Shows a device's email notification settings as a list of setting rows, lets the user edit them,
 * and saves or tests them on the device. onCreate finds the device model by the intent's devid and
 * builds the list. The first onResume sends a GET for the email settings, and the reply arrives in
 * didReceiveNotificationForName, which fills emailInfoModel and rebuilds the rows. The listeners
 * set up in createHolder and itemClickedAction write each edit straight into emailInfoModel, and
 * updateHolder paints rows from it, keyed by each row's cell id. Saving sends the model's
 * parameters with a PUT, and saveType, shared by the sender and the response handler, decides
 * whether a successful save is followed by a test-mail request.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuCornerButtonItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuGeneralItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuSwitcherItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuTextEditItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_EmailInfoModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuChoiseItemDialog;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the data center's receiver while shown, since onResume sets it and willReturnBack
 * clears it, and as the list adapter's callback that supplies createHolder and updateHolder.
 */
public class LuEmailActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback, LuDataCenter.LuDataCenterInterface{
    /**
     * Values for saveType, read when the device acknowledges a PUT to /Network/Email.
     */
    static final int zalnelio_EmailSaveType_onlysave                 = 0;   //仅保存数据
    static final int zalnelio_EmailSaveType_save_test                = 1;   //保存数据并测试

    /**
     * Holds the device's email settings: row edits write into it, saveParam() turns it into the
     * request body, and while its emailInfo is null (no reply yet) rows show titles only.
     */
    zalnelio_EmailInfoModel emailInfoModel;

    /**
     * Cell ids key each row, its title in mTitleMap and the switch branches; as final fields set
     * from literals they are constant expressions, which lets them stand as case labels.
     */
    private final String g_enable_cell = "g_enable_cell";
    private final String g_entype_cell = "g_entype_cell";
    private final String g_smtp_port_cell = "g_smtp_port_cell";
    private final String g_smtp_server_cell = "g_smtp_server_cell";
    private final String g_sender_email_cell = "g_sender_email_cell";
    private final String g_sender_pwd_cell = "g_sender_pwd_cell";
    private final String g_receiver_email_1_cell = "g_receiver_email_1_cell";
    private final String g_receiver_email_2_cell = "g_receiver_email_2_cell";
    private final String g_receiver_email_3_cell = "g_receiver_email_3_cell";
    private final String g_email_subject_cell = "g_email_subject_cell";
    private final String g_email_content_cell = "g_email_content_cell";
    private final String g_picture_cell = "g_picture_cell";
    private final String g_send_space_cell = "g_send_space_cell";
    private final String g_send_test_email_cell = "g_send_test_email_cell";

    /**
     * Id shared by every divider row; such rows are built without a bottom line and have no title
     * entry.
     */
    private final String g_general_split_cell = "g_general_split_cell";

    @BindView(R.id.listview)
    ListView mListView;
    private LuSettingAdapter mListAdapter = null;

    /**
     * Rows rebuilt by reloadData; the int passed to createHolder, updateHolder and
     * itemClickedAction is used as an index into this list.
     */
    private List<LuSettingItem> mDataList = new ArrayList<>();
    /**
     * Cell id to localized title, filled by initTitleMap before setupSubviews first calls
     * reloadData.
     */
    private Map<String, String> mTitleMap = new HashMap<>();

    /**
     * Looked up from the intent's devid; its devId addresses every command this screen sends and
     * filters incoming notifications.
     */
    public LuCameraModel mCamModel = null;

    /**
     * Starts as zalnelio_EmailSaveType_onlysave.
     */
    int saveType = 0;

    @Override
    protected int getContentView() {
        // Reuses the root settings layout, which supplies the R.id.listview bound to mListView.
        return R.layout.activity_lu_root_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applayCustomActionBar(getString(R.string.device_setting_email));
        ((LuActionBar) mActionBar).setNormalRightBtnSrc(R.mipmap.setting_save);

        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        // The "devid" extra selects the device whose email settings this screen edits.
        String devid = getIntent().getStringExtra("devid");
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devid);

        // The model starts without device data, so updateHolder returns after drawing titles until
        // the GET reply arrives.
        emailInfoModel = new zalnelio_EmailInfoModel(m_context);

        setupSubviews();
        reloadData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Becomes the data center's receiver, so device replies reach
        // didReceiveNotificationForName while this screen is shown.
        LuDataCenter.getInstance().setInterface(this);

        // Only the first appearance loads from the device; later resumes keep the edited, unsaved
        // model.
        if(mIsFirstAppear){
            mIsFirstAppear = false;

            // The loading dialog stays up until the "EMail" reply closes it.
            mDialog.showLoad(m_context, this, 0, -1, null, true);

            loadDeviceInfo();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Detaches from the data center before leaving, so replies that arrive later no longer reach
     * this screen.
     */
    @Override
    public void willReturnBack() {
        LuDataCenter.getInstance().setInterface(null);

        super.willReturnBack();
    }

    // ======================================================================================================================
    // =====================  UI & action
    // ======================================================================================================================
    public void setupSubviews(){
        super.setupSubviews();

        mListAdapter = new LuSettingAdapter(m_context);
        // The adapter asks this activity, through this interface, to create and fill each row's
        // holder.
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        // Taps pass the list position on; only the entype and send-space rows react to them.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickedAction(position);
            }
        });

        initTitleMap();
        reloadData();
    }

    /**
     * Rebuilds rows from the enable flag: with email on there are 15 rows (13 settings, a divider
     * and the test button), with it off just the switch and a divider; the hiplus OEM adds one
     * leading divider, giving 16 or 3. Switch toggles call this, so turning email on or off grows
     * or shrinks the list.
     */
    public void reloadData(){
        // The list is cleared and refilled in place under its own lock rather than replaced.
        synchronized (mDataList) {
            mDataList.clear();

            if(LuUtils.g_current_oem == LuUtils.g_oem_hiplus){               //多加一层分隔UI
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }

            if(emailInfoModel.enableEmail()){
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_enable_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_entype_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext, g_smtp_port_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext, g_smtp_server_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext, g_sender_email_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext, g_sender_pwd_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext, g_receiver_email_1_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext, g_receiver_email_2_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext, g_receiver_email_3_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext, g_email_subject_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext, g_email_content_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_picture_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_send_space_cell, true));

                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_button, g_send_test_email_cell, true));
            } else {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_enable_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }

            mListAdapter.setDataList(mDataList);
        }
    }

    /**
     * Titles come from string resources; divider rows get none, so mTitleMap.get returns null for
     * them.
     */
    public void initTitleMap(){
        mTitleMap.put(g_enable_cell, getString(R.string.device_setting_email_enable));
        mTitleMap.put(g_entype_cell, getString(R.string.device_setting_email_entype));
        mTitleMap.put(g_smtp_port_cell, getString(R.string.device_setting_email_smtp_port));
        mTitleMap.put(g_smtp_server_cell, getString(R.string.device_setting_email_smtp_server));
        mTitleMap.put(g_sender_email_cell, getString(R.string.device_setting_email_sender_email));
        mTitleMap.put(g_sender_pwd_cell, getString(R.string.device_setting_email_sender_pwd));
        mTitleMap.put(g_receiver_email_1_cell, getString(R.string.device_setting_email_receiver1));
        mTitleMap.put(g_receiver_email_2_cell, getString(R.string.device_setting_email_receiver2));
        mTitleMap.put(g_receiver_email_3_cell, getString(R.string.device_setting_email_receiver3));
        mTitleMap.put(g_email_subject_cell, getString(R.string.device_setting_email_subject));
        mTitleMap.put(g_email_content_cell, getString(R.string.device_setting_email_content));
        mTitleMap.put(g_picture_cell, getString(R.string.device_setting_email_picture));
        mTitleMap.put(g_send_space_cell, getString(R.string.device_setting_email_send_space));
        mTitleMap.put(g_send_test_email_cell, getString(R.string.device_setting_email_test));
    }

    // ======================================================================================================================
    // =====================  Dev operation
    // ======================================================================================================================
    public void loadDeviceInfo(){
        // Asks the device for its email settings; the answer comes back later as an "EMail"
        // notification.
        DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /Network/Email", "");
    }

    // ======================================================================================================================
    // =====================  Extends
    // ======================================================================================================================
    //设备接受通知
    @Override
    public void didReceiveNotificationForName(String name, String devID, JSONObject capacity) {
        // Drops notifications for other devices. An "EMail" notification loads the settings, and a
        // "ResponseStatus" reply reports the outcome of a request, where a status of "0" counts as
        // success.
        if(!devID.equals(mCamModel.devId)){
            return;
        }
        LuLog.d(TAG, "name: " + name + " capacity: " + capacity);

        if(name.equals("EMail")){
            try {
                // Both the "xml" string and the "capacity" object go to the model; if either is
                // missing, setEmailInfo is skipped, yet the dialog below still closes and rows are
                // rebuilt from the earlier state.
                emailInfoModel.setEmailInfo(capacity.getString("xml"),  capacity.getJSONObject("capacity"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mDialog.close();
            reloadData();
        }

        if(name.equals("ResponseStatus")){
            try {
                JSONObject caObj   = capacity.getJSONObject("capacity");
                String requestUrl  = caObj.getString("requestURL");
                String statusCode  = caObj.getString("statusCode");

                // Replies are routed by request prefix; a save to /Network/Email can chain into a
                // test request, and the loading dialog stays open across both.
                if(requestUrl.startsWith("/Network/Email")){
                    if(statusCode.equals("0")){
                        try {
                            // Once the device accepts the save, emailInfoCopy becomes an object
                            // parsed from emailInfo's text, so later edits to emailInfo do not
                            // reach it; a parse failure keeps the old copy.
                            emailInfoModel.emailInfoCopy = new JSONObject(emailInfoModel.emailInfo.toString());
                        } catch (Exception ignored) {}

                        if(saveType == zalnelio_EmailSaveType_save_test){                            //保存后测试
                            DevicesManage.getInstance().cmd902(mCamModel.devId, "PUT /System/SendTestEmail", "");
                        } else {                                                                    //仅保存
                            mDialog.close();
                            showMessage(m_context, R.string.global_save_succeed);
                        }
                    } else {
                        mDialog.close();
                        showMessage(m_context, R.string.global_save_failed);
                    }
                } else if(requestUrl.startsWith("/System/SendTestEmail")){
                    if(statusCode.equals("0")){
                        mDialog.close();
                        showMessage(m_context, R.string.device_setting_email_test_succeed);
                    } else {
                        mDialog.close();
                        showMessage(m_context, R.string.device_setting_email_test_failed);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // ======================================================================================================================
    // =====================  Extends
    // ======================================================================================================================
    @Override
    public Object createHolder(int cellType, View view) {
        // Makes a holder for the row at this position and wires its listeners. The switch and text
        // listeners look the row up from view tags that updateHolder sets, not from this position,
        // because a holder can be reused for another row. Divider rows get null.
        LuSettingItem item = mDataList.get(cellType);

        if(item.celltype == LuSettingItem.LuSettingItemType_general){
            LuGeneralItemViewHolde holder = new LuGeneralItemViewHolde(m_context, view);
            return holder;
        } else if(item.celltype == LuSettingItem.LuSettingItemType_switch){
            LuSwitcherItemViewHolde holder = new LuSwitcherItemViewHolde(m_context, view);
            holder.switcherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String cellid = (String) v.getTag();
                    // The new value is the inverse of what the switch shows; for example, tapping
                    // an off enable switch calls setEnableEmail(true), and the reload then expands
                    // the list to the full set of rows.
                    boolean btnOn = !holder.getOn();
                    switch (cellid){
                        case g_enable_cell: {
                            emailInfoModel.setEnableEmail(btnOn);
                            break;
                        }
                        case g_picture_cell: {
                            emailInfoModel.setEnablePicture(btnOn);
                            break;
                        }
                    }

                    reloadData();
                }
            });
            return holder;
        } else if(item.celltype == LuSettingItem.LuSettingItemType_righttext){
            LuTextEditItemViewHolde holde = new LuTextEditItemViewHolde(view);
            // The row is read from the edit box tag set in updateHolder, so a reused holder writes
            // to the field of whatever row it shows now.
            holde.editTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    LuSettingItem item = (LuSettingItem) holde.editTextView.getTag();
                    // A null tag means no row is bound yet or updateHolder is clearing the
                    // password box on purpose, so the change is ignored.
                    if(item == null) return;
                    //密码不写入日志
                    LuLog.d(TAG, ".................." + (item.cellid.equals(g_sender_pwd_cell) ? "******" : s.toString()));

                    // Edits typed before the device data arrives are not stored.
                    if(emailInfoModel.emailInfo == null) return;

                    String textStr = s.toString();
                    // Only the text rows named here write back; any other cell id is ignored.
                    if(item.cellid.equals(g_smtp_port_cell)){
                        emailInfoModel.setSmtpPort(textStr);
                    } else if(item.cellid.equals(g_smtp_server_cell)){
                        emailInfoModel.setSmtpServer(textStr);
                    } else if(item.cellid.equals(g_sender_email_cell)){
                        emailInfoModel.setSendUser(textStr);
                    } else if(item.cellid.equals(g_sender_pwd_cell)){
                        emailInfoModel.setSendPwd(textStr);
                    } else if(item.cellid.equals(g_receiver_email_1_cell)){
                        emailInfoModel.setReceiver1(textStr);
                    } else if(item.cellid.equals(g_receiver_email_2_cell)){
                        emailInfoModel.setReceiver2(textStr);
                    } else if(item.cellid.equals(g_receiver_email_3_cell)){
                        emailInfoModel.setReceiver3(textStr);
                    } else if(item.cellid.equals(g_email_subject_cell)){
                        emailInfoModel.setSubject(textStr);
                    } else if(item.cellid.equals(g_email_content_cell)){
                        emailInfoModel.setContent(textStr);
                    }
                }
            });
            return holde;
        } else if(item.celltype == LuSettingItem.LuSettingItemType_button){
            LuCornerButtonItemViewHolde holde = new LuCornerButtonItemViewHolde(view);
            holde.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendTestEmailAction();
                }
            });
            return holde;
        }
        return null;
    }

    @Override
    public void updateHolder(int cellType, Object holder) {
        // Fills a holder from the row at this position and from emailInfoModel; titles and bottom
        // lines are set first, so rows still show them when emailInfo is null and the method
        // returns early.
        if(holder == null){return;}
        LuSettingItem item = mDataList.get(cellType);
        if(item == null){return;}

        if(item.celltype == LuSettingItem.LuSettingItemType_general){
            LuGeneralItemViewHolde _holder = (LuGeneralItemViewHolde)holder;
            // Cleared first so a reused holder never keeps the previous row's detail text.
            _holder.detailTextView.setText("");
            _holder.showBottomLine(item.bHasBottomLine);
            _holder.titleTextView.setText(mTitleMap.get(item.cellid));

            if(emailInfoModel.emailInfo == null) return;

            switch (item.cellid){
                case g_entype_cell: {
                    // entype() is an index into entypeArr; for example, an index of 1 shows the
                    // list's second label.
                    _holder.detailTextView.setText(emailInfoModel.entypeArr.get(emailInfoModel.entype()));
                    break;
                }
                case g_send_space_cell: {
                    _holder.detailTextView.setText(emailInfoModel.sendSpaceArr.get(emailInfoModel.sendSpace()));
                    break;
                }
            }
        } else if(item.celltype == LuSettingItem.LuSettingItemType_switch){
            LuSwitcherItemViewHolde _holder = (LuSwitcherItemViewHolde)holder;
            _holder.titleTextView.setText(mTitleMap.get(item.cellid));
            _holder.showBottomLine(item.bHasBottomLine);
            // The switch's click listener reads this cell id to choose which flag to toggle.
            _holder.switcherButton.setTag(item.cellid);

            if(emailInfoModel.emailInfo == null) return;

            switch (item.cellid){
                case g_enable_cell: {
                    _holder.setOn(emailInfoModel.enableEmail());
                    break;
                }
                case g_picture_cell: {
                    _holder.setOn(emailInfoModel.enablePicture());
                    break;
                }
            }

        } else if(item.celltype == LuSettingItem.LuSettingItemType_righttext){
            LuTextEditItemViewHolde _holder = (LuTextEditItemViewHolde)holder;
            _holder.showBottomLine(item.bHasBottomLine);
            _holder.titleTextView.setText(mTitleMap.get(item.cellid));
            // Reset so a holder reused from the password row drops its "******" hint.
            _holder.editTextView.setHint(null);
            // The text watcher from createHolder reads this tag, so it is set before setText below.
            _holder.editTextView.setTag(item);

            if(emailInfoModel.emailInfo == null) return;

            if(item.cellid.equals(g_smtp_port_cell)){
                _holder.editTextView.setText(emailInfoModel.smtpPort());
            } else if(item.cellid.equals(g_smtp_server_cell)){
                _holder.editTextView.setText(emailInfoModel.smtpServer());
            } else if(item.cellid.equals(g_sender_email_cell)){
                _holder.editTextView.setText(emailInfoModel.sendUser());
            } else if(item.cellid.equals(g_sender_pwd_cell)){
                // The tag is dropped around setText("") so the watcher ignores this clearing and
                // the stored password is kept; the box starts empty and only typed text replaces
                // the password.
                _holder.editTextView.setTag(null);
                _holder.editTextView.setText("");
                _holder.editTextView.setTag(item);
                _holder.editTextView.setHint("******");                 //简化处理，用户不能改变内容仅输入内容，其他值为空
            } else if(item.cellid.equals(g_receiver_email_1_cell)){
                _holder.editTextView.setText(emailInfoModel.receiver1());
            } else if(item.cellid.equals(g_receiver_email_2_cell)){
                _holder.editTextView.setText(emailInfoModel.receiver2());
            } else if(item.cellid.equals(g_receiver_email_3_cell)){
                _holder.editTextView.setText(emailInfoModel.receiver3());
            } else if(item.cellid.equals(g_email_subject_cell)){
                _holder.editTextView.setText(emailInfoModel.subject());
            } else if(item.cellid.equals(g_email_content_cell)){
                _holder.editTextView.setText(emailInfoModel.content());
            }

        } else if(item.celltype == LuSettingItem.LuSettingItemType_button){
            LuCornerButtonItemViewHolde _holder = (LuCornerButtonItemViewHolde)holder;
            _holder.confirmButton.setText(mTitleMap.get(item.cellid));
        }
    }

    /**
     * Opens a chooser for the entype or send-space row with the current label preselected. The
     * chosen index is stored in the model, and notifyDataSetChanged repaints the rows without
     * rebuilding them. Any other row does nothing here.
     */
    public void itemClickedAction(int cellType){
        LuSettingItem item = mDataList.get(cellType);
        if(item == null){return;}

        switch (item.cellid){
            case g_send_space_cell: {
                List<String> dataArr = emailInfoModel.sendSpaceArr;
                // The label at the model's current index marks the current choice in the dialog;
                // for example, a sendSpace() of 2 preselects the third entry.
                String defItem = emailInfoModel.sendSpaceArr.get(emailInfoModel.sendSpace());
                LuChoiseItemDialog dialog = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), dataArr, defItem).create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int cellType, int selectIndex) {
                        emailInfoModel.setSendSpace(selectIndex);
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
                break;
            }
            case g_entype_cell: {
                List<String> dataArr = emailInfoModel.entypeArr;
                String defItem = emailInfoModel.entypeArr.get(emailInfoModel.entype());
                LuChoiseItemDialog dialog = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), dataArr, defItem).create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int cellType, int selectIndex) {
                        emailInfoModel.setEntype(selectIndex);
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
                break;
            }
        }
    }

    /**
     * Saves the edits without a test. saveType is reset here because a save-and-test leaves it at
     * the test value, which would otherwise make this save send a test mail too.
     */
    public void willEnterEditMode(boolean editMode) {
        hideKeyboard();

        //保存数据
        saveType = zalnelio_EmailSaveType_onlysave;

        mDialog.showLoad(m_context, null, 0, -1, null);
        // The command is a request line, a blank line (CRLF CRLF) and then the body from
        // saveParam().
        String paramsStr = "PUT /Network/Email\r\n\r\n" + emailInfoModel.saveParam();
        DevicesManage.getInstance().cmd902(mCamModel.devId, paramsStr, "");
    }

    /**
     * Sends a test mail, saving first when the model reports unsaved changes. After the user
     * confirms, the save goes out with saveType set to test, and the ResponseStatus handler sends
     * the test only if that save succeeds. Cancelling sends nothing.
     */
    private void sendTestEmailAction(){
        boolean hasChaned = false;
        try {
            hasChaned = emailInfoModel.hasChanged();
        } catch (JSONException e) {
            // If hasChanged throws, hasChaned stays false and the test request goes out without a
            // save first.
            e.printStackTrace();
        }

        if(hasChaned){
            LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), getString(R.string.device_setting_ftp_test_needsave), new LuUtils.LuConfirmDialogInterface() {
                @Override
                public void didClickedOK() {
                    //要测试，则将保存并测试标志位置成1。保存完通知后检查saveType,如果是1则进行测试
                    saveType = zalnelio_EmailSaveType_save_test;

                    //保存数据
                    mDialog.showLoad(m_context, null, 0, -1, null);
                    String paramsStr = "PUT /Network/Email\r\n\r\n" + emailInfoModel.saveParam();
                    DevicesManage.getInstance().cmd902(mCamModel.devId, paramsStr, "");
                }

                @Override
                public void didClickedCancel() {

                }
            });
        } else {
            // Nothing to save, so the test request goes out directly, and its ResponseStatus reply
            // closes this dialog.
            mDialog.showLoad(m_context, null, 0, -1, null);
            DevicesManage.getInstance().cmd902(mCamModel.devId, "PUT /System/SendTestEmail", "");
        }
    }

    /**
     * Leaving through willReturnBack also detaches this screen from the data center.
     */
    public void onLuDialogManuleCancel(int cellType) {
        willReturnBack();
    }
}

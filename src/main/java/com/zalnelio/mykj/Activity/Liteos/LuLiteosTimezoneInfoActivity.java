/*
 * Shows a three-row settings list (time zone, daylight-saving shift, save button) and edits the
 * base activity's devInfoModel through it. The zone choices come from the bundled timezone.json
 * asset. didLoadDeviceInfo turns the model's timeDst minutes and timeZone seconds into list
 * indices. Each choice dialog writes the picked value back into devInfoModel and refreshes the
 * rows. The save button sends devInfoModel.saveParam() as command 0x0202 and reports the outcome
 * through mSetCallback.
 */
package com.zalnelio.mykj.Activity.Liteos;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.zalnelio.mykj.Adapter.ListViewItems.LuCornerButtonItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuGeneralItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuChoiseItemDialog;
import com.linkwil.easycamsdk.EasyCamApi;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuLiteosTimezoneInfoActivity extends LuLiteosSettingBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback {
    /**
     * Cell ids act both as keys into mTitleMap and as the tags that updateHolder and
     * itemClickedAction compare against to tell rows apart.
     */
    final static String   g_dst_cell     = "g_dst_cell";
    final static String   g_timezone_cell   = "g_timezone_cell";
    private final String  g_save_btn_cell      = "g_save_btn_cell";

    @BindView(R.id.listview)                ListView mListView = null;

    private LuSettingAdapter mListAdapter = null;
    private List<LuSettingItem>      mDataList = new ArrayList<LuSettingItem>();
    private Map<String, String>      mTitleMap = new HashMap<String, String>();

    /**
     * Index into dstArr: 0 stands for +60 minutes, 1 for 0 and 2 for -60, matching the mappings in
     * didLoadDeviceInfo and the DST dialog callback.
     */
    int dstIndex = 0;
    /**
     * Index into timezoneArr and into the zone dialog's label list; it keeps its previous value (0
     * at start) when no entry matches the device.
     */
    int timezoneIndex = 0;
    /**
     * Order is significant, because positions here are translated to and from minute values
     * elsewhere in this class.
     */
    List<String> dstArr = Arrays.asList("+1H","+0H","-1H");
    /**
     * Each element is read for an "offset" in hours, which may be fractional, plus "en" and "ch"
     * display labels.
     */
    public JSONArray  timezoneArr = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applayCustomActionBar(getString(R.string.device_setting_time));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        // Any failure opening or parsing the asset leaves an empty array rather than null, so the
        // later loops over timezoneArr simply run zero times.
        AssetManager am = getAssets();
        try {
            String timezone_str = LuUtils.getStringFromInputStream(am.open("timezone.json"));
            timezoneArr = new JSONArray(timezone_str);
        } catch (Exception e) {
            timezoneArr = new JSONArray();
        }

        setupSubviews();
    }

    @Override
    public void onDestroy() {
        // Unregisters the save callback in case a save is still pending, so its result is not
        // delivered to a destroyed activity.
        EasyCamApi.getInstance().removeCommandResultCallback(mSetCallback);
        super.onDestroy();
    }


    @Override
    protected int getContentView() {
        return R.layout.activity_lu_root_setting;
    }


    @Override
    public void setupSubviews() {
        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickedAction(position);
            }
        });

        // Titles must be in mTitleMap before rows are rendered through updateHolder, which reads
        // them.
        initTitleMap();
        reloadData();
    }

    private void initTitleMap() {
        mTitleMap.put(g_timezone_cell,     getString(R.string.device_setting_time_timezone));
        mTitleMap.put(g_dst_cell,     getString(R.string.device_setting_time_dst));
        mTitleMap.put(g_save_btn_cell,     getString(R.string.global_save));
    }

    private void reloadData() {
        mDataList.clear();

        // Rows are fixed in this order; list positions handed to createHolder, updateHolder and
        // itemClickedAction index straight into mDataList.
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_corner_general, g_timezone_cell, false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_corner_general, g_dst_cell, false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_button, g_save_btn_cell, true));

        mListAdapter.setDataList(mDataList);
    }

    @Override
    public void didLoadDeviceInfo() {
        // timeDst is in minutes: 60 selects "+1H", -60 selects "-1H", and any other value, 0
        // included, falls back to "+0H".
        if (devInfoModel.timeDst == 60) {
            dstIndex = 0;
        } else if (devInfoModel.timeDst == -60) {
            dstIndex = 2;
        } else {
            dstIndex = 1;
        }

        boolean exist = false;
        for (int i = 0; i < timezoneArr.length(); i++) {
            try {
                // Hours are converted to seconds to compare with timeZone, e.g. offset 5.5 becomes
                // 19800.
                int zoneSec = (int)(timezoneArr.getJSONObject(i).getDouble("offset") * 3600);
                if (zoneSec == devInfoModel.timeZone) {
                    exist = true;
                    timezoneIndex = i;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // no exact match: retry comparing whole-hour offsets only
        if (!exist) {
            for (int i = 0; i < timezoneArr.length(); i++) {
                try {
                    // getInt truncates, so offset 5.5 becomes 5 and 18000 seconds; a device value
                    // of 18000 then matches the first such entry if no exact 5-hour entry came
                    // earlier.
                    int zoneSec = timezoneArr.getJSONObject(i).getInt("offset") * 3600;
                    if (zoneSec == devInfoModel.timeZone) {
                        timezoneIndex = i;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Redraws the rows so their detail texts show the indices just derived.
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public Object createHolder(int position, View convertView) {
        LuSettingItem item = mDataList.get(position);
        // A holder is chosen by cell type; only the button holder gets the save action, and other
        // types get null, which updateHolder ignores.
        if (item.celltype == LuSettingItem.LuSettingItemType_corner_general) {
            return new LuGeneralItemViewHolde(m_context, convertView);
        } else if (item.celltype == LuSettingItem.LuSettingItemType_button) {
            LuCornerButtonItemViewHolde holde = new LuCornerButtonItemViewHolde(convertView);
            holde.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveBtnAction();
                }
            });
            return holde;
        } else {
            return null;
        }
    }

    @Override
    public void updateHolder(int position, Object holder) {
        if (holder == null) {
            return;
        }

        LuSettingItem item = mDataList.get(position);
        if (item == null) {
            return;
        }

        if (item.celltype == LuSettingItem.LuSettingItemType_corner_general) {
            LuGeneralItemViewHolde generalHolde = (LuGeneralItemViewHolde) holder;

            generalHolde.titleTextView.setText(mTitleMap.get(item.cellid));
            // Cleared first so that a general row that is neither the zone nor the DST cell shows
            // no leftover detail text.
            generalHolde.detailTextView.setText("");

            if (item.cellid.equals(g_timezone_cell)) {
                // Shows the device's raw timeZone seconds formatted as GMT, not the label of the
                // selected table entry.
                generalHolde.detailTextView.setText(timezoneStr());
            }  else if (item.cellid.equals(g_dst_cell)) {
                generalHolde.detailTextView.setText(dstArr.get(dstIndex));
            }
        } else if (item.celltype == LuSettingItem.LuSettingItemType_button) {
            LuCornerButtonItemViewHolde buttonHolde = (LuCornerButtonItemViewHolde) holder;

            buttonHolde.confirmButton.setText(mTitleMap.get(item.cellid));
        }
    }

    public void itemClickedAction(int position){
        LuSettingItem item = mDataList.get(position);
        if (item == null) {
            return;
        }

        if (item.cellid.equals(g_dst_cell)) {
            // The current index supplies the preselected item in the dialog.
            int _dstIndex = dstIndex;
            LuChoiseItemDialog dialog = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), dstArr, dstArr.get(_dstIndex)).create();
            dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                @Override
                public void didSelectItem(int tag, int index) {
                    dstIndex = index;

                    // Inverse of the mapping in didLoadDeviceInfo; the change stays local to
                    // devInfoModel until Save is pressed.
                    if (dstIndex == 0) {
                        devInfoModel.timeDst = 60;
                    } else if (dstIndex == 1) {
                        devInfoModel.timeDst = 0;
                    } else if (dstIndex == 2) {
                        devInfoModel.timeDst = -60;
                    }

                    mListAdapter.notifyDataSetChanged();
                }
            });

            dialog.show();
        }  else if (item.cellid.equals(g_timezone_cell)) {
            int _timezoneIndex = timezoneIndex;
            List<String> items = new ArrayList<String>();
            String lans = Locale.getDefault().getLanguage();
            for (int i = 0; i < timezoneArr.length(); i++) {
                try {
                    JSONObject obj = timezoneArr.getJSONObject(i);
                    // Builds labels such as offset -3.5: -12600 seconds, hour 3, minute 30, giving
                    // "-03:30" plus the label. A zero offset gets a space instead of a sign, and
                    // Locale.ENGLISH keeps the digits ASCII.
                    int zonesec = (int)(obj.getDouble("offset") * 3600);
                    int zonehor = Math.abs(zonesec) / 3600;
                    int zoneMin = (Math.abs(zonesec) % 3600) / 60;
                    // A Chinese device language picks the "ch" label; any other language uses
                    // "en".
                    if (lans.equals("zh")) {
                        items.add(String.format(Locale.ENGLISH, "%c%02d:%02d%s", zonesec > 0 ? '+' : (zonesec < 0 ? '-' : ' '), zonehor, zoneMin, obj.getString("ch")));
                    } else {
                        items.add(String.format(Locale.ENGLISH, "%c%02d:%02d%s", zonesec > 0 ? '+' : (zonesec < 0 ? '-' : ' '), zonehor, zoneMin, obj.getString("en")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            LuChoiseItemDialog dialog = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), items, items.get(_timezoneIndex)).create();
            dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                @Override
                public void didSelectItem(int tag, int index) {
                    try {
                        // The dialog index is used as a position in timezoneArr, and the offset is
                        // stored in seconds, e.g. 8 becomes 28800.
                        JSONObject obj = timezoneArr.getJSONObject(index);
                        devInfoModel.timeZone = (int)(obj.getDouble("offset") * 3600);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    timezoneIndex = index;
                    mListAdapter.notifyDataSetChanged();
                }
            });

            dialog.show();
        }
    }

    /**
     * Formats timeZone seconds, e.g. 19800 gives "GMT +05:30", -3600 gives "GMT -01:00" and 0
     * gives "GMT  00:00".
     */
    String timezoneStr(){
        int zoneSec = devInfoModel.timeZone;
        int hour = Math.abs(zoneSec) / 3600;
        int min = (Math.abs(zoneSec) % 3600) / 60;

        String s = "GMT ";
        if (zoneSec > 0) {
            s += "+";
        } else if (zoneSec < 0) {
            s += "-";
        } else {
            s += " ";
        }
        s += String.format(Locale.ENGLISH, "%02d:%02d", hour, min);
        return s;
    }

    void saveBtnAction() {
        // The loading dialog stays up until mSetCallback closes it.
        mDialog.showLoad(m_context, null, 0, -1L, null);
        // The callback is registered before the command is sent, so the 0x0202 result cannot
        // arrive unobserved.
        EasyCamApi.getInstance().addCommandResultCallback(mSetCallback, 0x0202);
        if (mCamModel.encrypt != null) {
            // The camera's secret string is set only when mCamModel.encrypt is non-null, and
            // always before sending.
            EasyCamApi.getInstance().SetSecretString(mCamModel.encrypt);
        }
        String param = devInfoModel.saveParam();
        EasyCamApi.getInstance().sendCommand(loginHandler, param, param.length(), 0x0202);
    }


    EasyCamApi.CommandResultCallback mSetCallback = new EasyCamApi.CommandResultCallback() {

        @Override
        public void onCommandResult(int handle, final int etype, final String data, int totalLen) {
            // The callback removes itself first, so each save handles exactly one result.
            EasyCamApi.getInstance().removeCommandResultCallback(mSetCallback);
            LuLog.d(TAG, "mCmdCallback, handle = " + handle + "errCode = " + etype + " data = " + data + " seq = " + totalLen);

            // A negative etype counts as failure. Both branches post their dialog and toast work
            // with runOnUiThread because they touch the UI.
            if (etype < 0) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        mDialog.close();
                        showMessage(m_context, R.string.global_save_failed);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        mDialog.close();
                        showMessage(m_context, R.string.global_save_succeed);
                    }
                });
            }
        }
    };
}

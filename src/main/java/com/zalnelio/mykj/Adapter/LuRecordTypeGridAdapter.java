/*
 * Backs a 24-row by 8-column weekly schedule grid: each row is an hour, column 0 is the hour
 * label, and columns 1 to 7 are the days of the week. init stores the model that matches the
 * schedule type and builds the cells. getView then asks that model's recTypeForWeek(week, hour)
 * for a type code and has the holder paint a background color per code. init must precede display,
 * because getView dereferences whichever model scheduleType selects.
 */
package com.zalnelio.mykj.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.DataCenter.Setting.zalnelio_AlarmInfoModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PeopleDetectInfoModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PolygonDetectPlanModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_RecordInfoModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_SleepControlModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.zalnelio_RecordScheduleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LuRecordTypeGridAdapter extends BaseAdapter {

    private static final String TAG = "LuGridAdapter";
    public Context m_context = null;
    private List<Map<String, Integer>> mList = new ArrayList<>();
    private LayoutInflater mInflater = null;
    /**
     * Only the field matching the type passed to init is assigned. The others keep whatever an
     * earlier init call stored.
     */
    zalnelio_AlarmInfoModel alarmInfoModel = null;
    zalnelio_RecordInfoModel recordInfoModel;
    zalnelio_SleepControlModel sleepControlModel;
    zalnelio_PeopleDetectInfoModel humanInfoModel;
    zalnelio_PolygonDetectPlanModel polygonPlanModel;
    /**
     * Chooses which model getView queries.
     */
    int scheduleType;

    public LuRecordTypeGridAdapter(Context context) {
        m_context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * scheduleType decides what model is cast to: 0 record, 1 alarm, 2 people detect, 4 sleep control, 5
     * polygon plan. A model of another type throws ClassCastException. Other values store no
     * model, and getView then uses recordInfoModel.
     */
    public void init(Object model, int scheduleType) {
        if (scheduleType == zalnelio_RecordScheduleView.LuRcordScheduleViewType_Alarm){
            this.alarmInfoModel = (zalnelio_AlarmInfoModel)model;
        }else if (scheduleType == zalnelio_RecordScheduleView.LuRcordScheduleViewType_Human){
            this.humanInfoModel = (zalnelio_PeopleDetectInfoModel)model;
        }else if (scheduleType == zalnelio_RecordScheduleView.LuRcordScheduleViewType_Sleep){
            this.sleepControlModel = (zalnelio_SleepControlModel)model;
        }else if (scheduleType == zalnelio_RecordScheduleView.LuRcordScheduleViewType_Record){
            this.recordInfoModel = (zalnelio_RecordInfoModel)model;
        }else if (scheduleType == zalnelio_RecordScheduleView.LuRcordScheduleViewType_Polygon){
            this.polygonPlanModel = (zalnelio_PolygonDetectPlanModel)model;
        }

        this.scheduleType = scheduleType;
        mList.clear();
        // Builds 192 cells in row-major order, so position = row * 8 + col; for example, position
        // 17 is row 2, column 1, which is hour 2, week index 0.
        for (int row = 0; row < 24; row++) {
            for (int column = 0; column < 8; column++) {
                Map<String, Integer> map = new HashMap<>();
                map.put("row", row);
                map.put("colum", column);
                mList.add(map);
            }
        }
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < mList.size()) {
            return mList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RecTypeGirdItemHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_rectype_gird_item, parent, false);
            holder = new RecTypeGirdItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RecTypeGirdItemHolder) convertView.getTag();
        }
        Map<String, Integer> map = mList.get(position);
        int colum = map.get("colum");
        // Label column. For example, row 7 becomes "07:00", and Locale.ENGLISH keeps the digits
        // ASCII whatever the device locale.
        if(colum == 0) {
            int hour = map.get("row");
            String timeStr = String.format(Locale.ENGLISH, "%02d:00", hour);
            holder.setTitle(convertView, m_context, timeStr, 0, true, false);

        } else {
            // Columns 1 to 7 map to week indexes 0 to 6.
            int week = colum - 1;
            int hour = map.get("row");
            if(zalnelio_RecordScheduleView.LuRcordScheduleViewType_Alarm == scheduleType) {
                int type = alarmInfoModel.recTypeForWeek(week, hour);
                holder.setTitle(convertView, m_context, "", type, false, false);
            }else if (zalnelio_RecordScheduleView.LuRcordScheduleViewType_Human == scheduleType){
                int type = humanInfoModel.recTypeForWeek(week, hour);
                holder.setTitle(convertView, m_context, "", type, false, false);
            }else if (zalnelio_RecordScheduleView.LuRcordScheduleViewType_Sleep == scheduleType){
                int type = sleepControlModel.recTypeForWeek(week, hour);
                holder.setTitle(convertView, m_context, "", type, false, false);
            }else if (zalnelio_RecordScheduleView.LuRcordScheduleViewType_Polygon == scheduleType){
                int type = polygonPlanModel.recTypeForWeek(week, hour);
                holder.setTitle(convertView, m_context, "", type, false, false);
            }else {
                int type = recordInfoModel.recTypeForWeek(week, hour);
                holder.setTitle(convertView, m_context, "", type, false, false);
            }
        }
        return convertView;
    }

    private void itemClickedAction(String identifier, boolean isSelected) {
    }

    /**
     * Keeps the cell's TextView so recycled views skip findViewById.
     */
    public static class RecTypeGirdItemHolder {
        public TextView mTitleTextview;

        public RecTypeGirdItemHolder(View view) {
            mTitleTextview = view.findViewById(R.id.title_textview);
        }

        /**
         * A title cell gets a white background and the general text color. Any other cell is
         * colored by type unless thisMonth is true, and getView always passes false.
         */
        public void setTitle(View view, Context context, String title, int type, boolean isTitle, boolean thisMonth) {
            // Day cells receive an empty string, which clears any hour label left on a recycled
            // view.
            mTitleTextview.setText(title);
            if(isTitle) {
                mTitleTextview.setTextColor(ContextCompat.getColor(context, R.color.generalTextColor));
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
            }

            if(!isTitle && !thisMonth)
            {
                // 按錄像類型設置背景色
                switch (type) {
                    case 0:
                        view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
                        break;
                    case 1:
                        view.setBackgroundColor(ContextCompat.getColor(context, R.color.timer_record_color));
                        break;
                    case 2:
                        view.setBackgroundColor(ContextCompat.getColor(context, R.color.motion_record_color));
                        break;
                    case 3:
                        view.setBackgroundColor(ContextCompat.getColor(context, R.color.alarm_record_color));
                        break;
                    case 4:
                        view.setBackgroundColor(ContextCompat.getColor(context, R.color.human_record_color));
                        break;
                }
            }
        }

    }
}

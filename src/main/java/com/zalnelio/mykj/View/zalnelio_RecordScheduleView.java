/*
 * Shows an editable week-by-hour schedule grid for one of several camera settings models and turns
 * taps into edits of that model. A caller picks the model and its kind with init, which stores the
 * model in the matching field, shows or hides the row of record-type buttons, and hands the model
 * to the grid adapter. Grid taps go to itemClickedAction, and weekday and "all" taps go to
 * weekBtnAction. Both dispatch on scheduleType, edit the model, then redraw the grid. For the
 * record schedule the value written is recType, picked with the record-type buttons through
 * setRecType, while the alarm, human, sleep and polygon kinds toggle cells between 1 and 0.
 */
package com.zalnelio.mykj.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelio.mykj.Adapter.LuRecordTypeGridAdapter;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_AlarmInfoModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PeopleDetectInfoModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PolygonDetectPlanModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_RecordInfoModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_SleepControlModel;
import com.zalnelio.mykj.R;

import java.util.Map;

//布防周， 时间段
public class zalnelio_RecordScheduleView extends LuBasicView implements View.OnClickListener {
    private Context m_context = null;
    /**
     * Schedule kinds passed as scheduleType to init. They decide which model field the grid and weekday
     * buttons edit.
     */
    public static final int LuRcordScheduleViewType_Record = 0;
    public static final int LuRcordScheduleViewType_Alarm = 1;
    public static final int LuRcordScheduleViewType_Human = 2;
    public static final int LuRcordScheduleViewType_Face = 3;
    public static final int LuRcordScheduleViewType_Sleep = 4;
    public static final int LuRcordScheduleViewType_Polygon = 5;

    /**
     * Both start at 0: scheduleType is the record schedule and recType matches the close button's tag.
     */
    int scheduleType, recType = 0;

    /**
     * init assigns only the field that matches scheduleType and never clears the others, so the
     * click handlers choose a model by scheduleType, not by which field is non-null.
     */
    zalnelio_AlarmInfoModel alarmInfoModel;
    zalnelio_PeopleDetectInfoModel humanInfoModel;
    zalnelio_RecordInfoModel recordInfoModel;
    zalnelio_SleepControlModel sleepControlModel;
    zalnelio_PolygonDetectPlanModel polygonPlanModel;

    //UI相关
    LuLinearLayoutButton timerBtn;
    LuLinearLayoutButton alarmBtn;
    LuLinearLayoutButton motionBtn;
    LuLinearLayoutButton humanBtn;
    LuLinearLayoutButton closeBtn;
    TextView allTextview;
    TextView mondayTextview;
    TextView tuesdayTextview;
    TextView wendsdayTextview;
    TextView thursdayTextview;
    TextView fridayTextview;
    TextView saturdayTextview;
    TextView sundayTextview;
    GridView mGirdView;
    /**
     * Supplies each grid item as a map with "row" and "colum" keys, which itemClickedAction reads.
     */
    LuRecordTypeGridAdapter mGridAdp;

    /**
     * Holds the record-type buttons. init shows it only for the record schedule and hides it for
     * the alarm, human, sleep and polygon kinds.
     */
    LinearLayout recTypeLayout;
    LinearLayout weekdayLayout;

    /**
     * Set only by the record branch of init, which reads it to decide whether the human-detection
     * button is shown.
     */
    LuCameraModel mCamModel;

    public zalnelio_RecordScheduleView(Context context) {
        super(context);
        Init(context);
    }

    public zalnelio_RecordScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public zalnelio_RecordScheduleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    /**
     * Inflates the layout, tags every button, and wires the grid, so init can then push a model
     * into these views.
     */
    private void Init(Context context) {
        this.m_context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns the root passed in, so mView is this view
        // itself.
        View mView = inflater.inflate(R.layout.view_record_schedule, this, true);

        recTypeLayout = mView.findViewById(R.id.rectype_layout);
        timerBtn = mView.findViewById(R.id.timer_btn);
        // Record-type tags go to setRecType and become recType: timer 1, motion 2, alarm 3, human
        // 4, close 0.
        timerBtn.setTag(1);
        timerBtn.setOnClickListener(this);

        alarmBtn = mView.findViewById(R.id.alarm_btn);
        alarmBtn.setTag(3);
        alarmBtn.setOnClickListener(this);

        motionBtn = mView.findViewById(R.id.motion_btn);
        motionBtn.setTag(2);
        motionBtn.setOnClickListener(this);

        humanBtn = mView.findViewById(R.id.human_btn);
        humanBtn.setTag(4);
        humanBtn.setOnClickListener(this);
        closeBtn = mView.findViewById(R.id.close_btn);
        closeBtn.setTag(0);
        closeBtn.setOnClickListener(this);

        weekdayLayout = mView.findViewById(R.id.weekday_layout);
        allTextview = mView.findViewById(R.id.all_textview);
        // Weekday tags are 0 for "all" and 1 to 7 from Sunday to Saturday. weekBtnAction subtracts
        // one, so Sunday addresses weekday index 0.
        allTextview.setTag(0);
        allTextview.setOnClickListener(this);
        sundayTextview = mView.findViewById(R.id.sunday_textview);
        sundayTextview.setTag(1);
        sundayTextview.setOnClickListener(this);
        mondayTextview = mView.findViewById(R.id.monday_textview);
        mondayTextview.setTag(2);
        mondayTextview.setOnClickListener(this);
        tuesdayTextview = mView.findViewById(R.id.tuesday_textview);
        tuesdayTextview.setTag(3);
        tuesdayTextview.setOnClickListener(this);
        wendsdayTextview = mView.findViewById(R.id.wednesday_textview);
        wendsdayTextview.setTag(4);
        wendsdayTextview.setOnClickListener(this);
        thursdayTextview = mView.findViewById(R.id.thursday_textview);
        thursdayTextview.setTag(5);
        thursdayTextview.setOnClickListener(this);
        fridayTextview = mView.findViewById(R.id.friday_textview);
        fridayTextview.setTag(6);
        fridayTextview.setOnClickListener(this);
        saturdayTextview = mView.findViewById(R.id.saturday_textview);
        saturdayTextview.setTag(7);
        saturdayTextview.setOnClickListener(this);

        mGirdView = mView.findViewById(R.id.girdview);
        mGridAdp = new LuRecordTypeGridAdapter(m_context);
        mGirdView.setAdapter(mGridAdp);
        mGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Unchecked cast. The adapter's items must be maps whose "row" and "colum" values
                // are Integers.
                Map<String, Integer> data = (Map<String, Integer>) mGridAdp.getItem(i);
                itemClickedAction(data);
            }
        });

        // Re-applies whichever model field is already set, taking the first non-null one in this
        // order and passing the stored scheduleType and camera model along.
        if (alarmInfoModel != null)
            init(alarmInfoModel, scheduleType);
        else if (humanInfoModel != null)
            init(humanInfoModel, scheduleType);
        else if (recordInfoModel != null)
            init(recordInfoModel, mCamModel, scheduleType);
        else if (sleepControlModel != null)
            init(sleepControlModel, mCamModel, scheduleType);
        else if(polygonPlanModel != null)
            init(polygonPlanModel,mCamModel,scheduleType);
    }

    //录像时间表入口
    public void init(Object model, int scheduleType) {
        // Passes a null camera model. The record branch calls mCamModel.supportPeopleDetect(), so
        // a record schedule must come through the three-argument overload with a camera.
        init(model, null, scheduleType);
    }

    public void init(Object model, LuCameraModel camModel, int scheduleType) {
        this.scheduleType = scheduleType;

        // The cast follows scheduleType, so a model of the wrong class for the given type throws
        // ClassCastException.
        if (scheduleType == LuRcordScheduleViewType_Alarm) {
            alarmInfoModel = (zalnelio_AlarmInfoModel) model;
            if (recTypeLayout != null)
                recTypeLayout.setVisibility(View.GONE);//录像去除录像类型选择
        } else if (scheduleType == LuRcordScheduleViewType_Human) {
            humanInfoModel = (zalnelio_PeopleDetectInfoModel) model;
            if (recTypeLayout != null)
                recTypeLayout.setVisibility(View.GONE);//录像去除录像类型选择
        } else if (scheduleType == LuRcordScheduleViewType_Sleep) {
            sleepControlModel = (zalnelio_SleepControlModel) model;
            if (recTypeLayout != null)
                recTypeLayout.setVisibility(View.GONE);//录像去除录像类型选择
        } else if (scheduleType == LuRcordScheduleViewType_Polygon) {
            polygonPlanModel = (zalnelio_PolygonDetectPlanModel) model;
            if (recTypeLayout != null)
                recTypeLayout.setVisibility(View.GONE);//录像去除录像类型选择
        } else if (scheduleType == LuRcordScheduleViewType_Record) {
            recordInfoModel = (zalnelio_RecordInfoModel) model;
            // The camera model is stored only for the record schedule. The human button is shown
            // only when the camera reports people-detection support.
            mCamModel = camModel;
            if (recTypeLayout != null) {
                recTypeLayout.setVisibility(View.VISIBLE);
                if (mCamModel.supportPeopleDetect()) {
                    humanBtn.setVisibility(View.VISIBLE);
                } else {
                    humanBtn.setVisibility(View.GONE);
                }
            }
        }

        // The adapter gets the model and type so it can lay out the grid. Later taps edit the
        // model here and then call notifyDataSetChanged to redraw it.
        if (mGridAdp != null)
            mGridAdp.init(model, scheduleType);
    }

    private void itemClickedAction(Map<String, Integer> recModel) {
        // Unboxing: if either key is missing, get returns null and this throws
        // NullPointerException.
        int row = recModel.get("row");
        int colum = recModel.get("colum");
        int val;
        // Column 0 stands for a whole hour row, and other columns are single weekday cells.
        if (colum == 0) {
            if (scheduleType == LuRcordScheduleViewType_Alarm) {
                // val is 1 when the hour is empty and 0 otherwise, so tapping an empty hour fills
                // it and tapping any other hour clears it.
                val = alarmInfoModel.isEmptyForHour(row) ? 1 : 0;
                alarmInfoModel.selectHour(row, val);
            } else if (scheduleType == LuRcordScheduleViewType_Human) {
                val = humanInfoModel.isEmptyForHour(row) ? 1 : 0;
                humanInfoModel.selectHour(row, val);
            } else if (scheduleType == LuRcordScheduleViewType_Sleep) {
                val = sleepControlModel.isEmptyForHour(row) ? 1 : 0;
                sleepControlModel.selectHour(row, val);
            }else if (scheduleType == LuRcordScheduleViewType_Polygon) {
                val = polygonPlanModel.isEmptyForHour(row) ? 1 : 0;
                polygonPlanModel.selectHour(row, val);
            }  else {
                // The record schedule writes the current recType rather than toggling, so the
                // value set depends on the last record-type button pressed.
                recordInfoModel.selectHour(row, recType);
            }
            mGridAdp.notifyDataSetChanged();
        } else {
            // Shifts past the hour column, so grid column 1 becomes weekday index 0 and column 7
            // becomes 6. This matches the index weekBtnAction derives from the Sunday to Saturday
            // buttons.
            colum--;
            if (scheduleType == LuRcordScheduleViewType_Alarm) {
                val = alarmInfoModel.recTypeForWeek(colum, row);
                // Toggle rule: a cell holding 1 becomes 0, and any other value becomes 1. For
                // example 0 becomes 1, and 2 also becomes 1.
                alarmInfoModel.selectHour(row,colum, val == 1 ? 0 : 1);
            }else if (scheduleType == LuRcordScheduleViewType_Human) {
                val = humanInfoModel.recTypeForWeek(colum, row);
                humanInfoModel.selectHour(row,colum, val == 1 ? 0 : 1);
            }else if (scheduleType == LuRcordScheduleViewType_Sleep) {
                val = sleepControlModel.recTypeForWeek(colum, row);
                sleepControlModel.selectHour(row,colum, val == 1 ? 0 : 1);
            } else if (scheduleType == LuRcordScheduleViewType_Polygon) {
                val = polygonPlanModel.recTypeForWeek(colum, row);
                polygonPlanModel.selectHour(row,colum, val == 1 ? 0 : 1);
            } else {
                // As with whole hours, the record cell is overwritten with recType whatever it
                // held.
                recordInfoModel.selectHour(row, colum, recType);
            }
            mGridAdp.notifyDataSetChanged();
        }
    }

    /**
     * pos is the tapped view's tag: 0 acts on the whole week, and 1 to 7 act on one weekday.
     */
    private void weekBtnAction(int pos) {

        if (pos == 0) {
            if (scheduleType == LuRcordScheduleViewType_Alarm) {
                // Fills the whole schedule with 1 when it is completely empty, and otherwise
                // clears it to 0.
                int val = alarmInfoModel.isEmptyForAllday() ? 1 : 0;
                alarmInfoModel.selectAllWithRecordType(val);
            } else if (scheduleType == LuRcordScheduleViewType_Human) {
                int val = humanInfoModel.isEmptyForAllday() ? 1 : 0;
                humanInfoModel.selectAllWithRecordType(val);
            } else if (scheduleType == LuRcordScheduleViewType_Sleep) {
                int val = sleepControlModel.isEmptyForAllday() ? 1 : 0;
                sleepControlModel.selectAllWithRecordType(val);
            } else if (scheduleType == LuRcordScheduleViewType_Polygon) {
                int val = polygonPlanModel.isEmptyForAllday() ? 1 : 0;
                polygonPlanModel.selectAllWithRecordType(val);
            } else {
                // Sets every slot to recType. With the close button's 0 selected, every slot gets
                // 0.
                recordInfoModel.selectAllWithRecordType(recType);
            }
        } else {
            if (scheduleType == LuRcordScheduleViewType_Alarm) {
                // The tag maps to weekday index pos - 1, for example Sunday's tag 1 gives index 0.
                // The day is filled with 1 if empty and cleared otherwise.
                int val = alarmInfoModel.isEmptyForWeek(pos - 1) ? 1 : 0;
                alarmInfoModel.selectWeekday(pos - 1, val);
            } else if (scheduleType == LuRcordScheduleViewType_Human) {
                int val = humanInfoModel.isEmptyForWeek(pos - 1) ? 1 : 0;
                humanInfoModel.selectWeekday(pos - 1, val);
            } else if (scheduleType == LuRcordScheduleViewType_Polygon) {
                int val = polygonPlanModel.isEmptyForWeek(pos - 1) ? 1 : 0;
                polygonPlanModel.selectWeekday(pos - 1, val);
            } else if (scheduleType == LuRcordScheduleViewType_Sleep) {
                int val = sleepControlModel.isEmptyForWeek(pos - 1) ? 1 : 0;
                sleepControlModel.selectWeekday(pos - 1, val);
            } else {
                // Writes recType into every hour of that weekday rather than toggling.
                recordInfoModel.selectWeekday(pos - 1, recType);
            }
        }

        // One redraw covers both the all-days and single-day branches.
        mGridAdp.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        // Tags are set as Integers in Init, so the casts below unbox them. Record-type buttons
        // change the value to write, and weekday buttons change the model. Other ids do nothing.
        switch (v.getId()) {
            case R.id.timer_btn:
            case R.id.alarm_btn:
            case R.id.motion_btn:
            case R.id.human_btn:
            case R.id.close_btn:
                setRecType((Integer) v.getTag());
                break;
            case R.id.all_textview:
            case R.id.sunday_textview:
            case R.id.monday_textview:
            case R.id.tuesday_textview:
            case R.id.wednesday_textview:
            case R.id.thursday_textview:
            case R.id.friday_textview:
            case R.id.saturday_textview:
                weekBtnAction((Integer) v.getTag());
                break;
            default:
        }
    }

    /**
     * Marks as selected exactly the one button whose tag equals type, for example 2 selects only
     * the motion button. The model itself is untouched and only later taps use the new recType.
     */
    private void setRecType(int type) {
        recType = type;
        timerBtn.setSelected(recType == 1);
        alarmBtn.setSelected(recType == 3);
        motionBtn.setSelected(recType == 2);
        humanBtn.setSelected(recType == 4);
        closeBtn.setSelected(recType == 0);
    }
}

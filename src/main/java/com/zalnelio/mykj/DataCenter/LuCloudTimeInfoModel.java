/*
 * Turns one cloud RecordListVO entry into a recording span: a type code, parsed start and end
 * dates, Unix-second timestamps, and seconds since midnight. The fields keep their defaults until
 * init is called.
 */
package com.zalnelio.mykj.DataCenter;

import com.welteren.gcd10000.core.entity.RecordListVO;
import com.zalnelio.mykj.Tools.DateUtil;
import com.zalnelio.mykj.Tools.LuLog;

import java.util.Date;

public class  LuCloudTimeInfoModel {
    public static final int LuRecordStreamType_normal = 0;
    public static final int LuRecordStreamType_timer = 2;
    public static final int LuRecordStreamType_motion = 3;
    public static final int LuRecordStreamType_alarm = 4;
    public static final int LuRecordStreamType_human = 5;

    public static final String _timer_record_color = "#8DD1F4";
    public static final String _motion_record_color = "#FFFF00";
    public static final String _alarm_record_color = "#FF0000";
    public static final String _human_record_color = "#BC28F8";
    public static final String _normal_record_color = "#FF5D64";

    public String startTimeStr;
    public String endTimeStr;

    /**
     * Type strings not matched in init leave this at normal (0).
     */
    public int recType = LuRecordStreamType_normal;
    public int channel;

    public Date startTime;
    public Date endTime;


    public long startTimeStamp;
    public long endTimeStamp;

    public int startSecond;
    public int endSecond;

    public void init(RecordListVO recordListVO) {
        this.startTimeStr = recordListVO.getStart_time();
        this.endTimeStr = recordListVO.getEnd_time();
        // A non-numeric channel string throws NumberFormatException.
        this.channel = Integer.parseInt(recordListVO.getChannel());
        String typeStr = recordListVO.getType();
        LuLog.d("cloudtime", "typeStr = " + typeStr);
        if (typeStr.equals("normal")) {
            this.recType = LuCloudTimeInfoModel.LuRecordStreamType_normal;
        } else if (typeStr.equals("motion")) {
            this.recType = LuCloudTimeInfoModel.LuRecordStreamType_motion;
        } else if (typeStr.equals("time")) {
            this.recType = LuCloudTimeInfoModel.LuRecordStreamType_timer;
        } else if (typeStr.equals("alarm")) {
            this.recType = LuCloudTimeInfoModel.LuRecordStreamType_alarm;
        } else if (typeStr.equals("ai")) {
            this.recType = LuCloudTimeInfoModel.LuRecordStreamType_human;
        }

        // Both strings must match "yyyyMMdd HH:mm:ss"; the substring offsets below depend on that
        // layout.
        this.startTime = DateUtil.parseStrToDate(this.startTimeStr, "yyyyMMdd HH:mm:ss");
        this.endTime = DateUtil.parseStrToDate(this.endTimeStr, "yyyyMMdd HH:mm:ss");

        // Millisecond epoch time divided by 1000 gives whole seconds.
        this.startTimeStamp = this.startTime.getTime() / 1000;
        this.endTimeStamp = this.endTime.getTime() / 1000;


        // Eight date characters and a space come first, so the hour is at offsets 9–10, minutes at
        // 12–13 and seconds at 15–16. For a time part of 13:05:09, startSecond = 13*3600 + 5*60 +
        // 9 = 47109.
        String startHour = this.startTimeStr.substring(9, 11);
        String startMin = this.startTimeStr.substring(12, 14);
        String startSec = this.startTimeStr.substring(15, 17);

        this.startSecond = Integer.valueOf(startHour) * 3600 + Integer.valueOf(startMin) * 60 + Integer.valueOf(startSec);

        String endHour = this.endTimeStr.substring(9, 11);
        String endMin = this.endTimeStr.substring(12, 14);
        String endSec = this.endTimeStr.substring(15, 17);

        // Built from the time of day only, so the date part plays no role in this value.
        this.endSecond = Integer.valueOf(endHour) * 3600 + Integer.valueOf(endMin) * 60 + Integer.valueOf(endSec);
    }
}

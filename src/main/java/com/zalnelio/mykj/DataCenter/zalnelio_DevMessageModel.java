/*
 * Describes one device event message, filled either from a database row by initWithCursor or from
 * a push payload by initWithPayload. Both paths then call procLocArgs, which, for temperature and
 * blacklist-face events only, takes the person name and temperature out of the localized-argument
 * text. typeStr turns eventtype into a display label, and spsFilePath gives the snapshot file path
 * only when it resolves inside the alarm folder.
 */
package com.zalnelio.mykj.DataCenter;

import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.DateUtil;
import com.zalnelio.mykj.Tools.LuFileManager;
import com.zalnelio.mykj.Tools.LuLog;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_DevMessageModel {

    private static final String TAG = "MessageModel";
    Context m_context;

    /**
     * typeStr maps this code to the power-on label.
     */
    public static final int eDevicePowerOnEvent = 10123; // 设备上电事件

    //设备事件分类
    public static final int eDeviceEventTypeDeviceOffline = 0;
    /**
     * Device-level codes 0 to 7 and 500; typeStr switches on eventtype, not mainEventtype, for
     * these too.
     */
    public static final int eDeviceEventTypeDeviceOnline = 1;
    public static final int eDeviceEventTypeDeviceDiskError = 2;
    public static final int eDeviceEventTypeDeviceDiskFull = 3;
    public static final int eDeviceEventTypeDeviceIlleagalAccess = 4;
    public static final int eDeviceEventTypeDeviceRestoretodefault = 5;
    public static final int eDeviceEventTypeDeviceEncodeError = 6;
    public static final int eDeviceEventTypeDeviceIPConflict = 7;
    public static final int eDeviceEventTypeSystemMessage = 500;


    //通道事件类型
    public static final int eDeviceChannelEventTypeMotion=100;
    /**
     * Channel codes; typeStr gives Motion, LineCross, AITraversePlane, AIFieldInvade, AreaAlarm
     * and AIPIR the same motion label.
     */
    public static final int eDeviceChannelEventTypeVideoLost=101;
    public static final int eDeviceChannelEventTypeLineCross=102;
    public static final int eDeviceChannelEventTypeVideoException=103;
    public static final int eDeviceChannelEventTypeAlarmIn=104;

    public static final int eDeviceChannelEventTypeAIFace=200;
    public static final int eDeviceChannelEventTypeAITraversePlane=201;
    public static final int eDeviceChannelEventTypeAIFieldInvade=202;
    public static final int eDeviceChannelEventTypeAIPIR=203;
    public static final int eDeviceChannelEventTypeAIPeopleDetect=204;
    public static final int eDeviceChannelEventTypeTemperature = 205;
    public static final int eDeviceChannelEventTypeFaceBlack = 206;
    public static final int eDeviceChannelEventTypeDoorbell=208;
    /**
     * typeStr has no case for 207, so it reads "Unknow-207".
     */
    public static final int eDeviceChannelEventType207Unkow = 207;

    public static final int eDeviceChannelEventTypeAreaAlarm=710;

    public static final int eDeviceChannelEventTypeFlame=601;

    public static final int eDeviceChannelEventTypeKeyToCall=702;
    public static final int eDeviceChannelEventTypeCrying=707;

    /**
     * Taken from the row's identify column, or from the localIdentify argument for a payload.
     */
    public String identify;
    public Date datetime;
    /**
     * Always yyyy-MM-dd HH:mm:ss; datetime holds the same moment parsed.
     */
    public String datetimeStr;
    /**
     * From the MT field of a payload or the maineventtype column.
     */
    public int mainEventtype;
    public int eventtype;
    public int channel;
    public int resourcetype;
    /**
     * From RN, or from the record_id of a param JSON object.
     */
    public long resourceid;
    public String spsFilename;
    public String locargs;
    /**
     * True only when readflag is exactly 1.
     */
    public boolean readed;
    public String devid;
    public boolean isSelected=false;

    /**
     * Starts as the unknown-person string and is overwritten only by procLocArgs for event 205 or
     * 206.
     */
    public String personName;
    public String temperature;



    public zalnelio_DevMessageModel(Context context) {
        m_context=context;
    }


    /**
     * Reads every field by column name; datetime is reparsed from the stored yyyy-MM-dd HH:mm:ss
     * text.
     */
    public void initWithCursor(Cursor cursor) {
        this.channel=cursor.getInt(cursor.getColumnIndex("channel"));
        this.mainEventtype=cursor.getInt(cursor.getColumnIndex("maineventtype"));
        this.eventtype=cursor.getInt(cursor.getColumnIndex("eventtype"));
        this.resourcetype=cursor.getInt(cursor.getColumnIndex("resourcetype"));
        this.resourceid=cursor.getLong(cursor.getColumnIndex("resourceid"));
        this.readed=cursor.getInt(cursor.getColumnIndex("readflag"))==1;
        this.identify=cursor.getString(cursor.getColumnIndex("identify"));
        this.datetimeStr=cursor.getString(cursor.getColumnIndex("datetime"));
        this.locargs=cursor.getString(cursor.getColumnIndex("locargs"));
        this.spsFilename=cursor.getString(cursor.getColumnIndex("spsfilename"));

        // Must be set before procLocArgs, which calls equals on personName.
        this.personName=m_context.getString(R.string.global_unknown_person);
        this.temperature="";
        this.datetime=DateUtil.parseStrToDate(this.datetimeStr, "yyyy-MM-dd HH:mm:ss");
        this.devid=cursor.getString(cursor.getColumnIndex("devid"));

        // Runs last because it reads eventtype and personName set above.
        procLocArgs(this.locargs);

    }

    public void initWithPayload(String payload, String locArgs, String file, String localIdentify) {
        LuLog.i(TAG, "未解析的 payload "+payload);
        // A payload holding both DID= and MT= is used as is; any other payload is Base64-decoded
        // and its brackets and quotes are removed before splitting.
        if (!payload.contains("DID=") || !payload.contains("MT=")) {
            byte[] decoded = Base64.decode(payload.getBytes(), Base64.DEFAULT);
            payload = new String(decoded);
            payload = payload.replace("[", "");
            payload = payload.replace("]", "");
            payload = payload.replace("\"", "");
        }
        LuLog.i(TAG, "解析后的 payload "+payload);

        //DID=XXXX000000000000,MT=102#CH=17#TM=20180509094518+0000#cdr=0#MN=#FC=0#RN=65873#RT=0#ET=2
        String [] arr= payload.split("#");
        this.identify=localIdentify;
        // Segments are split on '#', but the first one joins DID and MT with a comma; in the
        // example above it yields mainEventtype 102, and the device id is the text before the
        // comma.
        for (int i=0;i<arr.length;i++) {
            String pi=arr[i];
            if (pi.startsWith("MT=") || pi.contains(",MT=")) {
                this.mainEventtype=Integer.parseInt(pi.split("MT=")[1].split(",")[0]);
            }
            // Drops '+' and 'T' and keeps 14 characters, so "yyyyMMddHHmmss+0000" and
            // "yyyyMMddTHHmmss" both parse, and the offset is ignored; fewer than 14 digits
            // throws.
            if (pi.startsWith("TM=")) {
                String []tmpTM = pi.split("TM=");
                String tmpStr=tmpTM[tmpTM.length-1].replace("+", "").replace("T", "");
                tmpStr = tmpStr.substring(0, 14);
                this.datetime=DateUtil.parseStrToDate(tmpStr, "yyyyMMddHHmmss");
                this.datetimeStr=DateUtil.parseDateToStr(this.datetime, "yyyy-MM-dd HH:mm:ss");
            }
            if (pi.startsWith("DID=")) {
                this.devid=pi.split("DID=")[1].split(",")[0];
            }
            // An empty value such as "ET=" leaves one element after split, so index 1 throws.
            if (pi.startsWith("ET=")) {
                this.eventtype=Integer.parseInt(pi.split("=")[1]);
            }
            if (pi.startsWith("CH=")) {
                this.channel=Integer.parseInt(pi.split("=")[1]);
            }
            if (pi.startsWith("RT=")) {
                this.resourcetype=Integer.parseInt(pi.split("=")[1]);
            }
            // RN is parsed as an int and then widened; a value past the int range throws
            // NumberFormatException.
            if (pi.startsWith("RN=")) {
                this.resourceid=Integer.parseInt(pi.split("=")[1]);
            } else if (pi.startsWith("param=")) {
                String param=pi.split("param=")[1];
                if (param.contains("record_id")) {
                    try {
                        JSONObject jsonObject = new JSONObject(param);
                        // On a JSON error the stack trace is printed and resourceid keeps its
                        // earlier value.
                        this.resourceid = jsonObject.getLong("record_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // A null locArgs is stored as "" but is still passed to procLocArgs as null, which skips
        // parsing.
        this.locargs = locArgs!=null?locArgs:"";
        this.personName=m_context.getString(R.string.global_unknown_person);
        this.temperature="";

        // Stays "" when file is null or lacks FileName; otherwise ".jpg" is appended to the name.
        this.spsFilename = "";
        if (file != null) {
            try {
                JSONObject fileJson = new JSONObject(file);
                this.spsFilename = fileJson.getString("FileName") + ".jpg";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        procLocArgs(locArgs);
    }

    public void procLocArgs(String localArgs) {
        // Depends on eventtype, so it must be called after eventtype is set; other event types
        // only get the "[]" check below.
        if (this.eventtype==eDeviceChannelEventTypeTemperature && localArgs!=null) {
            if (localArgs.contains("event[param=") && localArgs.contains("TemperatureAbnormal") && localArgs.endsWith(")]")) {
                String param=localArgs.split("event\\[param=")[1];
                // Drops the closing ']', so the text still ends with ')':
                // "NTemperatureAbnormal36.5)]" gives the name "N" and the temperature "36.5)".
                param=param.substring(0, param.length()-1);
                String[] arr = param.split("TemperatureAbnormal");
                this.personName=arr[0];
                this.temperature=arr[1];
            }
        } else if (this.eventtype==eDeviceChannelEventTypeFaceBlack && localArgs!=null) {
            // For blacklist faces, only the text before "[BlackList]" is used, as the name.
            if (localArgs!=null && localArgs.contains("event[param=") && localArgs.contains("[BlackList]")) {
                String param=localArgs.split("event\\[param=")[1];
                param=param.substring(0, param.length()-1);
                String[] arr = param.split("\\[BlackList\\]");
                this.personName=arr[0];
            }
        }
        // A name of exactly "[]" is replaced by the unknown-person string.
        if (this.personName.equals("[]")) {
            this.personName=m_context.getString(R.string.global_unknown_person);
        }
    }

    public String spsFilePath() {
        // Returns "" when there is no file name, or when the joined path resolves outside the
        // alarm folder, for example through "../".
        if (spsFilename.length()>0) {
            String path = LuFileManager.appendingPathComponent(LuFileManager.ALARM_FILE_PATH, this.spsFilename);
            if (isInAlarmFolder(path)) {
                return path;
            }
        }
        return "";
    }

    private static boolean isInAlarmFolder(String path) {
        try {
            // Canonical paths resolve ".." and symbolic links before the prefix test; an
            // IOException counts as outside.
            String base = new File(String.valueOf(LuFileManager.ALARM_FILE_PATH)).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator stops a sibling folder with a longer name, such as alarm2
            // next to alarm, from passing the prefix test.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Keyed on eventtype only, so a payload with no ET segment keeps 0 and reads as device
     * offline; some labels are fixed Chinese text instead of resources, and an unlisted code gives
     * "Unknow-" plus the code.
     */
    public String typeStr() {
        String result="";
        switch (this.eventtype) {
            case eDeviceChannelEventTypeMotion:
            case eDeviceChannelEventTypeLineCross:
            case eDeviceChannelEventTypeAITraversePlane:
            case eDeviceChannelEventTypeAIFieldInvade:
            case eDeviceChannelEventTypeAreaAlarm:
                result=m_context.getString(R.string.lu_msg_type_motion_detect); //移动侦测
                break;
            case eDeviceChannelEventTypeFaceBlack:
                result=m_context.getString(R.string.lu_msg_type_reco_black_detect); //黑名单识别
                break;
            case eDeviceChannelEventTypeAIPIR:
                result=m_context.getString(R.string.lu_msg_type_motion_detect); //移动侦测
                break;
            case eDeviceChannelEventTypeDoorbell:
                result=m_context.getString(R.string.lu_msg_type_doorbell_call); //门铃呼叫
                break;
            case eDeviceChannelEventTypeCrying:
                result=m_context.getString(R.string.lu_msg_type_crying_detect); //疑似哭声检测
                break;

            case eDeviceChannelEventTypeAIFace:
                result=m_context.getString(R.string.lu_msg_type_human_detect);
                break;

            case eDeviceChannelEventTypeAIPeopleDetect:
                result=m_context.getString(R.string.lu_msg_type_human_detect);
                break;
            case eDeviceChannelEventTypeTemperature:
                result=m_context.getString(R.string.lu_msg_type_temperature_detect); //温度检测 人脸+温度
                break;
            case eDeviceChannelEventTypeKeyToCall:
                result=m_context.getString(R.string.lu_msg_type_key_call); //一键呼叫
                break;
            case eDeviceEventTypeDeviceOffline:
                result=m_context.getString(R.string.lu_msg_type_device_offline);
                break;
            case eDeviceEventTypeDeviceOnline:
                result=m_context.getString(R.string.lu_msg_type_device_online);
                break;
            case eDeviceEventTypeDeviceDiskError:
                result=m_context.getString(R.string.lu_msg_type_disc_error);
                break;
            case eDeviceEventTypeDeviceDiskFull:
                result=m_context.getString(R.string.lu_msg_type_disc_full);
                break;
            case eDeviceEventTypeDeviceIlleagalAccess:
                result="非法访问";
                break;
            case eDeviceEventTypeDeviceRestoretodefault:
                result="设备恢复到默认";
                break;
            case eDeviceEventTypeDeviceEncodeError:
                result="编码错误";
                break;
            case eDeviceEventTypeDeviceIPConflict:
                result="IP冲突";
                break;
            case eDeviceEventTypeSystemMessage:
                result="系统消息";
                break;
            case eDeviceChannelEventTypeVideoLost:
                result="视频丢失";
                break;
            case eDeviceChannelEventTypeVideoException:
                result="视频异常";
                break;
            case eDeviceChannelEventTypeAlarmIn:
                result="报警输入";
                break;
            case eDevicePowerOnEvent:
                result = m_context.getString(R.string.lu_msg_type_power_on);
                break;
            default:
                result="Unknow-"+this.eventtype;
                break;
        }
        return result;
    }
}

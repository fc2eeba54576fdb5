/*
 * Holds a device's time settings (system time and date format, NTP and daylight-saving rules) as
 * JSON objects and turns them back into XML request bodies. Each update method stores the raw XML
 * received, a re-parsed JSON object and a second snapshot kept in the matching Copy field. Setters
 * change only the live objects. The save methods walk a JSON object's keys and overwrite matching
 * element text in the stored XML through replaceValueForKey, so the matching update method must
 * run before its save method. The constructor builds localized label lists used to render DST
 * rules for display.
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;
import android.content.res.AssetManager;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.DateUtil;
import com.zalnelio.mykj.Tools.LuUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 时间管理数据模型
 * */
public class zalnelio_TimeInfoModel {

	/**
	 * Raw XML last received for DST, NTP and time settings; the save methods copy it and patch
	 * element values into the copy.
	 */
	String DSTXML;
	String NTPXML;
	String timeXML;
	/**
	 * Each xxxInfo object is the editable state. Its xxxInfoCopy is a snapshot made at load time
	 * by re-parsing toString(), so setters on the live object leave the snapshot unchanged.
	 */
	public JSONObject DSTInfo;
	public JSONObject DSTInfoCopy;
	public JSONObject NTPInfo;
	public JSONObject NTPInfoCopy;
	public JSONObject timeInfo;
	public JSONObject timeInfoCopy;
	public JSONArray timezoneArr;
	/**
	 * Display labels: monthArr index 0 is month 1, weekArr has five week-of-month labels indexed
	 * from 0, and oneweekArr starts at Sunday. Hour, minute and second entries are the number
	 * followed by a unit label, so each index equals its value.
	 */
	public ArrayList<String> monthArr,weekArr,oneweekArr,timeServerArr,hourArr,minuteArr,secondArr;
	/**
	 * Starts at 0, which equals zalnelio_DateMode_ddmmyyyy, until updateCGITimeInfo or setDateMode
	 * sets it.
	 */
	public int dateMode;
	public static int zalnelio_DateMode_mmddyyyy = 1;		///<月日年式(mm/dd/yyyy)
	public static int zalnelio_DateMode_ddmmyyyy = 0;		///<日月年式(dd/mm/yyyy)
	public static int zalnelio_DateMode_yyyymmdd = 2;		///<年月日式(yyyy/mm/dd)

	/**
	 * Enable state as received in updateNTPInfo; unlike NTPInfo, setIsEnableNTP does not change
	 * it.
	 */
	public boolean isRealyEnableNTP = false;

	Context m_context;
	public zalnelio_TimeInfoModel(Context context){
		m_context = context;
		timeInfo = new JSONObject();
		monthArr = new ArrayList<String>();
		monthArr.add(m_context.getString(R.string.global_month_1));
		monthArr.add(m_context.getString(R.string.global_month_2));
		monthArr.add(m_context.getString(R.string.global_month_3));
		monthArr.add(m_context.getString(R.string.global_month_4));
		monthArr.add(m_context.getString(R.string.global_month_5));
		monthArr.add(m_context.getString(R.string.global_month_6));
		monthArr.add(m_context.getString(R.string.global_month_7));
		monthArr.add(m_context.getString(R.string.global_month_8));
		monthArr.add(m_context.getString(R.string.global_month_9));
		monthArr.add(m_context.getString(R.string.global_month_10));
		monthArr.add(m_context.getString(R.string.global_month_11));
		monthArr.add(m_context.getString(R.string.global_month_12));
		
		weekArr = new ArrayList<String>();
		weekArr.add(m_context.getString(R.string.global_week_1));
		weekArr.add(m_context.getString(R.string.global_week_2));
		weekArr.add(m_context.getString(R.string.global_week_3));
		weekArr.add(m_context.getString(R.string.global_week_4));
		weekArr.add(m_context.getString(R.string.global_week_5)); 
		
		oneweekArr = new ArrayList<String>(); 
		oneweekArr.add(m_context.getString(R.string.global_week_sunday)); 
		oneweekArr.add(m_context.getString(R.string.global_week_monday)); 
		oneweekArr.add(m_context.getString(R.string.global_week_tuesday)); 
		oneweekArr.add(m_context.getString(R.string.global_week_wednesday)); 
		oneweekArr.add(m_context.getString(R.string.global_week_thursday)); 
		oneweekArr.add(m_context.getString(R.string.global_week_friday)); 
		oneweekArr.add(m_context.getString(R.string.global_week_saturday)); 

		// Any failure reading or parsing timezone.json leaves an empty array rather than null.
		AssetManager mg = m_context.getAssets();
		try {
			InputStream is = mg.open("timezone.json");
			String str = LuUtils.getStringFromInputStream(is);
			timezoneArr = new JSONArray(str);
		} catch (Exception e) {
			timezoneArr = new JSONArray();
		}
		timeServerArr = new ArrayList<String>();
		timeServerArr.add("pool.ntp.org");
		timeServerArr.add("time.windows.com");
		timeServerArr.add("time.list.gov");
		timeServerArr.add("time-nw.nist.gov");
		timeServerArr.add("ntp1.inrim.it");
		timeServerArr.add("time.kriss.re.kr");
		timeServerArr.add("time.nuri.net");
		timeServerArr.add("time.apple.com");

		hourArr = new ArrayList<String>();
		for(int i=0;i<24;i++){
			hourArr.add(i+m_context.getString(R.string.global_hour_simple));
		}
		minuteArr = new ArrayList<String>();
		secondArr = new ArrayList<String>();
		for(int i=0;i<60;i++){
			minuteArr.add(i+m_context.getString(R.string.global_minute_simple));
			secondArr.add(i+m_context.getString(R.string.global_second));
		}

	}
	public void updateNTPInfo(String xml,JSONObject object){
			NTPXML = xml;
		try {
			// Copies via toString and re-parse, so NTPInfo does not share the caller's object. If
			// getString throws, NTPInfo is already set but isRealyEnableNTP keeps its previous
			// value.
			NTPInfo = new JSONObject(object.toString());
			if(object.getString("Enable").equals("true") ){
				isRealyEnableNTP = true;
			}
			else{
				isRealyEnableNTP = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// If the first parse failed, this snapshot copies whatever NTPInfo held before.
			NTPInfoCopy = new JSONObject(NTPInfo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	public void updateDSTInfo(String xml,JSONObject object){
		DSTXML = xml;
		try {
			DSTInfo = new JSONObject(object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			DSTInfoCopy = new JSONObject(DSTInfo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void updateCGITimeInfo(String xml,JSONObject object){
		timeXML = xml;
		try {
			// Only these three keys are merged into timeInfo, so tz_offset and time from
			// updateSDKTimeInfo are kept.
			timeInfo.put("DateTimeFormat", object.get("DateTimeFormat"));
			timeInfo.put("TimeFormat", object.get("TimeFormat"));
			timeInfo.put("SystemTime", object.get("SystemTime"));

			String timemat = object.getString("DateTimeFormat");

			// Only the format's prefix decides the mode, e.g. DDMMYYYYWhhmmss gives ddmmyyyy. An
			// unmatched prefix leaves dateMode as it was.
			if ( timemat.startsWith("YYYYMMDD")) {
				dateMode = zalnelio_DateMode_yyyymmdd;
			}
			else if ( timemat.startsWith("DDMMYYYY")) {
				dateMode = zalnelio_DateMode_ddmmyyyy;
			}
			else if ( timemat.startsWith("MMDDYYYY")) {
				dateMode = zalnelio_DateMode_mmddyyyy;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// The snapshot contains tz_offset only if updateSDKTimeInfo ran before this call;
			// getOldTimezone reads it from here.
			timeInfoCopy = new JSONObject(timeInfo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void updateSDKTimeInfo(GregorianCalendar systemDate){
		try {
			timeInfo.put("time",DateUtil.parseDateToStr(systemDate.getTime(), "yyyy-MM-dd HH:mm:ss") );
			// getRawOffset is in milliseconds and excludes daylight saving. Dividing by 1000
			// stores seconds, e.g. 28800000 becomes 28800 for GMT+8.
			timeInfo.put("tz_offset", systemDate.getTimeZone().getRawOffset()/1000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads tz_offset from timeInfoCopy rather than the live object, so setTimezone does not
	 * affect it. Returns 0 when the key is absent.
	 */
	public int getOldTimezone(){
		try{
			return timeInfoCopy.getInt("tz_offset");
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return 0;
	}
	public int getTimezone(){
		try{
			return timeInfo.getInt("tz_offset");
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return 0;
	}

	public String timezoneStr(){
		try {
			int sys = timeInfo.getInt("tz_offset");
			// Splits the seconds into hours and leftover minutes. For example, 19800 gives 5 and
			// 30, formatted GMT +05:30, and -18000 gives GMT -05:00. An offset of 0 keeps a space
			// as the sign.
			int tzh = Math.abs(sys) / 3600;
			int tzm = Math.abs(sys) % 3600 / 60;  
			char tza = ' ';
			if ( sys > 0) tza = '+';
			if ( sys < 0) tza = '-';

			String tmp = String.format(Locale.ENGLISH ,"GMT %c%02d:%02d", tza,tzh,tzm );
			return tmp;
		} catch (JSONException e) {
			e.printStackTrace();
			
		}
		return "";
	}
	
	/**
	 * Builds the TimeZone value for the NTP XML: the absolute offset as hours, minutes and seconds
	 * after a fixed CST- prefix, with a further minus for negative offsets. For example, 28800
	 * gives CST-08:00:00 and -3600 gives CST--01:00:00.
	 */
	public String ctsTimezone(int sys){
		int tzh = Math.abs(sys) / 3600;
		int tzm = Math.abs(sys) % 3600 / 60;  
		int tzs = Math.abs(sys) % 60;  
		String add = "";
		if ( sys < 0) add = "-";

		String tmp = String.format(Locale.ENGLISH,"CST-%s%02d:%02d:%02d",add,tzh, tzm, tzs);
		return tmp;
	}
	
	public String getTimeStr(){
			try {
				// SystemTime is eight date digits, a T at index 8, then six time digits. The
				// substrings skip the T and join the parts as yyyy-MM-dd HH:mm:ss. A shorter
				// string throws StringIndexOutOfBoundsException, which this method does not catch.
				String date = timeInfo.getString("SystemTime");//20180123T184044
				
				String va = String.format(Locale.ENGLISH,"%s-%s-%s %s:%s:%s",
						date.substring(0,4),date.substring(4, 6),date.substring(6, 8),
						date.substring(9, 11),date.substring(11, 13),date.substring(13, 15)
						);
				return va;
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return "";
		}
	

	public int getNtpSyncSpace(){
		try {
			return NTPInfo.getInt("TimeSyncInterval");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}		
		return 0;
	}
	public String getNtpServer(){
		try {
			return NTPInfo.getString("ServerName");
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return "";
	}
	public String getDstMode(){
		try {
			return DSTInfo.getString("Mode");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}	
		return "";
	}
	public int getDstTimeDiffrence(){
		try {
			return DSTInfo.getInt("TimeDifference");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}	
		return 0;
	}
	
	public boolean isEnableDST(){
		try {
			return DSTInfo.getString("Enable").equals("true");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return false;
	}
	public boolean isEnableNTP(){
		try {
			return NTPInfo.getString("Enable").equals("true");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Renders the DST start rule for display, or returns "" for a mode other than week or date. In
	 * week mode, WeekModeStart holds six dash-separated numbers: month, week, day, hour, minute,
	 * second. Month is 1-based into monthArr, week indexes weekArr from 0 and day indexes
	 * oneweekArr from Sunday. So 3-1-0-2-0-0 shows the third month label, the second week label,
	 * Sunday, then 2, 0 and 0 with their unit labels.
	 */
	public String dstStartTime(){
		String mode = getDstMode();
		if(mode.equals("week")){
			int month=0,week=0,day=0,hour=0,minute=0,second=0;
			try {
				String[]strs = DSTInfo.getString("WeekModeStart").split("-");
				month = Integer.parseInt(strs[0]);
				week = Integer.parseInt(strs[1]);
				day = Integer.parseInt(strs[2]);
				hour = Integer.parseInt(strs[3]);
				minute = Integer.parseInt(strs[4]);
				second = Integer.parseInt(strs[5]);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			return String.format(Locale.ENGLISH,"%s %s %s %d%s %d%s %d%s",
					monthArr.get(month-1),
					weekArr.get(week),
					oneweekArr.get(day),
					hour,m_context.getString(R.string.global_hour_simple),
					minute,m_context.getString(R.string.global_minute_simple),
					second,m_context.getString(R.string.global_second)
					);
		}
		else if(mode.equals("date")){
			int year=0,month=0,day=0,hour=0,minute=0,second=0;
			try {
				// DateModeStart uses the same layout as SystemTime (eight digits, T, six digits)
				// and is reprinted as yyyy-MM-dd HH:mm:ss.
				String str = DSTInfo.getString("DateModeStart");
				year = Integer.parseInt(str.substring(0, 4));
				month = Integer.parseInt(str.substring(4, 6));
				day = Integer.parseInt(str.substring(6, 8));
				hour = Integer.parseInt(str.substring(9, 11));
				minute = Integer.parseInt(str.substring(11, 13));
				second = Integer.parseInt(str.substring(13, 15));

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return String.format(Locale.ENGLISH,"%04d-%02d-%02d %02d:%02d:%02d",year,month,day,hour,minute,second);

		}
		return "";
	}
	/**
	 * Same as dstStartTime but reads WeekModeStop and DateModeStop.
	 */
	public String dstEndTime(){
		String mode = getDstMode();
		if(mode.equals("week")){
			int month=0,week=0,day=0,hour=0,minute=0,second=0;
			try {
				String[]strs = DSTInfo.getString("WeekModeStop").split("-");
				month = Integer.parseInt(strs[0]);
				week = Integer.parseInt(strs[1]);
				day = Integer.parseInt(strs[2]);
				hour = Integer.parseInt(strs[3]);
				minute = Integer.parseInt(strs[4]);
				second = Integer.parseInt(strs[5]);
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			return String.format(Locale.ENGLISH,"%s %s %s %d%s %d%s %d%s",
					monthArr.get(month-1),
					weekArr.get(week),
					oneweekArr.get(day),
					hour,m_context.getString(R.string.global_hour_simple),
					minute,m_context.getString(R.string.global_minute_simple),
					second,m_context.getString(R.string.global_second)
					);
		}
		else if(mode.equals("date")){
			int year=0,month=0,day=0,hour=0,minute=0,second=0;
			try {
				String str = DSTInfo.getString("DateModeStop");
				year = Integer.parseInt(str.substring(0, 4));
				month = Integer.parseInt(str.substring(4, 6));
				day = Integer.parseInt(str.substring(6, 8));
				hour = Integer.parseInt(str.substring(9, 11));
				minute = Integer.parseInt(str.substring(11, 13));
				second = Integer.parseInt(str.substring(13, 15));
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return String.format(Locale.ENGLISH,"%04d-%02d-%02d %02d:%02d:%02d",year,month,day,hour,minute,second);

		}
		return "";
	}

	//set
	public void setIsEnableDST(boolean isEnable){
		try {
			DSTInfo.put("Enable", isEnable);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setIsEnableNTP(boolean isEnable){
		try {
			NTPInfo.put("Enable", isEnable);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setDstMode(String mode){
		try {
			DSTInfo.put("Mode", mode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void setDstTimeDiffrence(int d){
		try {
			DSTInfo.put("TimeDifference", d);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setNtpSyncSpace(int d){
		try {
			NTPInfo.put("TimeSyncInterval", d);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setNtpServer(String severname){
		try {
			NTPInfo.put("ServerName", severname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes seconds east of GMT, the unit updateSDKTimeInfo stores; timezoneStr and ntpSaveParam
	 * read the value back.
	 */
	public void setTimezone(int d){
		try {
			timeInfo.put("tz_offset", d);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates dateMode and rewrites DateTimeFormat to the matching template; any other value
	 * changes only dateMode.
	 */
	public void setDateMode(int mode){
		dateMode = mode;
		try {
			if ( mode == zalnelio_DateMode_yyyymmdd) {				//年月日式
				timeInfo.put("DateTimeFormat", "YYYYMMDDWhhmmss");
			}
			else if ( mode == zalnelio_DateMode_ddmmyyyy) {			//日月年式
				timeInfo.put("DateTimeFormat", "DDMMYYYYWhhmmss");
			}
			else if ( mode == zalnelio_DateMode_mmddyyyy) {			//月日年式
				timeInfo.put("DateTimeFormat", "MMDDYYYYWhhmmss");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the dash form that getDSTStart and dstStartTime read back, without padding. For
	 * example, month 3, week 1, day 0 at 2:00:00 becomes 3-1-0-2-0-0.
	 */
	public void setDSTStart(boolean isstart,int month,int week,int day,int h,int min,int s){
		
		String str = String.format(Locale.ENGLISH,"%d-%d-%d-%d-%d-%d",month,week,day,h,min,s);
		try {
			if(isstart){
				DSTInfo.put("WeekModeStart", str);
				
			}else{
				DSTInfo.put("WeekModeStop", str);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes a yyyy-MM-dd HH:mm string and appends seconds: 00 for a start rule, 59 for a stop
	 * rule. The result is stored as date digits, T, time digits, the layout dstStartTime parses.
	 */
	public void setDSTDateStart(boolean isstart,String datetime){
		String str ;
		if(isstart){
			str = datetime+":00";
			
		}else{
			str = datetime+":59";
		}
		
		  DateUtil.parseStrToDate(str, "yyyy-MM-dd HH:mm:ss");  
		  // Characters 0-9 are the date and 11-18 the time. Removing dashes and colons turns a
		  // time of 02:30 into 023000 for a start or 023059 for a stop.
		  String startStr = str.substring(0, 10).replace("-", "");  
		  String startTimeStr = str.substring(11, 19).replace(":", "");  
		  
		  try {
			if(isstart){
				 DSTInfo.put("DateModeStart", String.format(Locale.ENGLISH,"%sT%s",startStr,startTimeStr));
			 }else{
				 DSTInfo.put("DateModeStop", String.format(Locale.ENGLISH,"%sT%s",startStr,startTimeStr));
			 }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the week-mode fields through one-element arrays used as out-parameters. If there are
	 * fewer than six fields, the arrays are left unchanged.
	 */
	public void getDSTStart(boolean isstart,int []month,int []week,int []day,int []h,int []min,int []s){
		String[]strs;
		try {
			if(isstart){
				strs = DSTInfo.getString("WeekModeStart").split("-");
				
			}else{
				strs = DSTInfo.getString("WeekModeStop").split("-");
			}
			
			if(strs.length>=6){
				month[0] = Integer.parseInt(strs[0]);
				week[0] = Integer.parseInt(strs[1]);
				day[0] = Integer.parseInt(strs[2]);
				h[0] = Integer.parseInt(strs[3]);
				min[0] = Integer.parseInt(strs[4]);
				s[0] = Integer.parseInt(strs[5]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Rebuilds the DST XML from DSTXML using every DSTInfo key whose element appears in it; keys
	 * with no element are skipped.
	 */
	public String dstSaveParam(){
		  StringBuffer strBuf = new StringBuffer(DSTXML);
		  Iterator<String> keys = DSTInfo.keys();
		  while (keys.hasNext()) {
			String key = keys.next();	
			try {
				strBuf = replaceValueForKey(DSTInfo,strBuf,key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		  }
		  return strBuf.toString();
	}
	
	public String ntpSaveParam(boolean useCopy){
		
		//TimeZone
		try {
			// The time zone comes from the live tz_offset. It is written into both objects so
			// either choice below sends the current zone.
			NTPInfo.put("TimeZone", ctsTimezone(getTimezone()));
			NTPInfoCopy.put("TimeZone", ctsTimezone(getTimezone()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JSONObject temp = NTPInfo;
		// With useCopy, the NTP settings go out as loaded, with only TimeZone refreshed, instead
		// of the edited ones.
		if ( useCopy == true ) temp = NTPInfoCopy;

		StringBuffer strBuf = new StringBuffer(NTPXML);
		Iterator<String> keys = temp.keys();
		while (keys.hasNext()) {
			String key = keys.next();	
			try {
				strBuf = replaceValueForKey(temp,strBuf,key);
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return strBuf.toString();
	}
	
	public String timeSaveParam(String yymmdd,String hhmmss){
		
		try {
			// Joins the two parts with T, the layout getTimeStr reads. The time and tz_offset keys
			// in timeInfo are also written, if the XML has elements with those names.
			timeInfo.put("SystemTime", yymmdd+"T" + hhmmss);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringBuffer strBuf = new StringBuffer(timeXML);
		Iterator<String> keys = timeInfo.keys();
		while (keys.hasNext()) {
			String key = keys.next();	
			try {
				strBuf = replaceValueForKey(timeInfo,strBuf,key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return strBuf.toString();
	}
	
	/**
	 * Replaces the span from the first <key> through the first </key> with <key>value</key>, e.g.
	 * <Enable>false</Enable> becomes <Enable>true</Enable>. Only the first occurrence changes, and
	 * a key with no opening tag leaves the buffer untouched. StringBuffer.replace edits strBuf in
	 * place and returns it.
	 */
	private StringBuffer replaceValueForKey(JSONObject ojson,StringBuffer strBuf,String key) throws JSONException{
		String keyStart = String.format(Locale.ENGLISH,"<%s>",key);
		String keyEnd = String.format(Locale.ENGLISH,"</%s>",key);
		int s1 = strBuf.indexOf(keyStart);
		if ( s1 < 0 )  return strBuf;
		int s2 = strBuf.indexOf(keyEnd);

		String newStart = String.format(Locale.ENGLISH,"<%s>",key);
		String newEnd = String.format(Locale.ENGLISH,"</%s>",key);
		String newVal = ojson.getString(key);
		String newText = newStart+newVal+newEnd;
		// newEnd equals keyEnd, so s2 + newEnd.length() is the index just past the closing tag.
		return strBuf.replace(s1, s2 + newEnd.length(),newText);
	}
}

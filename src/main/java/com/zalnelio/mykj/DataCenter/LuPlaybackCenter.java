/*
 * Keeps the recording calendar for the camera and channel in bindInfo. A month query goes out
 * through DevicesManage and its answer arrives as a broadcast handled by handleMonthRecord; a day
 * query gets its answer through a callback. waitRecord names the query in flight, and answers that
 * arrive when it no longer matches, or that are for another device, are dropped. A one-second
 * timer on the main looper counts ticks and gives up on a slow query while still notifying the
 * listener. Results are cached per month and per day, and setBindInfo empties the caches when the
 * device or channel changes; it must run before any search, and destroy must follow the
 * constructor to unregister the receiver.
 */
package com.zalnelio.mykj.DataCenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.welteren.gcd10000.core.DevRetCallback;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Tools.DateUtil;
import com.zalnelio.mykj.Tools.LuLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LuPlaybackCenter {

    private final static String TAG = "LuPlaybackCenter";

    /**
     * Timeout in timer ticks, one tick per second, so an online camera's query is dropped on the
     * 16th tick; an offline camera's query is dropped after 2 ticks instead.
     */
    final static int _max_record_search_second = 15;

    /**
     * Which kind of answer is awaited; with none, late answers are ignored and the next timer tick
     * stops the timer.
     */
    public enum WaitRecordState {
        zalnelio_WaitRecord_month,
        zalnelio_WaitRecord_day,
        zalnelio_WaitRecord_none
    }

    public LuDisplayBindingInfo bindInfo;
    /**
     * Keyed by yyyy-MM-dd; a day gets an entry only when at least one segment started on that day,
     * so empty days are queried again each time.
     */
    public Map<String, List<LuCloudTimeInfoModel>> videoInfoDictM;
    /**
     * Keyed by zero-padded yyyy-MM; the value is the broadcast's queryResult extra, stored as
     * received.
     */
    public Map<String, String> validDateDictM;
    public String curDateStr;  //yyyy-MM-dd
    String curDatetimeStr;  //yyyy-MM-dd HH:mm:ss
    public long curDateBaseTimeInterval;   //当前日期时间的时间戳(秒)
    /**
     * Checked by hasLoadDataForMonth; a month is added only after an "ok" broadcast.
     */
    List<String> loadedDateArrM; //已经加载了月记录的月份 yyyy-MM
    LuPlaybackCenterInterface mInterface;
    /**
     * Held by handleMonthRecord, the day success callback and timerAction while they test and
     * reset waitRecord and fill the caches.
     */
    private Object m_Lock=new Object();
    WaitRecordState waitRecord;
    /**
     * Date of the latest search, reused to build the date passed to the listener on a month answer
     * or a timeout.
     */
    public int searchYear;
    public int searchMonth;
    public int searchDay;

    Context m_context=null;

    private LuGlobalIntentReceiver mGlobalReceiver=null;

    private Handler mTimerHandler=null;
    private TimerRunnable mRunnable=null;
    /**
     * Ticks since the current search began; each search resets it to 0, even if the timer was
     * already running.
     */
    int searchRecordTimeCount;

    /**
     * Both methods receive a yyyy-MM-dd string and are called after success, failure or timeout
     * alike, so the listener learns whether data arrived only by checking hasLoadDataForMonth or
     * hasLoadDataForDay.
     */
    public interface LuPlaybackCenterInterface {
        void didLoadRecordInfoForMonth(String dateStr);
        void didLoadRecordInfoForDay(String dateStr);
    }

    public LuPlaybackCenter(Context context) {
        this.videoInfoDictM=new HashMap<>();
        this.validDateDictM=new HashMap<>();
        loadedDateArrM=new ArrayList<>();

        this.m_context=context;
        this.mGlobalReceiver = new LuGlobalIntentReceiver();
        //监听Intent消息
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH");
        // registerReceiver with flags exists from API 26; RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            this.m_context.registerReceiver(mGlobalReceiver, localIntentFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        }else{
            this.m_context.registerReceiver(mGlobalReceiver, localIntentFilter);
        }
    }

    /** Unregisters the receiver of the constructor; called once, when the screen is destroyed. */
    public void destroy() {
        // A second call throws IllegalArgumentException, because the receiver is no longer
        // registered.
        this.m_context.unregisterReceiver(mGlobalReceiver);
    }

    public void setInterface(LuPlaybackCenterInterface centerInterface) {
        this.mInterface=centerInterface;
    }

    /**
     * Passes today's full date; the day part becomes searchDay and is echoed back in the month
     * callback.
     */
    public void searchRecordInfoCurMonth() {
        Date curDate=new Date(System.currentTimeMillis());
        String dateStr=DateUtil.parseDateToStr(curDate, "yyyy-MM-dd");
        searchRecordInfoForMonth(dateStr);
    }
    public void searchRecordInfoToday() {
        Date curDate=new Date(System.currentTimeMillis());
        String dateStr=DateUtil.parseDateToStr(curDate, "yyyy-MM-dd");
        searchRecordInfoForDay(dateStr);
    }


    // 加载某月的录像记录
    public void searchRecordInfoForMonth(String YmDate) {
        // Despite the parameter name, this expects yyyy-MM-dd: the fixed substrings at 0-4, 5-7
        // and 8-10 throw on a shorter yyyy-MM string; a month field "03" parses to 3.
        LuLog.d(TAG, "searchRecordInfoForMonth "+YmDate);

        waitRecord=WaitRecordState.zalnelio_WaitRecord_month;

        this.searchYear=Integer.parseInt(YmDate.substring(0, 4));
        this.searchMonth=Integer.parseInt(YmDate.substring(5, 7));
        this.searchDay=Integer.parseInt(YmDate.substring(8, 10));
        this.searchRecordTimeCount=0;

        // The timer starts before the request so the timeout also covers a request that never
        // answers.
        startTimer();

        // 结果通过广播返回，见 handleMonthRecord
        String streamType="all";
        // Year and month are sent unpadded, e.g. month 3 as "3"; bindInfo must be set or this
        // dereferences null.
        DevicesManage.getInstance().getRecordinfoByMonth(bindInfo.camModel.devId, bindInfo.channel,bindInfo.camModel.channelNum, streamType,
                ""+searchYear, ""+searchMonth);
    }

    public void searchRecordInfoForDay(String strDate) {
        LuLog.d(TAG, "searchRecordInfoForDay "+strDate);
        // The current date (and its base timestamp at midnight) is reset only on a date change, so
        // a time set by setCurDatetimeStr for the same day survives.
        if (!strDate.equals(curDateStr)) {
            setCurDateStr(strDate);
        }
        // waitRecord is set before the request so that the callback's state check accepts this
        // answer.
        waitRecord=WaitRecordState.zalnelio_WaitRecord_day;
        this.searchRecordTimeCount=0;
        startTimer();

        this.searchYear=Integer.parseInt(strDate.substring(0, 4));
        this.searchMonth=Integer.parseInt(strDate.substring(5, 7));
        this.searchDay=Integer.parseInt(strDate.substring(8, 10));

        String streamType="all";
        // Captured so that an answer arriving after setBindInfo switched device is recognised as
        // stale and dropped.
        String tmpDevid = this.bindInfo.camModel.devId;

        DevicesManage.getInstance().getRecordInfoByDay(tmpDevid, bindInfo.channel,
                bindInfo.camModel.channelNum, streamType, ""+searchYear, ""+searchMonth, ""+searchDay,
                new DevRetCallback.GetRecordInfoByDayListener() {
                    @Override
                    public void onSuccess(List<RecordListVO> list) {
                        synchronized (m_Lock){
                            // 设备已切换或已不在等待日记录，忽略结果
                            if (waitRecord!=WaitRecordState.zalnelio_WaitRecord_day ||
                                    !tmpDevid.equals(bindInfo.camModel.devId)) {
                                return;
                            }

                            String tmpdate=strDate;

                            List<LuCloudTimeInfoModel> dateList=new ArrayList<>();
                            for (RecordListVO infoVO : list) {
                                LuCloudTimeInfoModel timeInfoModel = new LuCloudTimeInfoModel();
                                timeInfoModel.init(infoVO);
                                // startTimeStr starts with compact yyyyMMdd; it is rebuilt as
                                // yyyy-MM-dd so that only segments starting on the requested day
                                // are kept, and a segment that began the previous evening is left
                                // out.
                                String Ymdstr = String.format(Locale.ENGLISH,"%s-%s-%s", timeInfoModel.startTimeStr.substring(0,4), timeInfoModel.startTimeStr.substring(4,6), timeInfoModel.startTimeStr.substring(6,8));
                                if (Ymdstr.equals(tmpdate)) {
                                    dateList.add(timeInfoModel);
                                }
                            }

                            // An empty day stores nothing, so hasLoadDataForDay stays false for
                            // it.
                            if (dateList.size()>0) {
                                videoInfoDictM.put(tmpdate, dateList);
                            }
                            // The day path does not stop the timer; the next tick sees none and
                            // stops it.
                            waitRecord=WaitRecordState.zalnelio_WaitRecord_none;
                        }

                        // The listener runs outside the lock, so it may start a new search from
                        // inside the callback.
                        if (mInterface!=null) {
                            mInterface.didLoadRecordInfoForDay(strDate);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        LuLog.i(TAG, "load record info by day failed..." + msg);
                        // A failure stores nothing and clears the wait state, so a later timer
                        // tick does not report it a second time.
                        waitRecord=WaitRecordState.zalnelio_WaitRecord_none;
                        if (mInterface!=null) {
                            mInterface.didLoadRecordInfoForDay(strDate);
                        }
                    }
                });
    }

    class LuGlobalIntentReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            switch (intent.getAction())
            {
                case "com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH":
                    handleMonthRecord(intent);
                    break;
            }
        }
    }

    private void handleMonthRecord(Intent intent)
    {
        String did = intent.getStringExtra("DID");
        // Drops broadcasts for another device and any that arrive after a timeout has reset
        // waitRecord; the channel is not compared.
        if (waitRecord!=WaitRecordState.zalnelio_WaitRecord_month || !did.equals(bindInfo.camModel.devId)) {
            return;
        }

        // Built from the search fields before they can change, and passed to the listener even
        // when the result was not "ok".
        String YmdDateStr=String.format(Locale.ENGLISH,"%04d-%02d-%02d",this.searchYear,this.searchMonth,this.searchDay);

        synchronized (m_Lock) {
            // Unlike the day path, the month path stops the timer as soon as its answer arrives.
            this.stopTimer();

            String result = intent.getStringExtra("result");
            // Any result other than "ok" leaves the month unmarked, so hasLoadDataForMonth stays
            // false and the month can be queried again.
            if (result.equals("ok")) {
                // Zero-padded so that month 3 gives "-03", the same seven characters
                // hasLoadDataForMonth cuts from yyyy-MM-dd.
                String date=String.format(Locale.ENGLISH,"%04d-%02d",this.searchYear,this.searchMonth);

                if (!loadedDateArrM.contains(date)) {
                    loadedDateArrM.add(date);
                }

                String queryResult = intent.getStringExtra("queryResult");
                validDateDictM.put(date, queryResult);
            }
            waitRecord=WaitRecordState.zalnelio_WaitRecord_none;
        }

        if (mInterface!=null) {
            mInterface.didLoadRecordInfoForMonth(YmdDateStr);
        }
    }

    public boolean hasLoadDataForMonth(String YmdStr) {
        // Takes a yyyy-MM-dd string and keeps its first seven characters, yyyy-MM.
        String date=YmdStr.substring(0, 7);
        return loadedDateArrM.contains(date);
    }

    public boolean hasLoadDataForDay(String YmdStr) {
        // Today is never reported as cached, so its recordings are fetched again on every request.
        String todayStr=DateUtil.parseDateToStr(new Date(System.currentTimeMillis()), "yyyy-MM-dd");
        if (todayStr.equals(YmdStr)) {
            // 如果是正在查询当天的录像，不判断可以用录像数据
            return false;
        } else {
            return videoInfoDictM.containsKey(YmdStr);
        }
    }

    /**
     * Combines the date with an HH:mm:ss time; the base interval is that moment in seconds, e.g.
     * the date with "00:00:00" gives its midnight.
     */
    public void setCurDateStr(String curYmdStr, String curHmsStr) {
        curDateStr=curYmdStr;
        curDatetimeStr=curYmdStr+" "+curHmsStr;
        Date date=DateUtil.parseStrToDate(curDatetimeStr, "yyyy-MM-dd HH:mm:ss");
        this.curDateBaseTimeInterval=date.getTime()/1000;
    }

    public void setCurDateStr(String curYmdStr) {
        setCurDateStr(curYmdStr, "00:00:00");
    }

    /**
     * Expects yyyy-MM-dd HH:mm:ss; the base interval stays at that day's midnight while
     * curDatetimeStr keeps the full time.
     */
    public void setCurDatetimeStr(String curTimeStr) {
        setCurDateStr(curTimeStr.substring(0, 10));
        curDatetimeStr=curTimeStr;
    }

    public void setBindInfo(LuDisplayBindingInfo bindInfo) {
        // Caches are cleared only when the device id or channel differs; for the same pair the old
        // bindInfo object is kept and the new one is not stored.
        if (this.bindInfo==null ||
                !this.bindInfo.camModel.devId.equals(bindInfo.camModel.devId) ||
                this.bindInfo.channel!=bindInfo.channel) {
            this.bindInfo=bindInfo;
            this.validDateDictM.clear();
            this.videoInfoDictM.clear();
            this.loadedDateArrM.clear();
        }
    }

    /**
     * ------------------------ -------------------- 搜索控制器; 主要处理搜索超时.--------------------------
     */
    public void startTimer() {
        // The handler uses the main looper, so timerAction runs on the main thread; while a
        // runnable is pending, a new search only resets the counter and the ticks keep their pace.
        if (mTimerHandler==null) {
            mTimerHandler=new Handler(this.m_context.getMainLooper());
        }
        if (mRunnable==null) {
            mRunnable=new TimerRunnable();
            mTimerHandler.postDelayed(mRunnable, 1000);
        }
    }

    /**
     * Clearing mTimerHandler also stops the repost at the end of TimerRunnable.run, even when this
     * is called from inside timerAction.
     */
    public void stopTimer() {
        LuLog.d(TAG, "stopTimer...");
        if (mRunnable!=null) {
            mTimerHandler.removeCallbacks(mRunnable);
            mRunnable=null;
            mTimerHandler=null;
        }
    }

    public void timerAction() {
        LuLog.d(TAG, "timer action...");
        synchronized (m_Lock){
            if (waitRecord==WaitRecordState.zalnelio_WaitRecord_none) {
                stopTimer();
                return;
            }
            searchRecordTimeCount++;

            // && binds tighter than ||, so this reads (count > 2 and offline) or count > 15: an
            // offline camera gives up on tick 3, an online one on tick 16.
            if (searchRecordTimeCount>2 && bindInfo.camModel.isOffline() ||
                    searchRecordTimeCount>_max_record_search_second) {
                LuLog.i(TAG, "搜索超时");
                stopTimer();

                // The state is copied, then reset, so that an answer arriving after the timeout is
                // ignored, while the right listener method is still chosen.
                WaitRecordState wr=waitRecord;
                waitRecord=WaitRecordState.zalnelio_WaitRecord_none;
                if (wr==WaitRecordState.zalnelio_WaitRecord_day) {
                    if (mInterface!=null) {
                        String dateStr=String.format(Locale.ENGLISH,"%04d-%02d-%02d",this.searchYear,this.searchMonth,this.searchDay);
                        mInterface.didLoadRecordInfoForDay(dateStr);
                    }
                } else if (wr==WaitRecordState.zalnelio_WaitRecord_month) {
                    if (mInterface!=null) {
                        String dateStr=String.format(Locale.ENGLISH,"%04d-%02d-%02d",this.searchYear,this.searchMonth,this.searchDay);
                        mInterface.didLoadRecordInfoForMonth(dateStr);
                    }
                }
            }
        }
    }

    private class TimerRunnable implements Runnable {
        @Override
        public void run()
        {
            timerAction();

            // Reposts only if timerAction did not stop the timer, giving one tick per second until
            // the state returns to none or the query times out.
            if (mTimerHandler != null) {
                mTimerHandler.postDelayed(this, 1000);
            }
        }
    }
}

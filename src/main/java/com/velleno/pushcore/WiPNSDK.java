/*
 * Subscribes a device DID to push notifications, unsubscribes it, checks its subscriptions and
 * toggles push, using NDT peer messaging, all through one shared singleton. Each public entry
 * point first picks the query-server DIDs, init string and key by the DID prefix. It then tears
 * down and re-initialises the NDT and SPS libraries and asks a query server for the
 * subscribe-server string. Last, it sends a command line to one of the listed subscribe servers.
 * WiPN_QueryAll and WiPN_API_Send do every network exchange under one lock, trying servers in turn
 * and retrying on chosen error codes. The steps must run in order: initNDT, then subQuary (which
 * stores gSubsString), then Subscribe, ChkSubscribe or the private enablePush, which read
 * gSubsString and the shared agent, app and token fields.
 */
package com.velleno.pushcore;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cs2.sps.SPS_API;
import com.torbemex.ppcs_api.DPS_API;
import com.ndt.ppcs_api.NDT_API;
import com.ndt.ppcs_api.st_NDT_NetInfo;
import com.velleno.pushcore.aipn.PushMsgModel;
import com.velleno.utils.PushLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WiPNSDK {
    private static final String TAG = "WiPNSDK";
    /**
     * Init string that initNDT passes to NDT_PPCS_Initialize; the public entry points overwrite it
     * per platform before calling initNDT.
     */
    private String initString = "EBGDEJBJKGJKGGJJEPGNFPEHHBNLCBMDCJFEFPHABJNJLDPBHNBHGIOIGOOMJIPOBNJPPDDILMNGFKHGJMIBJDBJ";// 要初始化的
    private String initString_ZWAP = "EBGDEJBJKGJKGGJJEPGNFPEHHBNLCBMDCJFEFPHABJNJLDPBHNBHGIOIGOOMJIPOBNJPPDDILMNGFKHGJMIBJDBJ";
    private String initString_GLS = "EBGAEDBDKJJAGMJDEEGBFDEPHKMLHFIIHEAIBAGHEBJNPFKGGBBCGLPDDGKDNJPFBAILKECCLFNIEICPNNILJHEHNALHBEHDBFHIDHFPILOEBNGAFG";
    private String initString_iotb = "EEGDFHBLKGJOGCJEFOHCFOFMDBNIDOMEBFGMGCAHGKLKIKMKBOHDAMIPEGMKLLMMCOPENFBAJPKNDAFNKNLHIOEPMLKNBMGOEKDCHOBLIEPPAKHGADAIOEMAHBNAFJGB";
    /**
     * Query-server DIDs that subQuary hands to WiPN_QueryAll; replaced per platform by the public
     * entry points.
     */
    private String[] QueryDID = {"ZWYZ-000003-KMZBM","ZWYZ-000004-FKZEP","ZWYZ-000005-TDTUK","ZWYZ-000006-HZCBL","ZWYZ-000007-NRLGW","ZWYZ-000008-NWNJC"};//要查询的
    private String[] QueryDID_ZWIOTB = {"IOTBAA-000003-HDLYX","IOTBAA-000004-ZZRGJ","IOTBAA-000005-WYYUC","IOTBAA-000006-ZMJFF","IOTBAA-000007-GGWCG","IOTBAA-000008-MLJWK","IOTBAA-000009-MKFYV","IOTBAA-000010-MTDEF"};
    /**
     * Used only as the key argument of DPS_Initialize in getDPSToken.
     */
    private static final String gEncDecKey = "YOUR_AES128_KEY!";   //WiPN加密、解密字串生成KEY键
    /**
     * Static key passed to NDT_PPCS_Initialize by initNDT; reassigned on each platform switch.
     */
    private static String aes128key = "YOUR_AES128_KEY!";
    private static final String aes128key_old = "YOUR_AES128_KEY!";
    private WiPN_StringEncDec iPNStringEncDec = new WiPN_StringEncDec();


    /**
     * Value of "Subs=" from the last successful query, in the form "count,SN1,SN2,...";
     * WiPN_API_Send parses it into the list of servers to try, so it stays null until a query
     * succeeds.
     */
    private String gSubsString;   //Subscribe Server String
    /**
     * Sent as the CH= value of every command; only its initialiser sets it, so CH=0 goes out.
     */
    private long gEventCH = 0x00000000;
    /**
     * When null or empty, commands and replies travel as plain bytes; when set, it must be exactly
     * 16 characters or both send methods return WiPN_ERROR_InvalidParameter.
     */
    private String gWiPN_Key = null;

    private boolean querySuccess = false;

    /**
     * Serialises the send/receive exchanges of WiPN_QueryAll and WiPN_API_Send; it is held through
     * the receive timeout, so a second caller can wait 3 to 6 seconds or more.
     */
    private Lock mutex_SendTo = new ReentrantLock();//新建锁

    /**
     * Mode argument passed to every NDT_PPCS_SendTo and NDT_PPCS_SendToByServer call.
     */
    private int SendToMode = 1;

    public static String LANG = "";

    public String AG_Name = "";
    /**
     * Static app name and DPS token, read as APP= and INFO= by every command builder;
     * checkSubscribe and the public enablePush overwrite them.
     */
    public static String gAPP_Name = "";
    public static String sub_token = "";

    /**
     * Returned by the validation checks of the send methods and by the public enablePush.
     */
    public static final int WiPN_ERROR_InvalidParameter = -1000;


    /**
     * DID set by subOrUnSub and read by Subscribe as the DID= value.
     */
    private String curDid = "";

    private WiPNSDK() {
    }

    private static final String aes128key_ZWIOTB = "YOUR_IOTB_KEY_16";

    private static WiPNSDK instance;

    /**
     * Creates the single instance lazily, checking again inside the class lock so that two racing
     * first callers do not both construct one.
     */
    public static WiPNSDK getInstance() {
        if (instance == null) {
            synchronized (WiPNSDK.class) {
                if (instance == null) {
                    instance = new WiPNSDK();
                }
            }
        }
        return instance;
    }


    /**
     * Initialises DPS with a fixed server and port, acquires a token into a zeroed 48-byte buffer,
     * stores the result in the static sub_token and deinitialises DPS. Any failure returns "". A
     * return of -2 from DPS_Initialize is let through like a non-negative one.
     */
    public static String getDPSToken() {

        int nRet = DPS_API.DPS_Initialize("203.0.113.10", 32750, gEncDecKey, 0);
        if ((nRet < 0) && (-2 != nRet)) {
            PushLog.d(TAG, String.format("DPS_Initialize fail ret=%d[%s]", nRet, nRet));
            return "";
        }
        int nTokenLen = 48;
        byte[] bDpsToken = new byte[nTokenLen];
        Arrays.fill(bDpsToken, (byte) 0);
        nRet = DPS_API.DPS_TokenAcquire(bDpsToken, nTokenLen);
        if (nRet < 0) {
            PushLog.e(TAG, "DPS_TokenAcquire fail ret = " + nRet);
            return "";
        }
        // Only the first 32 bytes become the token, decoded with the platform default charset; the
        // remaining 16 bytes of the buffer are dropped.
        sub_token = new String(Arrays.copyOf(bDpsToken, 32));

        PushLog.e(TAG, "get new token");
        DPS_API.DPS_DeInitialize();
        return sub_token;
    }


    /**
     * Initialises NDT with the current initString and aes128key, then waits for the library to
     * report a nonzero UTCT before starting SPS. Callers treat a return below -1 as failure, and 0
     * and -1 are both logged as success.
     */
    public int initNDT() {
        int nRet;
        String token = initString;
        nRet = NDT_API.NDT_PPCS_Initialize(token, 0, null, aes128key);
        // Polls up to 300 times at 10 ms, so about 3 seconds at most; the wait happens even when
        // initialisation failed, and ends silently if no UTCT ever appears.
        for (int nIndex = 0; nIndex < 300; nIndex++) {
            long utct = time_NDT(null);
            if (0 != utct) {//polling ,get correct UTCT
                PushLog.d(TAG, "UTCT=0x" + Long.toHexString(utct));
                break;
            }
            try {
                Thread.sleep(10);// sleep 10 ms
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        SPS_API.CS2_SPS_Initialize();
        if ((nRet == 0) || (nRet == -1)) {
            PushLog.d(TAG, "NDT_PPCS_Initialize Success");
        } else {
            PushLog.d(TAG, "NDT_PPCS_Initialize fail, ret:" + nRet + ", 请查看 NDT 错误码");
        }
        return nRet;
    }
    /**
     * 订阅 / 取消订阅
     */
    public void subOrUnSub(Handler mHandler,final String did,final boolean subOrUnSub) {
        // Kept in a field because Subscribe builds its command from curDid rather than from a
        // parameter.
        curDid = did;
        final Message msg = mHandler.obtainMessage();
        // split never yields a null first element; a DID without '-' gives the whole DID as the
        // prefix. If neither prefix matches, the QueryDID, initString and key left by the previous
        // call stay in force.
        String platFormPre = did.split("-")[0];
        String chkDID = did;
        if (platFormPre != null) {
            if (platFormPre.contains("ZWYZ")) {
                QueryDID = new String[]{"ZWYZ-000003-KMZBM","ZWYZ-000004-FKZEP","ZWYZ-000005-TDTUK","ZWYZ-000006-HZCBL","ZWYZ-000007-NRLGW","ZWYZ-000008-NWNJC"};
                initString = initString_ZWAP;
                aes128key = "YOUR_AES128_KEY!";
            } else if(platFormPre.contains("GLS")){
                QueryDID = new String[]{"ZWGLS-000003-NKFYH","ZWGLS-000004-SEJDY","ZWGLS-000005-YYWRS","ZWGLS-000006-MFWFU","ZWGLS-000007-FEHRJ","ZWGLS-000008-FVHDH"};
                initString = initString_GLS;
                aes128key = "YOUR_AES128_KEY!";
            }
        }
        int nRet = 0;
        // Both libraries are torn down first so that initNDT starts over with the init string and
        // key chosen above.
        NDT_API.NDT_PPCS_DeInitialize();
        nRet = SPS_API.CS2_SPS_DeInitialize();

        nRet = initNDT();
        if (nRet < -1) {
            // Result codes posted to the Handler are 1001 for failure and 1002 for success, with
            // the numeric code or reply text as the error field.
            sendMsg(msg,1001,subOrUnSub?"Subscribe":"UnSubscribe",AG_Name,sub_token,chkDID,""+nRet);
            return;
        }

        if(subOrUnSub) {
            // Here only an exact 0 from the query counts as success; any other value is posted as
            // a 1001 failure and no command is sent.
            nRet = subQuary(chkDID, QueryDID);
            if (0 != nRet) {
                sendMsg(msg,1001,"Subscribe",AG_Name,sub_token,chkDID,""+nRet);
                return ;
            }
            // Subscribe returns either the server's reply text or the numeric send code as text,
            // so any reply containing "OK" is treated as success.
            String res = Subscribe("Subscribe");
            if(res.contains("OK")){
                sendMsg(msg,1002,"Subscribe",AG_Name,sub_token,chkDID,"0");
            }else{
                sendMsg(msg,1001,"Subscribe",AG_Name,sub_token,chkDID,res);
            }
        }else {
            nRet = subQuary(chkDID, QueryDID);
            if (0 != nRet) {
                sendMsg(msg,1001,"UnSubscribe",AG_Name,sub_token,chkDID,""+nRet);
                return ;
            }
            String res = Subscribe("UnSubscribe");
            if(res.contains("OK")){
                sendMsg(msg,1002,"UnSubscribe",AG_Name,sub_token,chkDID,"0");
            }else{
                sendMsg(msg,1001,"UnSubscribe",AG_Name,sub_token,chkDID,res);
            }
        }
    }


    /**
     * Fills the pooled Message with the result code and a PushMsgModel whose sub key is always
     * empty, then dispatches it; each path of subOrUnSub calls this once and then returns, because
     * a Message can be sent only once.
     */
    private void sendMsg(Message msg, int result,String action,String agentName,String token,String mDID,String error){
        msg.what = result;
        PushMsgModel model = new PushMsgModel();
        model.setDid(mDID);
        model.setAction(action);
        model.setAgent(agentName);
        model.setToken(token);
        model.setSubKey("");
        model.setErrorCode(error);
        msg.obj = model;
        msg.sendToTarget();
    }
    /**
     * 获取订阅状态
     */
    public  int checkSubscribe(Handler mHandler,String agentName,String packageName,String dpsToken) {
        // These become the AG=, APP= and INFO= values that ChkSubscribe sends.
        sub_token = dpsToken;
        AG_Name = agentName;
        gAPP_Name = packageName;
        chkErrorStr = "";
        // Cleared first so that a failed check does not report the list from an earlier call.
        if(gSubscribed_DID_CH != null){
            gSubscribed_DID_CH.clear();
        }
        final Message msg = mHandler.obtainMessage();
        // The check always uses this fixed DID and the GLS server set, whatever DID the caller is
        // working with.
        String chkDID = "NGLSPP-545104-BENFH";
        QueryDID = new String[]{"ZWGLS-000003-NKFYH", "ZWGLS-000004-SEJDY", "ZWGLS-000005-YYWRS", "ZWGLS-000006-MFWFU", "ZWGLS-000007-FEHRJ", "ZWGLS-000008-FVHDH"};
        initString = "EBGAEDBDKJJAGMJDEEGBFDEPHKMLHFIIHEAIBAGHEBJNPFKGGBBCGLPDDGKDNJPFBAILKECCLFNIEICPNNILJHEHNALHBEHDBFHIDHFPILOEBNGAFG";
        aes128key = "YOUR_AES128_KEY!";

        int nRet = 0;
        NDT_API.NDT_PPCS_DeInitialize();
        nRet = SPS_API.CS2_SPS_DeInitialize();

        nRet = initNDT();
        if (nRet < -1) {
            // On init failure the Message carries the negative init code as its what value, with
            // no bundle.
            msg.what = nRet;
            msg.sendToTarget();
            return nRet;
        }
        // The query result is overwritten unchecked. If the query failed, ChkSubscribe sends to
        // whatever gSubsString still holds; a null one makes WiPN_API_Send return -1000, which
        // ChkSubscribe reports as 1008.
        nRet = subQuary(chkDID, QueryDID);
        nRet = ChkSubscribe(chkDID);
        Bundle data = new Bundle();
        // sub_list is the subscribed DIDs joined by commas, in HashMap iteration order, which
        // follows no set rule.
        if(null != gSubscribed_DID_CH && gSubscribed_DID_CH.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (Iterator<String> iterator = gSubscribed_DID_CH.keySet().iterator(); iterator.hasNext(); ) {
                String did = iterator.next();
                sb.append(did);
                if (iterator.hasNext()) {
                    sb.append(",");
                }
            }

            data.putString("sub_list", sb.toString());
        }
        // 1005 means a list was parsed, 1007 means not subscribed; everything else becomes 1008,
        // with the server's RET value under chk_error when one was parsed.
        if (1005 == nRet) {
            msg.what = 1005;
        } else if (1007 == nRet) {
            msg.what = 1007;
        } else {
            msg.what = 1008;
            if(chkErrorStr != null && chkErrorStr.length() > 0) {
                data.putString("chk_error", chkErrorStr);
            }
        }
        data.putString("CK_PLATFORM","CK_WIPN");
        data.putString("CK_DID",chkDID);
        msg.setData(data);
        msg.sendToTarget();
        return nRet;
    }
    /**
     * Filled by ChkSubscribe from the "key:value" entries of the List= reply; checkSubscribe reads
     * only its keys.
     */
    Map<String,String> gSubscribed_DID_CH = new HashMap<String,String>();
    private boolean gDID_Subscribed = false;

    /**
     * Stores the caller's values in the shared fields, three of them static. It then selects the
     * platform by DID prefix, reinitialises NDT, queries, and sends the toggle. A failed query
     * returns its negative code without sending the toggle.
     */
    public  int enablePush(String AG_Name,String gAPP_Name, String sub_token, String did, boolean isEnablePush) {
        this.sub_token = sub_token;
        this.AG_Name = AG_Name;
        this.gAPP_Name = gAPP_Name;
        int nRet = 0;
        // contains("NGL") already covers "NGLS". Other prefixes keep the previous platform
        // selection, as in subOrUnSub.
        String platFormPre = did.split("-")[0];
        if (platFormPre != null) {
            if (platFormPre.contains("ZWYZ")) {
                QueryDID = new String[]{"ZWYZ-000003-KMZBM","ZWYZ-000004-FKZEP","ZWYZ-000005-TDTUK","ZWYZ-000006-HZCBL","ZWYZ-000007-NRLGW","ZWYZ-000008-NWNJC"};
                initString = initString_ZWAP;
                aes128key = "YOUR_AES128_KEY!";
            } else if(platFormPre.contains("NGL")|| platFormPre.contains("NGLS")){
                QueryDID = new String[]{"ZWGLS-000003-NKFYH","ZWGLS-000004-SEJDY","ZWGLS-000005-YYWRS","ZWGLS-000006-MFWFU","ZWGLS-000007-FEHRJ","ZWGLS-000008-FVHDH"};
                initString = "EBGAEDBDKJJAGMJDEEGBFDEPHKMLHFIIHEAIBAGHEBJNPFKGGBBCGLPDDGKDNJPFBAILKECCLFNIEICPNNILJHEHNALHBEHDBFHIDHFPILOEBNGAFG";
                aes128key = "YOUR_AES128_KEY!";
            }
        } else {
            return WiPN_ERROR_InvalidParameter;
        }
        NDT_API.NDT_PPCS_DeInitialize();
        nRet = SPS_API.CS2_SPS_DeInitialize();
        nRet = initNDT();
        if (nRet < -1) {
            return  nRet;
        }
        // Unlike subOrUnSub, any non-negative query code lets the toggle go out.
        nRet = subQuary(did, QueryDID);
        if (nRet < 0) {
            return nRet;
        }
        // Calls the private four-argument overload; gAPP_Name is read there from the static field
        // just set.
        return enablePush(AG_Name, sub_token, did, isEnablePush);
    }


    /**
     * Builds a command such as "DID=X&CH=0&AG=a&APP=p&INFO=t&ACT=EnablePush&" and sends it once
     * through WiPN_API_Send with a 128-byte reply buffer. The "OK" check only decides the log
     * line, so a server refusal still returns the non-negative send code.
     */
    private  int enablePush(String agName, String sub_token, String mDID, boolean isEnablePush){
        String cmd_line = "";
        String ACT = isEnablePush ? "EnablePush" : "DisablePush";
        cmd_line += "DID=" + mDID + "&";
        cmd_line += "CH=" + gEventCH + "&";
        cmd_line += "AG=" + agName + "&";    //厂商
        cmd_line += "APP=" + gAPP_Name + "&";
        cmd_line += "INFO=" + sub_token + "&";
        cmd_line += "ACT=" + ACT + "&";
        PushLog.e(TAG,"enablePush:"+cmd_line);
        int nRet = 0;
        int nRecvSize = 128;
        byte[] pRecvBuf = new byte[nRecvSize];
        nRet = WiPN_API_Send(gSubsString, cmd_line, pRecvBuf,
                new int[]{nRecvSize}, null, null, null);
        if (nRet >= 0) {
            String ss = getAvailableString(pRecvBuf);
            if (ss.contains("OK")) {
                PushLog.e(TAG,"enablePush:, CH:"+gEventCH + ", set "+ACT+" OK");
            } else {
                PushLog.e(TAG,"enablePush:, CH:"+gEventCH + ", set "+ACT+" failed:"+ss);
            }
        } else {
            PushLog.e(TAG,"enablePush:, CH:"+gEventCH + ", set "+ACT+" failed:"+nRet);
        }
        return nRet;
    }

    private String chkErrorStr = "";


    /**
     * Returns -1 without querying when network detection gets no hello ack from the server.
     * Otherwise it returns the WiPN_QueryAll code and, when the reply holds "Subs=", stores that
     * value in gSubsString for the send methods.
     */
    private  int subQuary(String chkDID, String[] QueryDID) {
        int[] nRet_NetworkDetect = {0};
        NetworkDetect(nRet_NetworkDetect);
        if (1 != nRet_NetworkDetect[0]) {
            return -1;
        }
        int nRet = 0;
        int nRecvSize = 1280;
        byte[] pRecvBuf = new byte[nRecvSize];
        Arrays.fill(pRecvBuf, (byte) 0);
        int[] nBufSize = {nRecvSize};
        nRet = WiPN_QueryAll( chkDID, this.QueryDID, pRecvBuf, nBufSize, null, null);
        // Get Subscribe Server String (for WiPN_API_Send() use)
        String QS_RetStr;
        // The reply is read only up to its first zero byte, which drops the unused tail of the
        // 1280-byte buffer.
        QS_RetStr = new String(Arrays.copyOf(pRecvBuf, getValidLength(pRecvBuf)));
        PushLog.d(TAG, "WiPN_QueryAll (" + nBufSize[0] + " byte): " + QS_RetStr);
        if (nRet >= 0) {
            int nMarkIndex = QS_RetStr.indexOf("Subs=");
            // indexOf must be above 0, so a reply that begins with "Subs=" is treated like one
            // without it.
            if (nMarkIndex > 0) {
                getSubsString(QS_RetStr);
                PushLog.d(TAG, "WiPN Query SubsString=" + gSubsString);
                querySuccess = true;
            } else {
                PushLog.d(TAG, "WiPN Query failed:" + QS_RetStr);
            }
        } else {
            PushLog.d(TAG, "WiPN Query failed:" + nRet);
        }

        return nRet;
    }


    /**
     * Sends "DID=<device>&" to one query server and receives one reply into QSResultBuf, updating
     * BufSize[0] when a key is set. It returns WiPN_ERROR_InvalidParameter on bad arguments, the
     * last negative send or receive code on failure, or the non-negative receive code.
     */
    public int WiPN_QueryAll(String Device_DID, String[] QS_DID, byte[] QSResultBuf, int[] BufSize, String NDTByServerString, String NDTByAES128Key) {
        /* Check the Parameters */
        if (null == Device_DID || 0 == Device_DID.length()) {
            PushLog.d(TAG, "WiPN_QueryAll: " + "Invalid Device DID!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (null == QS_DID || 0 == QS_DID.length) {
            PushLog.d(TAG, "WiPN_QueryAll: " + "Invalid QS DID!!");
            return WiPN_ERROR_InvalidParameter;
        }
        int i;
        // Stops at the first null entry, so any null in the array fails the check below.
        for (i = 0; i < QS_DID.length; i++) {
            if (null == QS_DID[i]) {
                break;
            }
        }
        if (i != QS_DID.length) {
            PushLog.d(TAG, "WiPN_QueryAll: " + "_QS_DID[" + i + "] have no DID!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (null == QSResultBuf || 0 == BufSize[0]) {
            PushLog.d(TAG, "WiPN_QueryAll: " + "Invalid QSResultBuf or BufSize!!");
            return WiPN_ERROR_InvalidParameter;
        }
        // An override server string must be at least 48 characters and needs a 16-character key;
        // with it null, the plain NDT_PPCS_SendTo path is used.
        if (null != NDTByServerString && (48 > NDTByServerString.length())) {
            PushLog.d(TAG, "WiPN_QueryAll: " + "Invalid NDTByServerString Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (null != NDTByAES128Key && (16 != NDTByAES128Key.length())) {
            PushLog.d(TAG, "WiPN_QueryAll: " + "Invalid NDTByAES128Key Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (null != NDTByServerString && null == NDTByAES128Key) {
            PushLog.d(TAG, "WiPN_QueryAll: " + "NDTByAES128Key is null, Invalid NDTByAES128Key!!");
            return WiPN_ERROR_InvalidParameter;
        }

        String QueryCmd;
        QueryCmd = "DID=" + Device_DID + "&";

        PushLog.d(TAG, "WiPN_QueryAll: " + "QueryCmd: " + QueryCmd);
        int nQueryCmdLen = QueryCmd.length();
        // Encrypted output is sized 3 + 2 × command length; for example "DID=AB-1-C&" has 11
        // characters, giving 25 bytes.
        int nEncDecSize = 3 + nQueryCmdLen * 2;
        byte[] pEncDecBuf = new byte[nEncDecSize];

        int nSendSize;
        byte[] pSendBuf;
        Arrays.fill(pEncDecBuf, (byte) 0);

        if (null == gWiPN_Key || 0 == gWiPN_Key.length()) {
            // Without a key the raw command bytes are sent, with the character count as size,
            // which matches the byte count only for single-byte text.
            pSendBuf = QueryCmd.getBytes();
            nSendSize = nQueryCmdLen;
        } else {
            PushLog.d(TAG, "WiPN_QueryAll: " + "WiPN_Key is set");
            if (16 != gWiPN_Key.length()) {
                PushLog.d(TAG, "WiPN_QueryAll: " + "Invalid WiPN Key!!");
                return WiPN_ERROR_InvalidParameter;
            }

            iPNStringEncDec.iPN_StringEnc(gWiPN_Key.getBytes(), QueryCmd.getBytes(), pEncDecBuf, nEncDecSize);
            pSendBuf = pEncDecBuf;
            nSendSize = getValidLength(pEncDecBuf);
        }

        byte[] pRecvBuf;
        int Handle = -1;

        // One flag per server: 0 untried, -1 failed once with -27, 1 done or given up. The extra
        // last slot is set to 1 and is never indexed by the loops.
        byte[] _bQsSent = new byte[QS_DID.length + 1];      // 传送旗标, (1:已传送，-1:送失败，0:未送)
        Arrays.fill(_bQsSent, (byte) 0);
        _bQsSent[QS_DID.length] = 1;

        int nRet = -1;
        Random rCounter = new Random();

        rCounter.setSeed(System.currentTimeMillis());
        short sbErrorTime = 0;
        int nRecvRetry = 0;
        // Masking off the sign bit keeps the modulo non-negative. For example, with 6 servers, 13
        // gives 1, and because the loop increments before sending, the first attempt goes to index
        // 2.
        int n_SendTo_Index = rCounter.nextInt() & 0x7FFFFFFF;
        n_SendTo_Index %= QS_DID.length;


        mutex_SendTo.lock();
        try {
            PushLog.d(TAG, "WiPN_QueryAll: " + "get the mutex_SendTo lock!");
            while (true) {
                // A send happens only when no handle is open; after a -36 receive error the handle
                // is reset so the next unmarked server is tried.
                if (Handle < 0) {
                    for (i = 0; i < QS_DID.length; i++) {
                        n_SendTo_Index++;
                        n_SendTo_Index %= QS_DID.length;
                        if (1 == _bQsSent[n_SendTo_Index]) {
                            continue;
                        }
                        PushLog.d(TAG, "WiPN_QueryAll: " + "send cmd to QS[" + n_SendTo_Index + "]=" + QS_DID[n_SendTo_Index]
                                + ", cmdSize=" + nSendSize + ", NDT_PPCS_SendTo ...");

                        if (null == NDTByServerString) {
                            Handle = NDT_API.NDT_PPCS_SendTo(QS_DID[n_SendTo_Index], pSendBuf, nSendSize, SendToMode);
                        } else {
                            Handle = NDT_API.NDT_PPCS_SendToByServer(QS_DID[n_SendTo_Index], pSendBuf, nSendSize, SendToMode, NDTByServerString, NDTByAES128Key);
                        }
                        nRet = Handle;
                        if (Handle < 0) {
                            PushLog.d(TAG, "WiPN_QueryAll: " + "send cmd to QS(" + QS_DID[n_SendTo_Index] + ") failed: ret=" + Handle);
                            if (-1 != _bQsSent[n_SendTo_Index]) {
                                // On -23 the same server is retried up to 5 times: i-- and
                                // n_SendTo_Index-- undo the loop's increments. The counter is
                                // shared across servers, so after the fifth retry it resets and
                                // the server is marked done.
                                if (-23 == Handle) {
                                    if (5 > sbErrorTime) {
                                        sbErrorTime++;
                                        i--;
                                        n_SendTo_Index--;
                                        continue;
                                    } else {
                                        sbErrorTime = 0;
                                        _bQsSent[n_SendTo_Index] = 1;
                                    }
                                }
                                else if (-27 == Handle) {
                                    sbErrorTime = 0;
                                    _bQsSent[n_SendTo_Index] = -1;
                                    i--;
                                    n_SendTo_Index--;
                                    continue;
                                }
                            }
                            // 已尝试传送过一次(-1)的，标记为已传送
                            else if (-1 == _bQsSent[n_SendTo_Index]) {
                                _bQsSent[n_SendTo_Index] = 1;
                            }
                        } else {
                            _bQsSent[n_SendTo_Index] = 1;
                            break;
                        }
                    }
                    // Every server failed to send, so the loop exits with the last negative send
                    // code.
                    if (Handle < 0) {
                        break;
                    }
                }

                // This buffer is filled only when a key is set; without one the reply goes
                // straight into the caller's buffer.
                pRecvBuf = new byte[1280];
                Arrays.fill(pRecvBuf, (byte) 0);
                int[] nRecvSize = {1280};
                int nNetTimeout = 3000;
                PushLog.d(TAG, "WiPN_QueryAll: " + "send cmd to QS(" + QS_DID[n_SendTo_Index]
                        + ") success! Handle=" + Handle + ", NDT_PPCS_RecvFrom set Timeout: "
                        + nNetTimeout + " ms ...");
                if (null == gWiPN_Key || 0 == gWiPN_Key.length()) {
                    nRet = NDT_API.NDT_PPCS_RecvFrom(Handle, QSResultBuf, BufSize, nNetTimeout);
                } else {
                    nRet = NDT_API.NDT_PPCS_RecvFrom(Handle, pRecvBuf, nRecvSize, nNetTimeout);
                }
                if (nRet >= 0) {
                    if (null != gWiPN_Key && 0 != gWiPN_Key.length()) {
                        iPNStringEncDec.iPN_StringDnc(gWiPN_Key.getBytes(), pRecvBuf, QSResultBuf, BufSize[0]);
                        // After decryption BufSize[0] becomes the length up to the first zero byte
                        // of the decrypted text.
                        BufSize[0] = getValidLength(QSResultBuf);
                    }
                    String ss = getAvailableString(QSResultBuf);
                    PushLog.d(TAG, "WiPN_QueryAll: " + "From Server(Handle=" + Handle + ",QS[" + i + "]=" + QS_DID[i]
                            + ",Size=" + BufSize[0] + "):" + ss);
                    break;
                }
                PushLog.d(TAG, "WiPN_QueryAll: " + "NDT_PPCS_RecvFrom: QS[" + n_SendTo_Index + "]="
                        + QS_DID[n_SendTo_Index] + ", ret=" + nRet);

                // -27, -29 and -3 get one more receive on the same handle; nRecvRetry is never
                // reset, so only one such retry happens per call.
                if ((-27 == nRet) || (-29 == nRet) || (-3 == nRet)) {
                    // 接收失败时重试一次
                    if (1 != nRecvRetry) {
                        nRecvRetry++;
                        continue;
                    }
                } else if (-36 == nRet) {
                    NDT_API.NDT_PPCS_CloseHandle(Handle);
                    PushLog.d(TAG, "WiPN_QueryAll: " + "NDT_PPCS_CloseHandle(" + Handle + ")! retry to send ...");
                    Handle = -1;
                    continue;
                }
                break;
            }
        } finally {
            mutex_SendTo.unlock();
            PushLog.d(TAG, "WiPN_QueryAll: " + "release the mutex_SendTo lock!");
        }
        // The open handle is closed after the lock is released, on both the success and failure
        // exits.
        if (Handle >= 0) {
            NDT_API.NDT_PPCS_CloseHandle(Handle);
            PushLog.d(TAG, "WiPN_QueryAll: " + "NDT_PPCS_CloseHandle(" + Handle + ") done!");
        }
        return nRet;
    }

    /**
     * Probes the network with a 3000 ms timeout and writes the server hello ack flag into slot 0;
     * subQuary goes on only when it is 1.
     */
    public void NetworkDetect(int[] nRet_NetworkDetect){
        PushLog.d(TAG, "------------------ NDT_NetInfo:-------------------");
        st_NDT_NetInfo netinfo = new st_NDT_NetInfo();
        NDT_API.NDT_PPCS_NetworkDetect(netinfo, 3000);
        PushLog.d(TAG, "My Lan IP:" + netinfo.getLanIP() + ",Port=" + netinfo.getLanPort());
        PushLog.d(TAG, "My Wan IP:" + netinfo.getWanIP() + ",Port=" + netinfo.getWanPort());
        PushLog.d(TAG, "Server Hello Ack: " + (1 == netinfo.bServerHelloAck ? "Yes" : "No"));
        nRet_NetworkDetect[0] = netinfo.bServerHelloAck;
        if (0 == netinfo.bServerHelloAck) {
            PushLog.d(TAG, "*** Warning!! CS didn't response!!");
        }
        PushLog.d(TAG, "--------------------------------------------------");
    }

    /**
     * Takes the text between "Subs=" and the next '&'; for example "RET=0&Subs=2,SN1,SN2&" gives
     * "2,SN1,SN2". The first substring starts at the marker, so the marker is at 0 in temp and the
     * value begins at offset 5.
     */
    public void getSubsString(String QS_RetStr) {
        if (null == QS_RetStr || 0 == QS_RetStr.length()) {
            PushLog.d(TAG, "in " + "getSubsString" + ": " + "Invalid QSResultString parameter!!");
            return;
        }


        int nStartIndex, nEndIndex, nRetLen;
        nStartIndex = QS_RetStr.indexOf("Subs=");
        nRetLen = QS_RetStr.length();
        String temp = QS_RetStr.substring(nStartIndex, nRetLen);

        nStartIndex = temp.indexOf("Subs=");
        nEndIndex = temp.indexOf("&");
        gSubsString = temp.substring(nStartIndex + 5, nEndIndex);

        PushLog.d(TAG, "SubscribeServerString=" + gSubsString);
    }

    /**
     * Reads the library's version string and parses, as hex, the 8 characters that start 7 past
     * "UTCT". For example "UTCT=0x0000ABCD" gives "0000ABCD", which is 43981. initNDT treats a
     * result of 0 as not ready yet.
     */
    public static long time_NDT(long[] UTCT) {
        String pszOption = NDT_API.NDT_PPCS_GetAPIVersion(null);
        pszOption = pszOption.substring(pszOption.indexOf("UTCT") + 7, pszOption.indexOf("UTCT") + 7 + 8);
        long tt = Long.parseLong(pszOption, 16);
        if (null != UTCT) {
            UTCT[0] = tt;
        }
        return tt;
    }

    /**
     * Returns the index of the first zero byte, the full length when there is none, and 0 for a
     * null or empty array.
     */
    public static int getValidLength(byte[] QSResultBuf) {
        if (null == QSResultBuf || 0 == QSResultBuf.length) {
            return 0;
        }

        int i;
        for (i = 0; i < QSResultBuf.length; i++) {
            if (0 == QSResultBuf[i]) {
                break;
            }
        }
        return i;
    }

    /**
     * Decodes the bytes before the first zero as UTF-8 and returns null if decoding throws;
     * callers call contains on the result directly.
     */
    public static String getAvailableString(byte[] QSResultBuf) {
        int EndIndex = QSResultBuf.length;
        for (int i = 0; i < QSResultBuf.length; i++) {
            if (0 == QSResultBuf[i]) {
                EndIndex = i;
                break;
            }
        }
        try {
            String ss = new String(QSResultBuf, 0, EndIndex, "UTF-8");
            return ss;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the command for curDid and returns the reply text as soon as any reply arrives,
     * whether it holds "OK" or not. Only codes -3 and -36 are retried, up to 3 attempts in all;
     * otherwise it returns the last code as text, for example "-3" after three timeouts.
     */
    public String Subscribe(String action)
    {
        // SendTo Server
        int nRet = -1;
        int[] nRecvSize = new int[1];
        byte[] pRecvBuf;
        String cmd_line = "";
        cmd_line += "DID=" + curDid + "&";
        cmd_line += "CH=" + gEventCH + "&";
        cmd_line += "AG=" + AG_Name + "&";    //厂商
        cmd_line += "APP=" + gAPP_Name + "&";
        cmd_line += "INFO=" + sub_token + "&";
        cmd_line += "ACT=" + action + "&";
        if(action.equals("Subscribe")) {
        }

        final int RECV_BUF_SIZE = 128;
        pRecvBuf = new byte[RECV_BUF_SIZE];
        Arrays.fill(pRecvBuf, (byte) 0);
        int nWiPN_Send_Timeout_Count = 0;
        do {
            // Reset before each attempt because the receive call can overwrite the size slot.
            nRecvSize[0] = RECV_BUF_SIZE;
            nRet = WiPN_API_Send(gSubsString, cmd_line, pRecvBuf, nRecvSize, null, null, null);
            if (nRet >= 0) {
                String ss = getAvailableString(pRecvBuf);
                PushLog.d(TAG, "WiPN " + action + ": " + "DID:" + curDid + ", CH:" + gEventCH + ", " + ss);
                if (ss.contains("OK")) {
                    PushLog.e(TAG, curDid + ", CH:" + gEventCH + ", "+action+" OK");
                    return ss;
                } else {

                    PushLog.e(TAG, curDid + ", CH:" + gEventCH + ", "+action+" failed:" + ss);

                    return ss;
                }
            } else {
                PushLog.d(TAG, curDid + ", CH:" + gEventCH + " "+action+" failed:" + nRet);
                nWiPN_Send_Timeout_Count++;
            }
        }
        while (((-3 == nRet) || (-36 == nRet)) && 3 > nWiPN_Send_Timeout_Count);
        return nRet + "";
    }

    /**
     * Asks the subscribe server which channels the DID is subscribed on, with no CH= field and a
     * 512-byte reply buffer. It returns 1005 with gSubscribed_DID_CH filled, 1007 when the list
     * holds "00,", and 1008 on any other reply or on a send failure.
     */
    private int ChkSubscribe(String did) {
        gDID_Subscribed = false;

        String cmd_line = "";
        cmd_line += "DID=" + did + "&";
        cmd_line += "AG=" + AG_Name + "&";    //厂商
        cmd_line += "APP=" + gAPP_Name + "&";
        cmd_line += "INFO=" + sub_token + "&";
        cmd_line += "ACT=" + "ChkSubscribe" + "&";
        byte[] pRecvBuf;
        int nRet = 0;
        int[] nRecvSize = {512};
        pRecvBuf = new byte[nRecvSize[0]];
        nRet = WiPN_API_Send(gSubsString, cmd_line, pRecvBuf, nRecvSize, null, null, null);
        if (nRet >= 0) {
            String ss = getAvailableString(pRecvBuf);
            System.out.println("WiPN ChkSubscribe: " + "DID:" + did + ", " + ss);
            if (ss.contains("List=")) {
                int nStartIndex = ss.indexOf("List=");
                // The list ends at the first '&' after "List=", e.g. "List=A:1,B:2&" gives
                // "A:1,B:2" and the map {A=1, B=2}.
                int nEndIndex = ss.indexOf("&", nStartIndex);
                String sList = ss.substring(nStartIndex + 5, nEndIndex);
                // Any "00," in the list returns 1007 before the map is touched, so the map keeps
                // what checkSubscribe cleared.
                if (sList.contains("00,")) {
                    PushLog.e(TAG, did + ", CH:" + gEventCH + " 尚未订阅." + sList);
                    return 1007;
                }
                String[] vv = sList.split(",");
                gSubscribed_DID_CH.clear();
                for (String v : vv) {
                    String[] v1 = v.split(":");
                    // Entries without ':' are skipped, and a repeated key keeps its last value.
                    if (v1.length > 1) {

                        PushLog.e(TAG, did + ", v[0]:" + v1[0]+" v[1]." + v1[1]);
                        gSubscribed_DID_CH.put(v1[0],v1[1]);
                    }
                }

                return 1005;
            }
            else {
                // RET runs from after "RET=" to the first '&' in the whole reply; it is stored so
                // that checkSubscribe can report it under chk_error.
                int nStartIndex = ss.indexOf("RET=");
                int nEndIndex = ss.indexOf("&");
                String RET = ss.substring(nStartIndex+4, nEndIndex);
                chkErrorStr = RET;
                PushLog.e(TAG,did + ", ChkSubscribe failed: RET="+RET);
            }
        } else {
            PushLog.e(TAG, did + ", ChkSubscribe failed: " + 1008);
        }
        return 1008;
    }

    /**
     * Parses the server list out of QS_DID and sends the command, with the current UTCT appended,
     * to the listed servers in order until one accepts it. It then receives one reply with a 6000
     * ms timeout and closes the handle. It returns the last negative code or the non-negative
     * receive code, with the reply in QSResultBuf.
     */
    public int WiPN_API_Send( String QS_DID, String strCMD, byte[] QSResultBuf, int[] BufSize, String reserved, String NDTByServerString, String NDTByAES128Key) {
        /* Check the Parameters */
        if (null == QS_DID || 0 == QS_DID.length()) {
            PushLog.d(TAG, "WiPN_API_Send: " + "Invalid ServerDIDString!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (null == strCMD || 0 == strCMD.length()) {
            PushLog.d(TAG, "WiPN_API_Send: " + "Invalid Cmd!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (null == QSResultBuf || 0 == BufSize[0]) {
            PushLog.d(TAG, "WiPN_API_Send: " + "Invalid ResultBuf or BufSize!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (null != NDTByServerString && (48 > NDTByServerString.length())) {
            PushLog.d(TAG, "WiPN_API_Send: " + "Invalid NDTByServerString Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (null != NDTByAES128Key && (16 != NDTByAES128Key.length())) {
            PushLog.d(TAG, "WiPN_API_Send: " + "Invalid NDTByAES128Key Parameter!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (null != NDTByServerString && null == NDTByAES128Key) {
            PushLog.d(TAG, "WiPN_API_Send: " + "NDTByAES128Key is null, Invalid NDTByAES128Key!!");
            return WiPN_ERROR_InvalidParameter;
        }

        // The count runs from after '=' to the first ','; with no '=', indexOf gives -1 and
        // parsing starts at 0. For example "2,SA,SB" gives 2 and ["SA","SB"], and a count larger
        // than the list is clamped to its length.
        int nTotal_SN = Integer.valueOf(QS_DID.substring(QS_DID.indexOf("=") + 1, QS_DID.indexOf(",")));
        String[] EStor_SN = QS_DID.substring(QS_DID.indexOf(",") + 1).split(",");
        if (nTotal_SN < 0) {
            PushLog.d(TAG, "WiPN_API_Send: " + "Invalid ServerDIDString!!");
            return WiPN_ERROR_InvalidParameter;
        }
        if (nTotal_SN > EStor_SN.length) {
            nTotal_SN = EStor_SN.length;
        }

        byte[] pRecvBuf;
        int nRet = -1;
        int Handle = -1;
        // Same flag scheme as in WiPN_QueryAll: 0 untried, -1 failed once, 1 done, with an extra
        // slot set to 1.
        byte[] _bQsSent = new byte[nTotal_SN + 1];            // 传送旗标, (1:已传送，-1:送失败，0:未送)
        Arrays.fill(_bQsSent, (byte) 0);
        _bQsSent[nTotal_SN] = 1;

        short sbErrorTime = 0;
        int n_SendTo_Index;

        mutex_SendTo.lock();
        try {
            PushLog.d(TAG, "WiPN_API_Send: " + "get the mutex_SendTo lock!");
            for (n_SendTo_Index = 0; n_SendTo_Index < nTotal_SN; n_SendTo_Index++) {
                if (1 == _bQsSent[n_SendTo_Index]) {
                    continue;
                }

                // The timestamp is read again on each attempt, so every retry carries the current
                // UTCT.
                String SendCmd = strCMD + "UTCT=0x" + Long.toHexString(time_NDT(null)) + "&";
                PushLog.d(TAG, "WiPN_API_Send: " + SendCmd);
                int nSendSize = SendCmd.length();
                int nSubCmd = 3 + nSendSize * 2;
                byte[] pSendBuf = new byte[nSubCmd];
                Arrays.fill(pSendBuf, (byte) 0);
                if (null == gWiPN_Key || 0 == gWiPN_Key.length()) {
                    pSendBuf = SendCmd.getBytes();
                } else {
                    PushLog.d(TAG, "WiPN_API_Send: " + "WiPN_Key is set");
                    if (16 != gWiPN_Key.length()) {
                        PushLog.d(TAG,  "WiPN_API_Send: " + "Invalid WiPN Key!!");
                        return WiPN_ERROR_InvalidParameter;
                    }
                    iPNStringEncDec.iPN_StringEnc(gWiPN_Key.getBytes(), SendCmd.getBytes(), pSendBuf, nSubCmd);
                    nSendSize = getValidLength(pSendBuf);
                }

                PushLog.d(TAG, "WiPN_API_Send: " + "send cmd to SN[" + n_SendTo_Index + "]=" + EStor_SN[n_SendTo_Index] + ", cmdSize=" + nSendSize + ", NDT_PPCS_SendTo ...");

                if (null == NDTByServerString) {
                    Handle = NDT_API.NDT_PPCS_SendTo(EStor_SN[n_SendTo_Index], pSendBuf, nSendSize, SendToMode);
                } else {
                    Handle = NDT_API.NDT_PPCS_SendToByServer(EStor_SN[n_SendTo_Index], pSendBuf, nSendSize, SendToMode, NDTByServerString, NDTByAES128Key);
                }
                nRet = Handle;

                if (Handle < 0) {
                    PushLog.d(TAG,  "WiPN_API_Send: " + "send cmd to SN[" + n_SendTo_Index + "]=" + EStor_SN[n_SendTo_Index] + " failed: ret=" + Handle);
                    if (-1 != _bQsSent[n_SendTo_Index]) {
                        // -23 repeats the same index up to 5 times through the decrement, and -27
                        // marks it -1 for one retry. Other negative codes move on to the next
                        // server.
                        if (-23 == Handle) {
                            if (5 > sbErrorTime) {
                                sbErrorTime++;
                                n_SendTo_Index--;
                            } else {
                                sbErrorTime = 0;
                                _bQsSent[n_SendTo_Index] = 1;
                            }
                        } else if (-27 == Handle) {
                            sbErrorTime = 0;
                            _bQsSent[n_SendTo_Index] = -1;
                            n_SendTo_Index--;
                        }
                    } else {
                        // A server already flagged -1 is given up after its second failure.
                        _bQsSent[n_SendTo_Index] = 1;
                    }
                    continue;
                }
                _bQsSent[n_SendTo_Index] = 1;
                break;
            }

            // The receive runs only when some send succeeded; unlike WiPN_QueryAll, a failed
            // receive is logged and returned without a retry.
            if (Handle >= 0) {
                pRecvBuf = new byte[1280];
                Arrays.fill(pRecvBuf, (byte) 0);
                int[] nRecvSize = {1280};
                int nNetTimeout = 6000;
                PushLog.d(TAG,  "WiPN_API_Send: " + "send cmd to SN[" + n_SendTo_Index + "]=" + EStor_SN[n_SendTo_Index] + " success! Handle=" + Handle + ", NDT_PPCS_RecvFrom set Timeout:" + nNetTimeout + " ms ...");
                if (null == gWiPN_Key || 0 == gWiPN_Key.length()) {
                    nRet = NDT_API.NDT_PPCS_RecvFrom(Handle, QSResultBuf, BufSize, nNetTimeout);
                } else {
                    nRet = NDT_API.NDT_PPCS_RecvFrom(Handle, pRecvBuf, nRecvSize, nNetTimeout);
                }


                if (nRet < 0) {
                    PushLog.d(TAG,  "WiPN_API_Send: " + "NDT_PPCS_RecvFrom: SN[" + n_SendTo_Index + "]=" + EStor_SN[n_SendTo_Index] + ", ret=" + nRet);

                } else {
                    if (null != gWiPN_Key && 0 != gWiPN_Key.length()) {
                        iPNStringEncDec.iPN_StringDnc(gWiPN_Key.getBytes(), pRecvBuf, QSResultBuf, BufSize[0]);
                        BufSize[0] = getValidLength(QSResultBuf);
                    }
                    String ss = getAvailableString(QSResultBuf);

                    PushLog.d(TAG,  "WiPN_API_Send: " + "From Server(Handle=" + Handle + ",SN[" + n_SendTo_Index + "]=" + EStor_SN[n_SendTo_Index] + ",Size=" + BufSize[0] + "):" + ss);
                }

            }//Handle >0
        } finally {
            mutex_SendTo.unlock();
            PushLog.d(TAG,  "WiPN_API_Send: " + "release the mutex_SendTo lock!");
        }

        // The handle is closed outside the lock, whatever the receive returned.
        if (Handle >= 0) {
            NDT_API.NDT_PPCS_CloseHandle(Handle);
            PushLog.d(TAG,  "WiPN_API_Send: " + "NDT_PPCS_CloseHandle(" + Handle + ") done!");
        }
        return nRet;
    }

}

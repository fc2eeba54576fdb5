/*
 * Holds a device's email-alert settings as a JSON object and turns them into the EMail XML the
 * device accepts. setEmailInfo keeps the live object by reference, along with a separate copy
 * parsed from its text. The getter/setter pairs then read and edit the live object, translating
 * between picker indexes (encryption mode, send interval) and the raw JSON values. saveParam
 * serialises the live object into one XML string with free text escaped, and hasChanged compares
 * the live object field by field against the copy. The setters and the other getters dereference
 * emailInfo with no null check, unlike enableEmail, so setEmailInfo has to run before them.
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;

import com.zalnelio.mykj.R;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_EmailInfoModel {

    /**
     * These index values are what the UI works with; setEntype and entype map them to the stored
     * SMTPTLSConfig strings "off", "on", "TLS" and "STARTTLS", so SSL is stored as "on".
     */
    public final static int zalnelio_EmailEntype_disable = 0;
    public final static int zalnelio_EmailEntype_SSL = 1;
    public final static int zalnelio_EmailEntype_TLS = 2;
    public final static int zalnelio_EmailEntype_STARTTLS = 3;
    public List<String> entypeArr;

    /**
     * Send-interval indexes; setSendSpace stores them in RefreshIntervals as 60, 180, 300 and 600
     * seconds.
     */
    public final static int zalnelio_SendSpace_1 = 0;
    public final static int zalnelio_SendSpace_3 = 1;
    public final static int zalnelio_SendSpace_5 = 2;
    public final static int zalnelio_SendSpace_10 = 3;
    public List<String> sendSpaceArr;

    /**
     * The same object passed to setEmailInfo, not a copy, so every put made through this model
     * also changes the caller's object.
     */
    public JSONObject emailInfo;
    /**
     * Independent snapshot taken in setEmailInfo; hasChanged compares against it, so it must never
     * be written to.
     */
    public JSONObject emailInfoCopy;
    String originXML;

    Context m_context;
    public zalnelio_EmailInfoModel(Context context) {
        m_context = context;
        // entypeArr is indexed by the zalnelio_EmailEntype_* constants, so its order (off, SSL,
        // TLS, STARTTLS) must stay in step with 0..3.
        entypeArr = Arrays.asList(m_context.getString(R.string.device_setting_email_entype_close),
                                    "SSL", "TLS", "STARTTLS");

        // sendSpaceArr is indexed by the zalnelio_SendSpace_* constants; keep its four labels in
        // the same order as 0..3.
        sendSpaceArr = Arrays.asList(m_context.getString(R.string.device_setting_email_send_space1),
                                        m_context.getString(R.string.device_setting_email_send_space3),
                                        m_context.getString(R.string.device_setting_email_send_space5),
                                        m_context.getString(R.string.device_setting_email_send_space10));
    }

    /**
     * The copy is rebuilt from the JSON text so that it is a separate object which later puts on
     * emailInfo cannot touch. If that round trip throws, emailInfoCopy keeps its previous value,
     * which is null on the first call.
     */
    public void setEmailInfo(String xmlStr, JSONObject emailInfo) {
        try {
            this.emailInfoCopy = new JSONObject(emailInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.emailInfo = emailInfo;
        this.originXML = xmlStr;
    }

    public void setEnableEmail(boolean enabled) {
        try {
            emailInfo.put("Enable", enabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean enableEmail() {
        // This is the only accessor that tolerates a missing object, returning false before
        // setEmailInfo has run.
        if (emailInfo == null) return false;

        try {
            return emailInfo.getBoolean("Enable");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setEnablePicture(boolean enabled) {
        try {
            emailInfo.put("AttachedSnapshot", enabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing or non-boolean AttachedSnapshot is reported as false.
     */
    public boolean enablePicture() {
        try {
            return emailInfo.getBoolean("AttachedSnapshot");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Indexes outside 0..3 match no case and leave SMTPTLSConfig unchanged.
     */
    public void setEntype(int entype) {
        switch (entype) {
            case zalnelio_EmailEntype_disable:
                try {
                    emailInfo.put("SMTPTLSConfig", "off");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case zalnelio_EmailEntype_SSL:
                try {
                    emailInfo.put("SMTPTLSConfig", "on");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case zalnelio_EmailEntype_TLS:
                try {
                    emailInfo.put("SMTPTLSConfig", "TLS");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case zalnelio_EmailEntype_STARTTLS:
                try {
                    emailInfo.put("SMTPTLSConfig", "STARTTLS");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Reverses setEntype with case-sensitive matches: "on" gives zalnelio_EmailEntype_SSL (1). A
     * missing key or an unrecognised string such as "ssl" falls through to disabled.
     */
    public int entype() {
        try {
            String entype = emailInfo.getString("SMTPTLSConfig");

            if (entype.equals("off")) {
                return zalnelio_EmailEntype_disable;
            } else if (entype.equals("on")) {
                return zalnelio_EmailEntype_SSL;
            } else if (entype.equals("TLS")) {
                return zalnelio_EmailEntype_TLS;
            } else if (entype.equals("STARTTLS")) {
                return zalnelio_EmailEntype_STARTTLS;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return zalnelio_EmailEntype_disable;
    }

    /**
     * Index to seconds, e.g. zalnelio_SendSpace_3 (1) stores 180. Any other index leaves
     * RefreshIntervals unchanged.
     */
    public void setSendSpace(int sendSpace) {
        switch (sendSpace) {
            case zalnelio_SendSpace_1:
                try {
                    emailInfo.put("RefreshIntervals", 60);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case zalnelio_SendSpace_3:
                try {
                    emailInfo.put("RefreshIntervals", 180);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case zalnelio_SendSpace_5:
                try {
                    emailInfo.put("RefreshIntervals", 300);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case zalnelio_SendSpace_10:
                try {
                    emailInfo.put("RefreshIntervals", 600);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public int sendSpace() {
        try {
            int refreshInterval = emailInfo.getInt("RefreshIntervals");

            // Device values round up to the nearest choice: 120 gives zalnelio_SendSpace_3 and 301
            // gives zalnelio_SendSpace_10. Anything above 600 matches no branch and, like a
            // missing key, falls back to zalnelio_SendSpace_1.
            if (refreshInterval <= 60) {
                return zalnelio_SendSpace_1;
            } else if (refreshInterval <= 180) {
                return zalnelio_SendSpace_3;
            } else if (refreshInterval <= 300) {
                return zalnelio_SendSpace_5;
            } else if (refreshInterval <= 600) {
                return zalnelio_SendSpace_10;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return zalnelio_SendSpace_1;
    }

    public void setSmtpPort(String smtpport) {
        try {
            emailInfo.put("SMTPPort", smtpport);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String smtpPort() {
        try {
            return emailInfo.getString("SMTPPort");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A missing SMTPPort is shown as "25".
        return "25";
    }

    public void setSmtpServer(String smtpserver) {
        try {
            emailInfo.put("SMTPServer", smtpserver);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String smtpServer() {
        try {
            return emailInfo.getString("SMTPServer");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void setSendUser(String sendUser) {
        try {
            emailInfo.put("SenderEmailAddress", sendUser);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String sendUser() {
        try {
            return emailInfo.getString("SenderEmailAddress");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * There is no matching getter; saveParam reads SenderEmailPassword straight from emailInfo,
     * and hasChanged treats any non-empty value as a change.
     */
    public void setSendPwd(String sendPwd) {
        try {
            emailInfo.put("SenderEmailPassword", sendPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setContent(String content) {
        try {
            emailInfo.put("Message", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String content() {
        try {
            return emailInfo.getString("Message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void setSubject(String subject) {
        try {
            emailInfo.put("Topic", subject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String subject() {
        try {
            return emailInfo.getString("Topic");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Rebuilds the whole ReceiverList rather than editing it. The new address goes first as ID 1,
     * then receivers 2 and 3 are read from the current list and copied in if present. Any previous
     * ID 1 entry is replaced simply by not being copied.
     */
    public void setReceiver1(String receiver) {
        try {
            JSONObject receiver1 = new JSONObject();
            receiver1.put("EmailAddress", receiver);
            receiver1.put("ID", 1);
            JSONArray array = new JSONArray();
            array.put(receiver1);


            // receiver2() returns null when the list, the entry or one of its fields is missing,
            // so absent receivers are left out rather than written as empty entries.
            String receiver2 = receiver2();
            if (receiver2 != null) {
                JSONObject receiver2Obj = new JSONObject();
                receiver2Obj.put("EmailAddress", receiver2);
                receiver2Obj.put("ID", 2);
                array.put(receiver2Obj);
            }

            String receiver3 = receiver3();
            if (receiver3 != null) {
                JSONObject receiver3Obj = new JSONObject();
                receiver3Obj.put("EmailAddress", receiver3);
                receiver3Obj.put("ID", 3);
                array.put(receiver3Obj);
            }

            JSONObject keyValue = new JSONObject();
            keyValue.put("Receiver", array);
            emailInfo.put("ReceiverList", keyValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String receiver1() {
        return receiver1(emailInfo);
    }
    /**
     * Matches on the ID field, not on array position, so the order the setReceiver methods write
     * entries in does not matter; with duplicate IDs the first one wins. Any exception during the
     * scan returns null, even if a later entry would have matched.
     */
    public String receiver1(JSONObject emailInfo) {
        try {
            JSONObject keyValue = emailInfo.getJSONObject("ReceiverList");
            JSONArray array = keyValue.getJSONArray("Receiver");
            for (int i = 0; i < array.length(); ++i) {
                JSONObject receiver = array.getJSONObject(i);
                int recvID = receiver.getInt("ID");
                if (recvID == 1) {
                    String emailAddress = receiver.getString("EmailAddress");
                    return emailAddress;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same rebuild as setReceiver1, with the new address first as ID 2, followed by IDs 1 and 3
     * when present; the array order therefore depends on which setter ran last.
     */
    public void setReceiver2(String receiver) {
        try {
            JSONObject receiver1 = new JSONObject();
            receiver1.put("EmailAddress", receiver);
            receiver1.put("ID", 2);
            JSONArray array = new JSONArray();
            array.put(receiver1);


            // Despite its local name, this holds the ID 1 address and is written back with ID 1.
            String receiver2 = receiver1();
            if (receiver2 != null) {
                JSONObject receiver2Obj = new JSONObject();
                receiver2Obj.put("EmailAddress", receiver2);
                receiver2Obj.put("ID", 1);
                array.put(receiver2Obj);
            }

            String receiver3 = receiver3();
            if (receiver3 != null) {
                JSONObject receiver3Obj = new JSONObject();
                receiver3Obj.put("EmailAddress", receiver3);
                receiver3Obj.put("ID", 3);
                array.put(receiver3Obj);
            }

            JSONObject keyValue = new JSONObject();
            keyValue.put("Receiver", array);
            emailInfo.put("ReceiverList", keyValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String receiver2() {
        return receiver2(emailInfo);
    }
    /**
     * Same scan as receiver1(JSONObject), matching ID 2.
     */
    public String receiver2(JSONObject emailInfo) {
        try {
            JSONObject keyValue = emailInfo.getJSONObject("ReceiverList");
            JSONArray array = keyValue.getJSONArray("Receiver");
            for (int i = 0; i < array.length(); ++i) {
                JSONObject receiver = array.getJSONObject(i);
                int recvID = receiver.getInt("ID");
                if (recvID == 2) {
                    String emailAddress = receiver.getString("EmailAddress");
                    return emailAddress;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * New address first as ID 3, then the existing IDs 1 and 2; the locals receiver2 and receiver3
     * hold the ID 1 and ID 2 addresses.
     */
    public void setReceiver3(String receiver) {
        try {
            JSONObject receiver1 = new JSONObject();
            receiver1.put("EmailAddress", receiver);
            receiver1.put("ID", 3);
            JSONArray array = new JSONArray();
            array.put(receiver1);


            String receiver2 = receiver1();
            if (receiver2 != null) {
                JSONObject receiver2Obj = new JSONObject();
                receiver2Obj.put("EmailAddress", receiver2);
                receiver2Obj.put("ID", 1);
                array.put(receiver2Obj);
            }

            String receiver3 = receiver2();
            if (receiver3 != null) {
                JSONObject receiver3Obj = new JSONObject();
                receiver3Obj.put("EmailAddress", receiver3);
                receiver3Obj.put("ID", 2);
                array.put(receiver3Obj);
            }

            JSONObject keyValue = new JSONObject();
            keyValue.put("Receiver", array);
            emailInfo.put("ReceiverList", keyValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String receiver3() {
        return receiver3(emailInfo);
    }
    /**
     * Same scan as receiver1(JSONObject), matching ID 3.
     */
    public String receiver3(JSONObject emailInfo) {
        try {
            JSONObject keyValue = emailInfo.getJSONObject("ReceiverList");
            JSONArray array = keyValue.getJSONArray("Receiver");
            for (int i = 0; i < array.length(); ++i) {
                JSONObject receiver = array.getJSONObject(i);
                int recvID = receiver.getInt("ID");
                if (recvID == 3) {
                    String emailAddress = receiver.getString("EmailAddress");
                    return emailAddress;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Receivers are emitted in ID order 1, 2, 3 whatever their order in the array, and each one
     * only if it is present, so with none the ReceiverList element is empty.
     */
    public String saveParam() {
        String receiverXML = "";

        String receiver1 = receiver1();
        if (receiver1 != null) {
            receiverXML = "<Receiver Version=\"1.0\"><ID>1</ID><EmailAddress>"+escapeXml(receiver1)+"</EmailAddress></Receiver>";
        }

        String receiver2 = receiver2();
        if (receiver2 != null) {
            receiverXML += "<Receiver Version=\"1.0\"><ID>2</ID><EmailAddress>"+escapeXml(receiver2)+"</EmailAddress></Receiver>";
        }

        String receiver3 = receiver3();
        if (receiver3 != null) {
            receiverXML += "<Receiver Version=\"1.0\"><ID>3</ID><EmailAddress>"+escapeXml(receiver3)+"</EmailAddress></Receiver>";
        }

        String paramXML = "";
        try {
            // RefreshIntervals and SMTPTLSConfig are read with throwing getters and inserted
            // unescaped; if either is missing or of the wrong type, the exception fires before
            // paramXML is assigned and the method returns "". The password element is empty when
            // the key is absent, and the schedule block is always a fixed set of empty tags.
            paramXML = "<EMail Version=\"1.0\">"+
                    "<Enable>"+enableEmail()+"</Enable>"+
                    "<SMTPServer>"+escapeXml(smtpServer())+"</SMTPServer>"+
                    "<SMTPPort>"+escapeXml(smtpPort())+"</SMTPPort>"+
                    "<SMTPAuthMethod></SMTPAuthMethod>"+
                    "<SenderEmailAddress>"+escapeXml(sendUser())+"</SenderEmailAddress>"+
                    "<SenderEmailPassword>"+(emailInfo.has("SenderEmailPassword")?"" + escapeXml(emailInfo.getString("SenderEmailPassword")):"")+"</SenderEmailPassword>"+
                    "<AttachedSnapshot>"+enablePicture()+"</AttachedSnapshot>"+
                    "<RefreshIntervals>"+emailInfo.getInt("RefreshIntervals")+"</RefreshIntervals>"+
                    "<Topic>"+escapeXml(subject())+"</Topic>"+
                    "<Message>"+escapeXml(content())+"</Message>"+
                    "<SMTPTLSConfig Version=\"1.0\"><SMTPTLS>"+emailInfo.getString("SMTPTLSConfig")+"</SMTPTLS></SMTPTLSConfig>"+
                    "<ReceiverList Version=\"1.0\">"+
                    receiverXML+
                    "</ReceiverList>"+
                    "<Schedule Version=\"1.0\"><AllDay></AllDay>"+
                    "<TimeBlockList Version=\"1.0\"><TimeBlock_0></TimeBlock_0><TimeBlock_1></TimeBlock_1>"+
                    "<TimeBlock_2></TimeBlock_2><TimeBlock_3></TimeBlock_3><TimeBlock_4></TimeBlock_4>"+
                    "<TimeBlock_5></TimeBlock_5><TimeBlock_6></TimeBlock_6></TimeBlockList></Schedule></EMail>";
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paramXML;
    }

    /**
     * & must be replaced first; otherwise the & inside entities produced by the later replacements
     * would be escaped again, turning "<" into "&amp;lt;" instead of "&lt;".
     */
    private static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * The scalar comparisons use throwing getters, so a compared key missing from either object
     * raises JSONException to the caller instead of returning a result.
     */
    public boolean hasChanged() throws JSONException {
        if (emailInfo.getBoolean("Enable") != emailInfoCopy.getBoolean("Enable")) return true;
        if (emailInfo.getBoolean("AttachedSnapshot") != emailInfoCopy.getBoolean("AttachedSnapshot")) return true;
        if (!emailInfo.getString("SMTPTLSConfig").equals(emailInfoCopy.getString("SMTPTLSConfig"))) return true;
        if (emailInfo.getInt("RefreshIntervals") != emailInfoCopy.getInt("RefreshIntervals")) return true;
        if (!emailInfo.getString("SMTPPort").equals(emailInfoCopy.getString("SMTPPort"))) return true;
        if (!emailInfo.getString("SMTPServer").equals(emailInfoCopy.getString("SMTPServer"))) return true;
        if (!emailInfo.getString("SenderEmailAddress").equals(emailInfoCopy.getString("SenderEmailAddress"))) return true;
        // The copy's password is never consulted: any non-empty password on the live object counts
        // as a change, and an empty or absent one counts as none.
        if (emailInfo.has("SenderEmailPassword") && emailInfo.getString("SenderEmailPassword").length() > 0) return true;

        String Receiver1 = receiver1(emailInfo);
        String Receiver1Copy = receiver1(emailInfoCopy);
        // Null-aware comparison: an address that was added, removed or edited counts as a change,
        // while null on both sides counts as unchanged.
        if ((Receiver1 == null && Receiver1Copy != null) ||
            (Receiver1 != null && Receiver1Copy == null) ||
            (Receiver1 != null && Receiver1Copy != null && !Receiver1.equals(Receiver1Copy))) {
            return true;
        }

        String Receiver2 = receiver2(emailInfo);
        String Receiver2Copy = receiver2(emailInfoCopy);
        if ((Receiver2 == null && Receiver2Copy != null) ||
                (Receiver2 != null && Receiver2Copy == null) ||
                (Receiver2 != null && Receiver2Copy != null && !Receiver2.equals(Receiver2Copy))) {
            return true;
        }

        String Receiver3 = receiver3(emailInfo);
        String Receiver3Copy = receiver3(emailInfoCopy);
        if ((Receiver3 == null && Receiver3Copy != null) ||
                (Receiver3 != null && Receiver3Copy == null) ||
                (Receiver3 != null && Receiver3Copy != null && !Receiver3.equals(Receiver3Copy))) {
            return true;
        }

        return false;
    }
}

/*
 * Holds a device's FTP upload settings as a JSON object and builds the FTP XML the device accepts.
 * setFtpInfo keeps the live object by reference, along with a separate copy parsed from its text.
 * The getter/setter pairs edit the live object, turning the Passive/Active mode into a boolean and
 * the two-character TransferContentTypeMask into a picker index. saveParam serialises the live
 * object, and hasChanged builds the same XML from the copy and compares the two strings. The
 * setters and the other getters dereference ftpInfo with no null check, unlike enableFTP, so
 * setFtpInfo has to run first.
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;

import com.zalnelio.mykj.R;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_FTPInfoModel {

    /**
     * setUploadType turns these into mask strings: 0 becomes "11", 1 becomes "01", 2 becomes "10"
     * and 3 becomes "00".
     */
    public final static int zalnelio_FTPUploadType_picture_video = 0;
    public final static int zalnelio_FTPUploadType_picture = 1;
    public final static int zalnelio_FTPUploadType_video = 2;
    public final static int zalnelio_FTPUploadType_close = 3;

    /**
     * uploadTypeArr is indexed by the zalnelio_FTPUploadType_* constants, so its four labels must
     * stay in the order 0..3.
     */
    public List<String> uploadTypeArr;

    /**
     * The object passed to setFtpInfo itself, so puts made through this model also change the
     * caller's object; ftpInfoCopy is the independent snapshot that hasChanged compares against.
     */
    public JSONObject ftpInfo;
    public JSONObject ftpInfoCopy;
    String originXML;

    Context m_context;
    public zalnelio_FTPInfoModel(Context context) {
        m_context = context;
        uploadTypeArr = Arrays.asList(m_context.getString(R.string.device_setting_ftp_upload_type_pic_video),
                                m_context.getString(R.string.device_setting_ftp_upload_type_pic),
                                m_context.getString(R.string.device_setting_ftp_upload_type_video),
                                m_context.getString(R.string.device_setting_ftp_upload_type_close));
    }

    /**
     * The copy is rebuilt from the JSON text so later edits cannot touch it. If parsing throws,
     * ftpInfoCopy keeps its previous value.
     */
    public void setFtpInfo(String xmlStr, JSONObject ftpInfo) {
        try {
            this.ftpInfoCopy = new JSONObject(ftpInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.ftpInfo = ftpInfo;
        this.originXML = xmlStr;
    }

    public void setEnableFTP(boolean enable) {
        try {
            ftpInfo.put("Enable", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean enableFTP() {
        if (ftpInfo == null) return false;

        try {
            return ftpInfo.getBoolean("Enable");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setIsPassive(boolean passive) {
        try {
            ftpInfo.put("FTPMode", passive?"Passive":"Active");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the exact string "Passive" counts as passive; "Active", any other value or a missing
     * key yields false.
     */
    public boolean isPassive() {
        try {
            String ftpMode = ftpInfo.getString("FTPMode");
            return ftpMode.equals("Passive");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Maps the two known raw states to localized text and passes any other value through
     * unchanged; a missing key is shown as not connected.
     */
    public String status() {
        try {
            String status = ftpInfo.getString("Status");
            if (status.equals("not connect")) {
                return m_context.getString(R.string.device_setting_ftp_status_not_connect);
            } else if (status.equals("connected")) {
                return m_context.getString(R.string.device_setting_ftp_status_connected);
            }
            else {
                return status;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return m_context.getString(R.string.device_setting_ftp_status_not_connect);
    }

    public void setServer(String server) {
        try {
            ftpInfo.put("IPAddress", server);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String server() {
        try {
            return ftpInfo.getString("IPAddress");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void setPort(String port) {
        try {
            ftpInfo.put("Port", port);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String port() {
        try {
            return ftpInfo.getString("Port");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void setUsername(String username) {
        try {
            ftpInfo.put("UserName", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String username() {
        try {
            return ftpInfo.getString("UserName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void setPassword(String password) {
        try {
            ftpInfo.put("Password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String password() {
        try {
            return ftpInfo.getString("Password");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void setSaveDir(String dir) {
        try {
            ftpInfo.put("StorageDirectory", dir);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String saveDir() {
        try {
            return ftpInfo.getString("StorageDirectory");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The mask is video bit then picture bit, so bit1+bit0 puts picture on the right. For example,
     * picture alone gives "01". Any index outside 0..3 sets neither bit, giving "00", the same as
     * close.
     */
    public void setUploadType(int uploadType) {
        String bit1;
        String bit0;
        if (uploadType == zalnelio_FTPUploadType_picture || uploadType == zalnelio_FTPUploadType_picture_video) {
            bit0 = "1";
        }
        else {
            bit0 = "0";
        }

        if (uploadType == zalnelio_FTPUploadType_video || uploadType == zalnelio_FTPUploadType_picture_video) {
            bit1 = "1";
        }
        else {
            bit1 = "0";
        }
        try {
            ftpInfo.put("TransferContentTypeMask", bit1+bit0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int uploadType() {
        boolean uploadPic = false;
        boolean uploadVideo = false;

        try {
            String TransferContentTypeMask = ftpInfo.getString("TransferContentTypeMask");
            // Both bits are read from the right end, so the picture bit is always the last
            // character and the video bit the one before it. A longer mask such as "101" is read
            // as picture only, a single "1" means picture only, and a missing key means close.
            if (TransferContentTypeMask.length() >= 1) {
                uploadPic = TransferContentTypeMask.substring(TransferContentTypeMask.length()-1,
                                                            TransferContentTypeMask.length()).equals("1");
            }

            if (TransferContentTypeMask.length() >= 2) {
                uploadVideo = TransferContentTypeMask.substring(TransferContentTypeMask.length()-2,
                                TransferContentTypeMask.length()-1).equals("1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (uploadPic && uploadVideo) {
            return zalnelio_FTPUploadType_picture_video;
        }
        else if (uploadVideo) {
            return zalnelio_FTPUploadType_video;
        }
        else if (uploadPic) {
            return zalnelio_FTPUploadType_picture;
        }
        else {
            return zalnelio_FTPUploadType_close;
        }
    }

    public String saveParam() {
        String paramXML = "";
        try {
            // TransferContentTypeMask and FTPMode are inserted unescaped through throwing getters;
            // if either is missing, the method returns "". Status is always written empty.
            paramXML = "<FTP Version=\"1.0\">"+
                    "<Enable>"+enableFTP()+"</Enable>"+
                    "<UserName>"+escapeXml(username())+"</UserName>"+
                    "<Password>"+escapeXml(password())+"</Password>"+
                    "<IPAddress>"+escapeXml(server())+"</IPAddress>"+
                    "<Port>"+escapeXml(port())+"</Port>"+
                    "<TransferContentTypeMask>"+ftpInfo.getString("TransferContentTypeMask")+"</TransferContentTypeMask>"+
                    "<Status></Status>"+
                    "<FTPMode>"+ftpInfo.getString("FTPMode")+"</FTPMode>"+
                    "<StorageDirectory>"+escapeXml(saveDir())+"</StorageDirectory>"+
                    "</FTP>";
        } catch (JSONException e) {
            e.printStackTrace();
        }



        return paramXML;
    }

    public boolean hasChanged() {
        boolean isTheSame = true;

        try {
            // Mirrors saveParam field for field so that only real edits make the strings differ.
            // optBoolean gives false for a missing Enable, just as enableFTP does, and the has()
            // check gives "" for a missing password, just as password() does. Status is empty on
            // both sides, so status changes never count.
            String xml = "<FTP Version=\"1.0\">"+
                    "<Enable>"+ftpInfoCopy.optBoolean("Enable")+"</Enable>"+
                    "<UserName>"+escapeXml(ftpInfoCopy.getString("UserName"))+"</UserName>"+
                    "<Password>"+escapeXml(ftpInfoCopy.has("Password")?""+ftpInfoCopy.getString("Password"):"")+"</Password>"+
                    "<IPAddress>"+escapeXml(ftpInfoCopy.getString("IPAddress"))+"</IPAddress>"+
                    "<Port>"+escapeXml(ftpInfoCopy.getString("Port"))+"</Port>"+
                    "<TransferContentTypeMask>"+ftpInfoCopy.getString("TransferContentTypeMask")+"</TransferContentTypeMask>"+
                    "<Status></Status>"+
                    "<FTPMode>"+ftpInfoCopy.getString("FTPMode")+"</FTPMode>"+
                    "<StorageDirectory>"+escapeXml(ftpInfoCopy.getString("StorageDirectory"))+"</StorageDirectory>"+
                    "</FTP>";

            // If saveParam returned "" because of a missing key, the strings differ and an edit is
            // reported. If the copy lacks a key, the exception skips this comparison and isTheSame
            // stays true, so the result is unchanged.
            isTheSame = xml.equals(saveParam());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!isTheSame) return true;
        return false;
    }

    /**
     * & is replaced first so that the entities produced by the later replacements are not escaped
     * a second time.
     */
    private static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}

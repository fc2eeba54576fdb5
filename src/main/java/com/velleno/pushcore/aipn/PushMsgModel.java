package com.velleno.pushcore.aipn;

/**
 * Result of one subscribe or unsubscribe exchange, sent by WiPNSDK.subOrUnSub as Message.obj.
 * errorCode is "0" on success, otherwise the negative transport code or the server's reply text.
 */
public class PushMsgModel {
    private String did;
    private String action;
    private String agent;
    private String token;
    private String subKey;
    private String errorCode;

    public void setDid(String did) {
        this.did = did;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSubKey(String subKey) {
        this.subKey = subKey;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}

/*
 * Groups the shared constants of the push code: integer result codes, the subscribe and
 * unsubscribe action strings, key names, and string labels grouped under DID, CHECK PLATFORM and
 * AG.
 */
package com.velleno.pushcore;

public class PushConstants {

    /**
     * These negative codes sit apart from the 1001 to 1009 range below, so no code in one set
     * equals a code in the other.
     */
    public static final int NO_SPS = -40;
    public static final int AIPN_TOKEN_DISABLE = -118;
    public static final int AIPN_TOKEN_INVALID = -120;

    public static final String PUSH_ACT_SUB = "Subscribe";
    public static final String PUSH_ACT_UNSUB = "UnSubscribe";

    /**
     * The result codes run consecutively from 1001 to 1009, so a new code needs 1010 or higher to
     * stay unique.
     */
    public static final int NET_ERROR = 1001;
    public static final int NET_SUCCESS = 1002;
    public static final int INIT_SUCCESS = 1003;
    public static final int INIT_FAIL = 1004;
    public static final int CHK_SUCCESS = 1005;
    public static final int CHK_TOKEN_DISABLE = 1006;
    public static final int CHK_NO_SUBER = 1007;
    public static final int CHK_ERROR = 1008;
    public static final int CHK_TOKEN_INVALID = 1009;


    public static final String TOKEN_SAVE_NAME = "sub_token";
    public static final String CHECK_PLATFORM = "CK_PLATFORM";
    public static final String CHECK_DID = "CK_DID";

    public static final String WIPN_TOKEN_DISABLE = "";
    public static final String WIPN_TOKEN_INVALID = "";
    public static final String WIPN_CHK_ERROR_INFO = "chk_error";

    //DID
    public static final String DID_BOTC = "BOTC";
    public static final String DID_BOTE = "BOTE";
    public static final String DID_GZ = "GZ";

    //CHECK PLATFORM
    public static final String CHECK_PLATFORM_WIPN = "CK_WIPN";
    public static final String CHECK_PLATFORM_AIPN = "CK_AIPN";
    /**
     * CK_BOTC, CK_BOTE and CK_GZ are the DID strings BOTC, BOTE and GZ with the CK_ prefix.
     */
    public static final String CHECK_PLATFORM_BOTC = "CK_BOTC";
    public static final String CHECK_PLATFORM_BOTE = "CK_BOTE";
    public static final String CHECK_PLATFORM_GZ = "CK_GZ";

    public static final String SUB_LIST = "sub_list";

    //AG
    public static final String AG_VV = "VIVO";
    /**
     * The AG values mix letter case, such as "MI" and "Huawei", so a case-sensitive comparison
     * must match them exactly as written.
     */
    public static final String AG_OP = "OPPO";
    public static final String AG_XM = "MI";
    public static final String AG_HW = "Huawei";
    public static final String AG_FCM = "FCM";
    public static final String AG_DPS = "DPS";
}

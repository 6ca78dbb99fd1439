/*
 * Shared constants: keys for passing call parameters, permission request codes, the selectable
 * video profile values, the peer limit and preference keys.
 */
package com.uzmap.pkg.uzmodules.agora.openvcall.model;

public class RtcConstant {

    public static final String ACTION_KEY_USERS = "users";
    public static final String ACTION_KEY_TITLE = "ecTitle";
    public static final String ACTION_KEY_ENCRYPTION_MODE = "tOK_edsx_Mode";
    public static final String ACTION_KEY_ENCRYPTION_KEY = "xdL_encr_key_";
    public static final String ACTION_KEY_CHANNEL_NAME = "ecHANEL";
    public static final String ACTION_KEY_UID = "ecUID";
    public static final String ACTION_KEY_CHANNEL_KEY = "ecHANEL_KEY";
    public static final String ACTION_KEY_RECORD_KEY = "ecRECORD_KEY";

    public static final int BASE_VALUE_PERMISSION = 0X0001;
    /**
     * The request codes come out as 2, 3 and 4, each offset from BASE_VALUE_PERMISSION so that
     * permission results can be told apart.
     */
    public static final int PERMISSION_REQ_ID_RECORD_AUDIO = BASE_VALUE_PERMISSION + 1;
    public static final int PERMISSION_REQ_ID_CAMERA = BASE_VALUE_PERMISSION + 2;
    public static final int PERMISSION_REQ_ID_WRITE_EXTERNAL_STORAGE = BASE_VALUE_PERMISSION + 3;

    /**
     * Index into VIDEO_PROFILES that selects the value 20.
     */
    public static final int DEFAULT_PROFILE_IDX = 2;

    public static int[] VIDEO_PROFILES = new int[]{
            0,
            10,
            20,
            30,
            40,
            50
    };

    public static final int MAX_PEER_COUNT = 4;

    public static class AppError {
        /**
         * RtcEngineEventHandler reports this code for both lost and interrupted connections.
         */
        public static final int NO_NETWORK_CONNECTION = 3;
    }

    public static class PrefManager {
        public static final String PREF_PROPERTY_PROFILE_IDX = "pref_profile_index";

        public static final String PREF_PROPERTY_UID = "pOCXx_uid";
    }
}

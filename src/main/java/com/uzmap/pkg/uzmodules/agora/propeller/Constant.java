/*
 * The log tag of Logger, and whether the call screen is handed remote video stats.
 */
package com.uzmap.pkg.uzmodules.agora.propeller;

public class Constant {
    public static final String TAG = "AgoraMeeting";

    public static final boolean SHOW_VIDEO_INFO = false;
}

/*
 * Stand-in for the APICloud engine's WeChat pay module utilities (not served): the WeChat app id,
 * read as the WeChat module reads it.
 */
package com.uzmap.pkg.uzmodules.uzWxPay;

import android.content.Context;

public class Util {
    public static String getAppId(Context context) {
        return com.uzmap.pkg.uzmodules.uzWx.utils.Util.getAppId(context);
    }
}

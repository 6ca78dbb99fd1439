/*
 * Stand-in for the APICloud engine's core utilities (not served): members the modules call only.
 */
package com.uzmap.pkg.uzcore;

import android.content.res.Resources;

public class UZCoreUtil {
    public static int pixToDip(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }
}

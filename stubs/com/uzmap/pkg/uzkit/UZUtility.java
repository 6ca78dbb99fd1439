/*
 * Stand-in for the APICloud engine's utilities (not served): members the modules call only.
 */
package com.uzmap.pkg.uzkit;

import android.content.res.Resources;
import android.os.Environment;

import com.uzmap.pkg.uzcore.uzmodule.UZWidgetInfo;

import java.io.File;

public class UZUtility {
    public static String getExternaStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    /** fs:// lies in the app's storage, widget:// in the widget's files; other paths stay as given. */
    public static String makeRealPath(String path, UZWidgetInfo widgetInfo) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("fs://")) {
            return new File(widgetInfo.fsPath, path.substring("fs://".length())).getPath();
        }
        if (path.startsWith("widget://")) {
            return new File(widgetInfo.widgetPath, path.substring("widget://".length())).getPath();
        }
        return path;
    }

    public static int dipToPix(int dip) {
        return Math.round(dip * Resources.getSystem().getDisplayMetrics().density);
    }
}

/*
 * Stand-in for the APICloud engine's widget description (not served): where the widget's
 * files (widget://) and its own storage (fs://) lie.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import java.io.File;

public class UZWidgetInfo {
    public final String widgetPath;
    public final String fsPath;

    public UZWidgetInfo(Context context) {
        widgetPath = new File(context.getFilesDir(), "widget").getAbsolutePath();
        File fs = new File(context.getFilesDir(), "fs");
        fs.mkdirs();
        fsPath = fs.getAbsolutePath();
    }
}

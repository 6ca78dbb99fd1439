/*
 * Window helpers for the call dialog, and the splitting of the attendee list into grid rows.
 */
package com.uzmap.pkg.uzmodules.agora.openvcall;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * Draws the window hardware accelerated, which the video surfaces need.
     */
    public static void fixLayerType(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    /**
     * Lays the content under a transparent status bar (the call screen pads its top for it) and
     * gives the navigation bar the screen's background.
     */
    public static void fixStatusAndNavigationBar(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(ResourcesId.color_mo_op_bg);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Splits the list into rows of n, the last row holding what is left; each row is a list of its
     * own, so a row can be completed without touching the others.
     */
    public static <T> List<List<T>> splitList(List<T> list, int n) {
        List<List<T>> rows = new ArrayList<>();
        for (int i = 0; i < list.size(); i += n) {
            rows.add(new ArrayList<>(list.subList(i, Math.min(i + n, list.size()))));
        }
        return rows;
    }
}

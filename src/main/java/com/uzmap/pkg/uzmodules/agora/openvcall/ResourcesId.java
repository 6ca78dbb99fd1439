/*
 * Keeps screen metrics, resolved drawable ids and ARGB color values as static state for the call
 * screen, plus helpers that build drawables and format durations. init must run first: it replaces
 * the default density and width and fills in the drawable ids, which stay 0 until then. Values
 * computed before it, such as TalkingView's static sizes, use a density of 1.0.
 */
package com.uzmap.pkg.uzmodules.agora.openvcall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

public final class ResourcesId {

    /**
     * Display density; it stays 1.0 until init, so dipToPix returns its input unchanged before
     * then.
     */
    private static float density = 1.0f;

    /**
     * Screen width in pixels; it is 720 until init replaces it.
     */
    public static int widthPixels = 720;

    /**
     * Drawable ids resolved by name in init; 0 means not resolved yet or not found.
     */
    public static int drawable_mo_agora_btn_endcall = 0;
    public static int drawable_mo_agora_btn_voice_mute = 0;
    public static int drawable_mo_agora_btn_voice_mute_on = 0;
    public static int drawable_mo_agora_btn_free = 0;
    public static int drawable_mo_agora_btn_free_on = 0;
    public static int drawable_mo_agora_btn_camera = 0;
    public static int drawable_mo_agora_btn_camera_on = 0;
    public static int drawable_mo_agora_icon_default_avatar = 0;
    public static int drawable_mo_agora_icon_speak = 0;


    public static int color_mo_dark_gray = 0xFF55585A;
    public static int color_mo_agora_blue = 0xFFFF584A;
    public static int color_mo_dark_black = 0xCC262626;
    public static int color_mo_transparent_75_white = 0xACFFFFFF;
    public static int color_mo_colorAccent = 0xFFFF4081;
    public static int color_mo_colorPrimary = 0xFF3F51B5;
    public static int color_mo_colorPrimaryDark = 0xFF303F9F;
    public static int color_mo_ad_bg = 0xFF000000;
    public static int color_mo_ad_item_bg = 0xFF27282E;
    public static int color_mo_op_bg = 0xFF212227;

    /**
     * Resolves the drawable ids; returns false if any of them is missing (id 0).
     */
    public static boolean init(Context ctx) {

        // Metrics are stored before the id lookups, so they are set even when init returns false.
        density = ctx.getResources().getDisplayMetrics().density;
        widthPixels = ctx.getResources().getDisplayMetrics().widthPixels;


        // Each assignment both stores an id and multiplies it into ret, so a single 0 id makes the
        // product 0.
        int ret = 1;
        ret *= drawable_mo_agora_btn_endcall = UZResourcesIDFinder.getResDrawableID("mo_agora_btn_endcall");
        ret *= drawable_mo_agora_btn_voice_mute = UZResourcesIDFinder.getResDrawableID("mo_agora_btn_voice_mute");
        ret *= drawable_mo_agora_btn_voice_mute_on = UZResourcesIDFinder.getResDrawableID("mo_agora_btn_voice_mute_on");
        ret *= drawable_mo_agora_btn_free = UZResourcesIDFinder.getResDrawableID("mo_agora_btn_free");
        ret *= drawable_mo_agora_btn_free_on = UZResourcesIDFinder.getResDrawableID("mo_agora_btn_free_on");
        ret *= drawable_mo_agora_btn_camera = UZResourcesIDFinder.getResDrawableID("mo_agora_btn_camera");
        ret *= drawable_mo_agora_btn_camera_on = UZResourcesIDFinder.getResDrawableID("mo_agora_btn_camera_on");
        ret *= drawable_mo_agora_icon_default_avatar = UZResourcesIDFinder.getResDrawableID("mo_agora_icon_default_avatar");
        ret *= drawable_mo_agora_icon_speak = UZResourcesIDFinder.getResDrawableID("mo_agora_icon_speak");
        return ret != 0;
    }

    public static int dipToPix(int dip) {
        // Example: density 1.5 and 64 dip gives round(96.0) = 96 pixels.
        return Math.round(density * dip);
    }

    /**
     * Formats a count of seconds as HH:MM:SS, zero-padding each part below 10; for example 3725
     * gives 01:02:05. Hours above 99 simply grow wider, so 360000 gives 100:00:00.
     */
    public static String formatMiss(int i) {
        String s2;
        String s = i / 3600 > 9 ? i / 3600 + "" : "0" + i / 3600;
        if ((i % 3600) / 60 > 9) {
            s2 = ((i % 3600) / 60) + "";
        } else {
            s2 = "0" + ((i % 3600) / 60);
        }
        s = s + ":" + s2;
        s2 = (i % 3600) % 60 > 9 ? ((i % 3600) % 60) + "" : "0" + ((i % 3600) % 60);
        return s + ":" + s2;
    }

    public static Drawable makeColorDrawable(int color) {
        PaintDrawable paintDrawable = new PaintDrawable(color);
        // The radius is 100 raw pixels and is not scaled by density.
        paintDrawable.setCornerRadius(100);
        return paintDrawable;
    }

    public static Drawable makeShaderDrawable(int color) {
        // The gradient runs bottom to top: the two equal stops keep the lower part solid, and the
        // final 0 stop is fully transparent at the top.
        int[] colors = {color, color, 0};
        GradientDrawable shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        shadowDrawable.setGradientCenter(0.5f, 0.97f);
        shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return shadowDrawable;
    }

}

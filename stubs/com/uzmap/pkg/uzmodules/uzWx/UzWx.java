/*
 * Stand-in for the APICloud engine's WeChat module (not served): holds the page's callback
 * for a mini program's launch of the app.
 */
package com.uzmap.pkg.uzmodules.uzWx;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class UzWx {
    public static UZModuleContext miniToApp;
}

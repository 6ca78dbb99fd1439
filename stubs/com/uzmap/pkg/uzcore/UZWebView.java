/*
 * Stand-in for the APICloud engine's page (not served): the page a module belongs to, on an Activity.
 * The modules' views are laid over it; started activities' results come back to the module that asked.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;

public class UZWebView extends RelativeLayout {
    private final SparseArray<UZModule> mResultTargets = new SparseArray<>();

    public UZWebView(Activity activity) {
        super(activity);
        UZResourcesIDFinder.sContext = activity.getApplicationContext();
    }

    public Activity getActivity() {
        return (Activity) getContext();
    }

    public void startActivityForResult(UZModule module, Intent intent, int requestCode) {
        mResultTargets.put(requestCode, module);
        getActivity().startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UZModule module = mResultTargets.get(requestCode);
        if (module != null) {
            mResultTargets.remove(requestCode);
            module.onActivityResult(requestCode, resultCode, data);
        }
    }
}

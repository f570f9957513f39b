/*
 * Keeps the clock guide's launch arguments and, on goTo3D, passes the stored param string to
 * UnityLaunchManager and then closes the guide. loadArguments must run first, or a null param is
 * sent. perform and the pause and destroy callbacks do nothing.
 */
package com.baidu.vrbrowser2d.ui.landscape;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser2d.ui.unityentry.UnityLaunchManager;

public class LandscapeClockPresenter implements LandscapeClockContract.LandscapeClockContractPresenter {
    private final LandscapeClockContract.LandscapeClockContractView view;
    private String paramJson;
    private boolean from3D = false;
    private int activityFrom = -1;
    private String titleFrom = null;

    private static final String TAG = "LandscapeClockGuidePresenter";

    public LandscapeClockPresenter(@NonNull LandscapeClockContract.LandscapeClockContractView view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void loadArguments(Bundle arguments) {
        // A null bundle leaves every field at its default: paramJson null, activityFrom -1 and
        // titleFrom null.
        if (arguments != null) {
            this.paramJson = arguments.getString("param");
            this.activityFrom = arguments.getInt("activityFrom", -1);
            this.titleFrom = arguments.getString("titleFrom");
        }
    }

    @Override
    public void perform() {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void setStartedFrom3D(boolean fromIt) {
        this.from3D = fromIt;
    }

    @Override
    public void goTo3D() {
        Logger2.debug(TAG, "Goto3D");
        // The flag is cleared on each launch, and a later activity result may set it again.
        this.from3D = false;
        Bundle bundle = new Bundle();
        bundle.putString("param", paramJson);
        // The view is cast to LandscapeClockGuideActivity, so this presenter works only with that
        // activity. The guide closes as soon as launchUnity returns.
        UnityLaunchManager.getInstance().launchUnity((LandscapeClockGuideActivity) view, bundle, 0);
        if (view != null) {
            this.view.close();
        }
    }
}

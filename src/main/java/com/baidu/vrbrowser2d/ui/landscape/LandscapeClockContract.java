/*
 * Pairs a guide screen that can close itself and expose its context with a presenter that reads
 * launch arguments, records a from-3D flag, follows pause and destroy, and launches 3D.
 */
package com.baidu.vrbrowser2d.ui.landscape;

import android.content.Context;
import android.os.Bundle;

import com.baidu.sw.library.base.Action;
import com.baidu.sw.library.base.BaseView;

public interface LandscapeClockContract {

    interface LandscapeClockContractPresenter extends Action {
        void loadArguments(Bundle arguments);
        void setStartedFrom3D(boolean fromIt);
        void onPause();
        void onDestroy();
        void goTo3D();
    }

    interface LandscapeClockContractView extends BaseView<LandscapeClockContractPresenter> {
        void close();
        Context getHostContext();
    }

}

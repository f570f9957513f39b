/*
 * Full-screen launch screen that creates its presenter, forwards its start, stop and destroy
 * lifecycle events to it, and opens whichever screen the presenter picks. The presenter's
 * constructor hands itself back through setPresenter, which also runs its perform step. As a
 * result, the start type is settled during onCreate, before onStart triggers the timing logic.
 * Starting the next screen and finishing this one both use a fade transition.
 */
package com.baidu.vrbrowser2d.ui.splashscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.vrbrowser.utils.e.TimeLogHelper;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.constant.AppConst;
import com.baidu.vrbrowser2d.ui.base.BaseActivity;
import com.baidu.vrbrowser2d.ui.main.MainActivity;
import com.baidu.vrbrowser2d.ui.startad.StartAdActivity;
import com.baidu.vrbrowser2d.ui.welcome.WelcomeActivity;

public class SplashScreenActivity extends BaseActivity implements SplashScreenContract.View2 {

    private SplashScreenContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TimeLogHelper.getDefault().addSplit("SplashScreenActivity onCreate");
        // When this activity is not the root of its task, it closes at once without creating a
        // presenter, so the null checks in the later lifecycle methods skip every presenter call.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);
        new SplashScreenPresenter(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        TimeLogHelper.getDefault().addSplit("SplashScreenActivity onStart");
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    protected void onStop() {
        if (presenter != null) {
            presenter.stop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        TimeLogHelper.getDefault().addSplit("SplashScreenActivity onDestroy");
        if (presenter != null) {
            presenter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void launchActivity(final AppConst.AppStartActivity startType) {
        TimeLogHelper.getDefault().addSplit("SplashScreenActivity launchMainActivity");
        // Any start type other than advertise or welcome, including the main default, opens
        // MainActivity. The splash screen finishes after starting the target, so back navigation
        // does not return here.
        Class<?> activityClass = MainActivity.class;
        if (startType == AppConst.AppStartActivity.kAppStartActivityAdvertise) {
            activityClass = StartAdActivity.class;
        }
        else if (startType == AppConst.AppStartActivity.kAppStartActivityWelcome) {
            activityClass = WelcomeActivity.class;
        }
        Intent intent = new Intent(this, activityClass);
        startActivity(intent);
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setPresenter(SplashScreenContract.Presenter presenter) {
        this.presenter = presenter;
        if (this.presenter != null) {
            this.presenter.perform();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}

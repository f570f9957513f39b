/*
 * Hosts the app detail screen in full screen. It reads the app id, source and mode from the
 * launching intent, then reuses or adds the AppDetailFragment in the content frame. It then builds
 * an AppDetailPresenter, which binds itself to that fragment, and routes the back key to that
 * presenter.
 */
package com.baidu.vrbrowser2d.ui.app;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.report.events.AppPageStatisticEvent;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.app.loader.AppDetailLoader;
import com.baidu.vrbrowser2d.ui.base.BaseActivity;
import com.baidu.vrbrowser2d.utils.FragmentUtils;

public class AppDetailActivity extends BaseActivity {

    private AppContract.DetailPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.debug("AppDetailActivity", "onCreate");
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android throws if a
        // window feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.appstore_detail_activity);

        int appId = getIntent().getIntExtra("appId", -1);
        int activityFrom = getIntent().getIntExtra("activityFrom", -1);
        // AppMode is an index into AppPageStatisticEvent.AppMode.values(); when the extra is
        // missing it falls back to 0, the first mode.
        int appModel = getIntent().getIntExtra("AppMode", 0);
        AppDetailLoader appDetailLoader = new AppDetailLoader(getApplicationContext(), appId);

        AppDetailFragment appDetailFragment = (AppDetailFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // The fragment manager restores the fragment after a configuration change, so it is looked
        // up first and only added when absent, while a new presenter is still built every time.
        if (appDetailFragment == null) {
            // Create the fragment
            appDetailFragment = AppDetailFragment.newInstance();
            FragmentUtils.addFragment(getSupportFragmentManager(), appDetailFragment, R.id.contentFrame);
        }
        // Create the presenter
        presenter = new AppDetailPresenter(appDetailFragment, getSupportLoaderManager(), appDetailLoader, activityFrom, appId, AppPageStatisticEvent.AppMode.values()[appModel]);
    }

    @Override
    public void onBackPressed() {
        presenter.onBack(false);
    }
}

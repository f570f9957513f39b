/*
 * Runs the main screen: a bottom bar of radio buttons over a fragment container, with all
 * decisions handed to a MainContract.Presenter created in onCreate. The presenter calls back
 * through the view methods (addFragments, switchFragment, exitApp, startIntent) to change what is
 * shown. A user tap maps a button to a tab id through MainPresenter.TAB_IDS, and code that selects
 * a tab maps the other way through TAB_INDEX_BY_ID and then calls performClick, so both paths run
 * the same click listener. Lifecycle callbacks are forwarded to the presenter. A push navigation
 * URL from the intent is held until onResumeFragments on first launch, but opened at once on a new
 * intent.
 */
package com.baidu.vrbrowser2d.ui.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.report.events.ProcessStartupEvent;
import com.baidu.vrbrowser.utils.Preconditions;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser.utils.SupplyHelper;
import com.baidu.vrbrowser.utils.e.BaiduStatistics;
import com.baidu.vrbrowser.utils.e.TimeLogHelper;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity;
import com.baidu.vrbrowser2d.utils.NavigateRouter;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity implements MainContract.MainView {

    private static final String TAG = "MainActivity";
    private RadioGroup tabGroup;
    /**
     * Indexed by tab id, not by button position; setTabTitles reads the entries that TAB_IDS[0..3]
     * point to.
     */
    public static final String[] tabTitles = {"精选", "发现", "好玩", "我的", "导航"};
    /**
     * Used as fragment tags and indexed by tab id; selectTabByName scans it and stops at the first
     * match.
     */
    public static final String[] tabFragmentNames = {"homeTab", "videoTab", "appTab", "mineTab", "navTab"};
    private MainContract.Presenter presenter;
    /**
     * Read in onCreate and used once in onResumeFragments, after the tab has been clicked; it is
     * then nulled so later resumes do not open it again.
     */
    private String pendingPushUrl = null;
    private boolean exitRequested = false;
    @Override
    public void setPresenter(MainContract.Presenter presenter) {
        // bindPresenter does the assignment, so both entry points share one field.
        bindPresenter(presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.debug(TAG, "onCreate task id: " + getTaskId());
        super.onCreate(savedInstanceState);
        TimeLogHelper.logTimestamp("MainActivity Create");
        TimeLogHelper.getAppLaunch().addSplit("MainActivity onCreate");
        EventBus.getDefault().post(new ProcessStartupEvent(ProcessStartupEvent.StartupType.kMainProcess));
        setContentView(R.layout.activity_main);
        initStatusBar();
        // Must exist before restore/initialize below, which may call back into addFragments, and
        // before the click listeners run.
        presenter = new MainPresenter(this);

        tabGroup = (RadioGroup) findViewById(R.id.radioGroupTabBottom);
        // Needs tabGroup already set, because findChildById scans its children.
        setTabTitles();

        // A non-null bundle means the activity is being recreated, so the presenter restores its
        // tabs instead of building them anew.
        if (savedInstanceState != null) {
            presenter.restore();
        } else {
            presenter.initialize();
        }
        // Every direct child gets the same listener, the VR button included; getTabIndex tells
        // them apart.
        for (int i = 0; i < tabGroup.getChildCount(); i++) {
            tabGroup.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int idBtn = getTabIndex(v);
                    // getTabIndex returns -1 for any child other than tab_0..tab_3, which leaves the
                    // tab_vr button.
                    if (-1 != idBtn) {
                        Preconditions.checkNotNull(presenter);
                        presenter.switchTab(idBtn);
                        // Recorded so onResumeFragments can click the same tab again.
                        currentFragmentId = idBtn;
                        presenter.onTabSelected();
                    } else {
                        Preconditions.checkNotNull(presenter);
                        presenter.onVrButtonClick();
                    }
                }
            });
        }
        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, so the presenter can receive
        // null here.
        presenter.handleExtras(bundle);
        mainActivityAlive = true;

        Uri uri = getIntent().getData();
        Logger2.debug(TAG, String.format("onStart uri:%s", uri));
        Preconditions.checkNotNull(presenter);
        presenter.handleUri(uri);

        // Only stored here; onResumeFragments navigates to it.
        pendingPushUrl = getIntent().getStringExtra("pushNavigationUrl");

        // Request code 100 is the one onRequestPermissionsResult checks.
        if (!StorageHelper.getMakeSDDirSuccess()) {
            //申请 WRITE_EXTERNAL_STORAGE 权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }

        // The statistics client is set up only when SupplyHelper reports the supply type in range;
        // otherwise no init call is made.
        if (SupplyHelper.isSupplyTypeInRange()) {
            BaiduStatistics baiduLog = new BaiduStatistics("1381056");
            baiduLog.init(getApplicationContext(), BaiduStatistics.PAGE_NAME);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 100 is handled; any other code is ignored.
        switch (requestCode) {
            case 100:
                // Only one permission was requested, so grantResults[0] is its result.
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //用户允许了权限
                    String lastStorage = PreferenceHelper.getInstance().getString("LastStorage");
                    // Its return value is unused; the check below reads getMakeSDDirSuccess after
                    // this call.
                    StorageHelper.getSaveDir();
                    // Storage is switched away from the phone only when no LastStorage value is
                    // saved yet and the SD directory now exists, so a stored choice is left alone.
                    if (lastStorage.isEmpty() && StorageHelper.getMakeSDDirSuccess() == true) {
                        StorageHelper.setPhoneStorage(false);
                    }
                }
                break;

        }
    }


    @Override
    public void switchFragment(Fragment from, Fragment to, int toFragmentId) {
        // A null target does nothing; a null source just skips the hide.
        if (to != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (from != null) {
                transaction.hide(from);
            }
            // The first visit adds the fragment under its tab tag; later visits show it again,
            // since hiding instead of replacing keeps its state.
            if (!to.isAdded()) {
                transaction.add(R.id.viewGroupFragments, to, tabFragmentNames[toFragmentId]);
            } else {
                transaction.show(to);
            }
            // Unlike commit, this does not throw when called after onSaveInstanceState.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * On API 21+ content is laid out under a transparent status bar; on 19–20 the translucent flag
     * is used instead; below 19 nothing changes.
     */
    private void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // FLAG_TRANSLUCENT_STATUS overrides setStatusBarColor, so it is cleared before the
            // color is set below.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        //lollipop：5.0(ApiLevel:21)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //kitkat：4.4(ApiLevel:19)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        TimeLogHelper.getAppLaunch().addSplit("MainActivity onStart");
        Preconditions.checkNotNull(presenter);
        presenter.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TimeLogHelper.getAppLaunch().addSplit("MainActivity onResume");
        Preconditions.checkNotNull(presenter);
        presenter.resume();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        TimeLogHelper.getAppLaunch().addSplit("MainActivity onResumeFragments");
        Preconditions.checkNotNull(presenter);
        // A negative id means no tab has been recorded, so tab 0 is selected.
        if (currentFragmentId < 0) {
            clickTab(0);
        } else {
            int fid = currentFragmentId;
            // If the saved tab has no button, currentFragmentId stays -2, and the next resume falls
            // back to tab 0.
            currentFragmentId = -2;
            // performClick goes through the same listener as a user tap, which sets currentFragmentId
            // again.
            clickTab(fid);
        }
        // Runs after the tab click above, so navigation starts from the selected tab.
        if (pendingPushUrl != null) {
            NavigateRouter.navigate(this, pendingPushUrl);
            pendingPushUrl = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before super so the flag is already false while the activity is being torn down.
        mainActivityAlive = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Preconditions.checkNotNull(presenter);
        // super.onBackPressed is not called, so back never finishes the activity by itself; the
        // presenter decides and can call exitApp.
        presenter.handleBack();
    }

    /**
     * 切换fragment
     */
    public void selectTab(int fragmentId) {
        TimeLogHelper.getAppLaunch().addSplit("MainActivity switchFragmentInMainActivity");
        Preconditions.checkNotNull(tabGroup);
        // Does nothing if the id has no button (see findTabView).
        clickTab(fragmentId);

        // The extra video callback fires only through this method, not on a plain user tap of tab
        // 1.
        if (fragmentId == 1) {
            Preconditions.checkNotNull(presenter);
            presenter.onVideoTabSelected();
        }
    }

    /**
     * An unknown name does nothing; a null name throws from equals.
     */
    public void selectTabByName(String fragmentName) {
        TimeLogHelper.getAppLaunch().addSplit("MainActivity switchFragmentInMainActivity");
        for (int i = 0; i < tabFragmentNames.length; ++i) {
            if (fragmentName.equals(tabFragmentNames[i])) {
                selectTab(i);
                break;
            }
        }
    }

    @Override
    public void exitApp() {
        exitRequested = true;
        // Goes through the overridden finish below, so the exit fades out.
        finish();
    }

    public void bindPresenter(MainContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void startIntent(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void addFragments(Fragment[] fragments) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; ++i) {
            // fragments[i] belongs to tab TAB_IDS[i], so the array must not be longer than
            // TAB_IDS; only tab id 0 starts visible and the rest start hidden.
            transaction.add(R.id.viewGroupFragments, fragments[i], tabFragmentNames[MainPresenter.TAB_IDS[i]]);
            if (MainPresenter.TAB_IDS[i] == 0) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        // Run now: a tab link in the starting intent switches tabs right after, and must see them added.
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * Maps a button to a tab id: tab_0 gives TAB_IDS[0], tab_3 gives TAB_IDS[3], and any other
     * view gives -1.
     */
    private int getTabIndex(View v) {
        int ret = -1;
        if (v.getId() == R.id.tab_0) {
            ret = MainPresenter.TAB_IDS[0];
        } else if (v.getId() == R.id.tab_1) {
            ret = MainPresenter.TAB_IDS[1];
        } else if (v.getId() == R.id.tab_2) {
            ret = MainPresenter.TAB_IDS[2];
        } else if (v.getId() == R.id.tab_3) {
            ret = MainPresenter.TAB_IDS[3];
        }
        return ret;
    }

    /**
     * Inverse of getTabIndex: TAB_INDEX_BY_ID gives the button position, e.g. a stored position of
     * 2 selects tab_2; any position outside 0..3 returns null.
     */
    private View findTabView(int tabId) {
        View tabView = null;
        int index = MainPresenter.TAB_INDEX_BY_ID[tabId];
        switch (index) {
            case 0:
                tabView = findChildById(R.id.tab_0);
                break;
            case 1:
                tabView = findChildById(R.id.tab_1);
                break;
            case 2:
                tabView = findChildById(R.id.tab_2);
                break;
            case 3:
                tabView = findChildById(R.id.tab_3);
                break;
        }
        return tabView;
    }

    /**
     * Searches only direct children of tabGroup and returns null when none has the id.
     */
    private View findChildById(int id) {
        View view = null;
        for (int i = 0; i < tabGroup.getChildCount(); ++i) {
            View childAt = tabGroup.getChildAt(i);
            if (childAt.getId() == id) {
                view = childAt;
                break;
            }
        }
        return view;
    }

    private void clickTab(int tabId) {
        View tab = findTabView(tabId);
        if (tab != null) {
            // performClick runs the listener set in onCreate, exactly as a tap would.
            tab.performClick();
        }

    }

    /**
     * Assumes tab_0..tab_3 are RadioButton children of tabGroup; a missing one makes the cast
     * target null and setText throws.
     */
    private void setTabTitles() {
        ((RadioButton)findChildById(R.id.tab_0)).setText(tabTitles[MainPresenter.TAB_IDS[0]]);
        ((RadioButton)findChildById(R.id.tab_1)).setText(tabTitles[MainPresenter.TAB_IDS[1]]);
        ((RadioButton)findChildById(R.id.tab_2)).setText(tabTitles[MainPresenter.TAB_IDS[2]]);
        ((RadioButton)findChildById(R.id.tab_3)).setText(tabTitles[MainPresenter.TAB_IDS[3]]);
    }

    @Override
    public boolean isActive() {
        // Stays true until finish has been called.
        return !isFinishing();
    }

    @Override
    public void startIntentForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onForegroundChanged(boolean reportFromForeground) {
        setReportFromForeground(reportFromForeground);
    }

    @Override
    public void openActivity(Class<?> targetActivityClass) {
        launchActivity(targetActivityClass);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike onCreate, extras are not passed to handleExtras here; only the URI and push URL
        // are handled.
        Uri uri = intent.getData();
        Logger2.debug(TAG, "onNewIntent uri:" + uri);
        Preconditions.checkNotNull(presenter);
        presenter.handleUri(uri);

        String url = intent.getStringExtra("pushNavigationUrl");
        // The activity is already set up, so the URL is opened at once rather than held in
        // pendingPushUrl.
        if (url != null) {
            NavigateRouter.navigate(this, url);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition must come right after finish to replace the default exit
        // animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void startActivity(Intent intent) {
        // Only this overload gets the fade; startIntentForResult calls startActivityForResult and
        // does not pass through here.
        super.startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}

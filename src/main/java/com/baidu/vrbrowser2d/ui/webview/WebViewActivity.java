/*
 * Hosts an XWalk-based XBaseView that loads a URL passed in the launching Intent, with an app bar
 * whose VR, more-menu and title widgets are shown or hidden by Intent extras. onCreate reads the
 * extras, wires a UI client and a resource client into the view, then creates the presenter that
 * bridges JavaScript to native code. The resource client swaps in an error panel on load failures
 * and drives the progress bar. Both clients feed a shared event reporter that is flushed in
 * onDestroy. The menu, back button and VR button route the current URL to a refresh, a bookmark,
 * the bookmark list or a Unity scene.
 */
package com.baidu.vrbrowser2d.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.bbs.unityplugin.XBaseConfigManager;
import com.baidu.bbs.xbase.XBaseResourceClient;
import com.baidu.bbs.xbase.XBaseUIClient;
import com.baidu.bbs.xbase.XBaseView;
import com.baidu.sapi2.utils.SapiUtils;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;
import com.baidu.vrbrowser.report.events.PageEvent;
import com.baidu.vrbrowser.report.events.UrlLoadEvent;
import com.baidu.vrbrowser.utils.AppPaths;
import com.baidu.vrbrowser.utils.SupplyHelper;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity2;
import com.baidu.vrbrowser2d.ui.unityentry.UnityLaunchEvent;
import com.baidu.vrbrowser2d.ui.mine.bookmark.BookmarkActivity;
import com.baidu.vrbrowser2d.ui.share.ShareDialogFragment;
import com.baidu.vrbrowser2d.ui.views.CustomToast;
import com.baidu.vrbrowser2d.utils.NavigateRouter;
import com.google.gson.JsonObject;

import java.net.URISyntaxException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkView;

/**
 * web页面
 */
public class WebViewActivity extends BaseActivity2 implements XBaseResourceClient.XBaseResourceClientDelegate, WebViewContract.View2 {
    private static final String LOG_TAG = "WebViewActivity";

    /**
     * Appended to the view's user agent together with the app version name, so pages can recognise
     * this browser.
     */
    private static final String USER_AGENT_PREFIX = "DallaVio/";

    /**
     * Created in createPresenter at the end of onCreate; setPresenter and bindPresenter can
     * replace it afterwards.
     */
    private WebViewContract.Presenter presenter;

    private XBaseView webView;
    private WebViewUiClient uiClient;
    private WebViewResourceClient resourceClient;
    private WebViewEventReporter eventReporter;
    /**
     * resumeTime is stamped in onResume and stopTime in onStop; their difference is posted as the
     * page duration.
     */
    private long resumeTime;
    /**
     * menuClickTime and menuDismissTime together debounce the more button against a popup that has
     * just been dismissed.
     */
    private long menuClickTime;
    private long menuDismissTime;
    private long stopTime;
    private Button fullscreenBackButton;
    private Button moreButton;
    private Button enterVrButton;
    private Button closeButton;
    private View popupMenuView;
    private PopupWindow popupWindow;
    /**
     * Cleared on the first successful history update; only this class writes it.
     */
    private boolean firstPageLoad = true;
    private RelativeLayout errorPage;
    private String initUrl;
    private String iconUrl;
    private String pageTitle;
    private String shareTitle;
    private String shareDesc;
    private String shareIconUrl;
    private String shareUrl;
    private int webPageSource;

    //进入vr按钮样式
    // 1、正常状态，可以点击，进入VR
    // 2、不显示
    // 3、如果在启动页面时候不能进入VR，在非启动页面的时候可以点击，进入VR
    private int vrButtonType;

    //more按钮样式
    // 1、正常状态，可以点击，弹出pop窗口， pop显示刷新、收藏、打开收藏列表
    // 2、表示消失
    private int moreButtonType;

    //标题栏栏样式
    // 1、显示标题
    // 2、不显示标题
    private int titleType;

    /**
     * Set by onReceivedLoadError and consumed by the next doUpdateVisitedHistory, so the history
     * update caused by the failed load does not hide the error panel.
     */
    private boolean loadFailed = false;

    @Override
    public void setPresenter(WebViewContract.Presenter presenter) {
        bindPresenter(presenter);
    }

    /**
     * If the path constant is empty, only an error is logged and XWalk keeps its default GPU
     * handling; otherwise the config manager is loaded and may turn on ignoring the GPU blacklist.
     */
    private void initXWalkConfig() {
        String xbaseConfigFilePath = AppPaths.AppConstants.XBASE_CONFIG_DATA_PATH;
        if (TextUtils.isEmpty(xbaseConfigFilePath)) {
            Logger2.error(LOG_TAG, "xbaseConfigFilePath is illegal!");
        } else {
            XBaseConfigManager.instance().initialize(this, xbaseConfigFilePath, null);
            Logger2.info(LOG_TAG, "globalConfig needIgnoreGPUBlacklist: " +
                    XBaseConfigManager.instance().needIgnoreGPUBlacklist());
            if (XBaseConfigManager.instance().needIgnoreGPUBlacklist()) {
                // A global XWalk preference, so it must be set before any view is created, which
                // is why this method runs first in onCreate.
                XWalkPreferences.setValue("ignore-gpu-blacklist", true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the XWalk preference is in place before the base class
        // lays out the content holding the XBaseView.
        initXWalkConfig();
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("viewUrl");
        initUrl = url;
        // Defaults when the extra is missing: VR button type 1 (shown, always enters VR), more
        // button type 1 (shown), title type 2 (hidden) and page source 7.
        vrButtonType = getIntent().getIntExtra("viewVrButton", 1);
        moreButtonType = getIntent().getIntExtra("viewMoreButton", 1);
        titleType = getIntent().getIntExtra("viewTitle", 2);
        shareTitle = getIntent().getStringExtra("shareTitle");
        shareDesc  = getIntent().getStringExtra("shareDesc");
        shareIconUrl = getIntent().getStringExtra("shareIconUrl");
        shareUrl = getIntent().getStringExtra("shareUrl");
        webPageSource = getIntent().getIntExtra("webpagesource", 7);

        webView = (XBaseView) findViewById(R.id.xbaseView);
        // Clients must be attached before load so the first page's progress, title, icon and
        // errors are observed.
        initWebViewClients();
        webView.goBack();
        webView.load(url, null);

        TextView tvTitle = (TextView) findView(R.id.appbar_title);
        tvTitle.setVisibility(View.GONE);
        errorPage = (RelativeLayout) findViewById(R.id.webView_error_page);
        errorPage.setVisibility(View.GONE);
        // The fullscreen back button is optional in the layout, hence the null checks; it is only
        // made visible while a page is in fullscreen.
        fullscreenBackButton = (Button) findViewById(R.id.fullscreen_back);
        if (fullscreenBackButton != null) {
            fullscreenBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClicked();
                }
            });
        }

        //设置关闭按钮点击事件
        closeButton = (Button) findViewById(R.id.appbar_close);
        closeButton.setVisibility(View.GONE);
        if(closeButton!=null) {
            // Closing also posts an empty page event so listeners on the event bus learn the page
            // was left through this button.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    EventBus.getDefault().post(new PageEvent.PageEmptyEvent3());
                }
            });
        }

        //设置 more 按钮
        moreButton = (Button) findViewById(R.id.appbar_more);
        enterVrButton = (Button) findViewById(R.id.appbar_enter_3D);
        // Types 1 and 3 show the button; type 2 hides it; any other value leaves the layout's
        // default visibility.
        if(vrButtonType == 1 || vrButtonType == 3)
        {
            //设置进vr按钮可见
            enterVrButton.setVisibility(View.VISIBLE);
        }else if(vrButtonType == 2)
        {
            enterVrButton.setVisibility(View.GONE);
        }
        if(enterVrButton!= null) {
            enterVrButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.debug(LOG_TAG, String.format( "mAppBarEnterVRBtn onClick mVRBtnType = %d; mInitUrl = %s; mXBaseView.getUrl() = %s",
                            vrButtonType, initUrl, webView.getUrl()));
                    // Type 3 refuses VR only while the view still shows the exact URL it was
                    // opened with; once the user has navigated elsewhere, the current page goes to
                    // Unity like type 1.
                    if(vrButtonType == 3  && initUrl.equals(webView.getUrl()))
                    {
                        showCantEnterVrDialog();
                    }else
                    {
                        openSiteInUnity(webView.getUrl(), webView.getTitle());
                    }
                }
            });
        }


        if(moreButtonType == 1)
        {
            moreButton.setVisibility(View.VISIBLE);
        }else if(moreButtonType == 2)
        {
            moreButton.setVisibility(View.GONE);
        }
        if(moreButton!= null) {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores the click while the popup is showing, and also within 300 ms of its
                    // last dismissal: a tap on this button while the popup is open first dismisses
                    // it as an outside touch, so without the gap the same tap would reopen it.
                    if (popupWindow == null || !popupWindow.isShowing()) {
                        menuClickTime = System.currentTimeMillis();
                        if (menuClickTime - menuDismissTime > 300) {
                            showMoreMenu(moreButton);
                        }
                    }
                }
            });
            //加载more弹窗布局
            popupMenuView = getLayoutInflater().inflate(R.layout.webview_pop_window_menu, null);
        }

        //标题栏显示类型
        if(titleType == 1 )
        {
            tvTitle.setVisibility(View.VISIBLE);
        }else if(titleType == 2)
        {
            tvTitle.setVisibility(View.GONE);
        }

        // Reports where this page was opened from, using the page source extra and the initial
        // URL.
        EventBus.getDefault().post(new PageEvent.PageSourceEvent(webPageSource, url));

        // The presenter is created last so it attaches to a fully set-up view; afterwards the app
        // bar is forced visible and the fullscreen back button hidden.
        createPresenter();
        if (appBarContainer != null) {
            appBarContainer.setVisibility(View.VISIBLE);
        }
        if (fullscreenBackButton != null) {
            fullscreenBackButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestedCode, int resultCode, Intent data) {
        // Forwarded to the web view so results of activities it started, such as file pickers,
        // reach the page.
        super.onActivityResult(requestedCode, resultCode, data);
        if (webView != null) {
            webView.onActivityResult(requestedCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (webView != null) {
            webView.onNewIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumeTime is only refreshed when a presenter exists, so onStop measures from the last
        // resume that had one.
        if (presenter != null) {
            presenter.onResume();
            resumeTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down the web view first, then the JavaScript bridge, then sends the visit report
        // gathered by the clients, and only then calls super.
        if (webView != null) {
            webView.onDestroy();
        }
        if (presenter != null) {
            presenter.unregisterBridge();
        }
        if (eventReporter != null) {
            eventReporter.reportVisit();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Duration is the milliseconds since onResume, cast to int; for example a resume at 10000
        // and a stop at 16500 posts 6500.
        stopTime = System.currentTimeMillis();
        EventBus.getDefault().post(new PageEvent.PageDurationEvent((int)(stopTime - resumeTime)));
    }

    @Override
    protected int getAppBarLayoutId() {
        return R.layout.webview_appbar;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void onBackClicked() {
        // Steps back in the page history when possible; otherwise finishes the activity.
        boolean shouldFinishSelf = true;
        if (webView != null && webView.canGoBack()) {
            // 4 and 8 are View.INVISIBLE and View.GONE, so the close button appears once the user
            // has gone back at least once, giving a way to leave without unwinding the whole
            // history.
            if(4 == closeButton.getVisibility() || 8 == closeButton.getVisibility()){
                closeButton.setVisibility(View.VISIBLE);
            }
            shouldFinishSelf = false;
            webView.goBack();
        }
        if (shouldFinishSelf) {
            finish();
        }
    }


    private void initWebViewClients() {
        if (webView != null) {
            // Remote debugging is switched on only when SupplyHelper reports a legacy supply
            // build.
            webView.setRemoteDebugging(SupplyHelper.isLegacySupply());

            String versionName = ApplicationUtils.getVersionName(this);
            // The user agent is left unchanged when the version name cannot be read.
            if (versionName != null) {
                webView.appendUserAgentString(USER_AGENT_PREFIX + versionName);
            }



            // Each client is set on the view and then registered with the event reporter below, so
            // the reporter sees both UI and resource callbacks from the first load.
            uiClient = new WebViewUiClient(webView);
            webView.setUIClient(uiClient);

            resourceClient = new WebViewResourceClient(webView);
            resourceClient.setDelegate(this);
            webView.setResourceClient(resourceClient);

            eventReporter = new WebViewEventReporter();
            // Marks the start of the visit; reportVisit in onDestroy ends it.
            eventReporter.onVisitStarted();
            uiClient.addObserver(eventReporter);
            resourceClient.addObserver(eventReporter);
        }
    }

    /**
     * Receives page UI callbacks and copies the icon URL and title into the activity's fields, and
     * toggles the app bar for fullscreen.
     */
    class WebViewUiClient extends XBaseUIClient {
        public WebViewUiClient(XBaseView xbaseView) {
            super(xbaseView);
            // Assigns the outer activity's webView field, which already holds this same view.
            webView = xbaseView;
        }

		@Override
        public void onIconAvailable(XWalkView view, String url, Message startDownload){
            super.onIconAvailable(view, url, startDownload);
            // Remembered for the add-bookmark menu item; it stays null until the page supplies an
            // icon.
            if (url != null) {
                iconUrl = url;
            }
        }

        @Override
        public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
            super.onFullscreenToggled(view, enterFullscreen);
            // Entering fullscreen hides the app bar, shows the fullscreen back button and sets the
            // window's fullscreen flag; leaving restores the bar and hides the back button.
            if (enterFullscreen) {
                if (appBarContainer != null) {
                    appBarContainer.setVisibility(View.GONE);
                }
                if (fullscreenBackButton != null) {
                    fullscreenBackButton.setVisibility(View.VISIBLE);
                }
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                if (appBarContainer != null) {
                    appBarContainer.setVisibility(View.VISIBLE);
                }
                if (fullscreenBackButton != null) {
                    fullscreenBackButton.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onTitleReceived(XWalkView xWalkView, String title) {
            super.onTitleReceived(xWalkView, title);
            // A null title leaves the previous pageTitle and app bar text in place.
            if(title != null){
                pageTitle = title;
                setAppBarTitle(title);
            }
        }
    }

    /**
     * Receives load callbacks: it shows the error panel on failures, toggles the VR button and
     * drives the progress bar.
     */
    class WebViewResourceClient extends XBaseResourceClient {

        /**
         * Looked up when the client is constructed, so the client must be created after the
         * content layout exists, as initWebViewClients is in onCreate.
         */
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.myProgressBar);

        public WebViewResourceClient(XBaseView xbaseView) {
            super(xbaseView);
        }

        @Override
        public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
            // The reporter is told of every failure before the error panel is shown and the VR
            // button disabled.
            if (eventReporter != null) {
                eventReporter.onReceivedLoadError(view, errorCode, description, failingUrl);
            }
            errorPage.setVisibility(View.VISIBLE);
            loadFailed = true;
            if(enterVrButton != null) {
                enterVrButton.setEnabled(false);
            }
            ImageView tipsImage = (ImageView) findViewById(R.id.webview_error_tips_image);
            TextView tipsTitle = (TextView) findViewById(R.id.webview_error_tips_title);
            TextView tipsInstruction = (TextView) findViewById(R.id.webview_error_instruction);
            View refreshBtn = findViewById(R.id.webview_error_refresh);
            // The panel is only filled in when all four views exist in the layout; otherwise the
            // panel is shown with whatever it already contains.
            if(tipsImage != null && tipsTitle != null && tipsInstruction != null && refreshBtn != null) {
                refreshBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Refresh reloads the current page and hides the panel at once; if the
                        // reload fails again, the panel is shown anew by this method.
                        webView.refresh();
                        errorPage.setVisibility(View.GONE);
                    }
                });
                String urlPath = "file:///android_asset/errorpages/";
                // Picks the image and texts for the panel by error code; -11 is also the code
                // onReceivedSslError passes in, and every code not listed gets the same
                // connection-failure content as -9, -6 and -2.
                switch (errorCode) {
                    case -14:
                        tipsImage.setImageResource(R.drawable.webview_404);
                        tipsTitle.setText(R.string.webview_error_tips_title_no_exist);
                        tipsInstruction.setText(R.string.webview_error_instruction_no_exist);
                        break;
                    case -11:
                        tipsImage.setImageResource(R.drawable.webview_ssl_error);
                        tipsTitle.setText(R.string.webview_error_tips_title_ssl);
                        tipsInstruction.setText(R.string.webview_error_instruction_ssl);
                        break;
                    case -10:
                        tipsImage.setImageResource(R.drawable.webview_access_denied);
                        tipsTitle.setText(R.string.webview_error_tips_title_access_denied);
                        tipsInstruction.setText(R.string.webview_error_instruction_access_denied);
                        break;
                    case -9:
                        tipsImage.setImageResource(R.drawable.webview_connection_fail);
                        tipsTitle.setText(R.string.webview_error_tips_title_connection_fail);
                        tipsInstruction.setText(R.string.webview_error_instruction_connection_fail);
                        break;
                    case -6:
                    case -2:
                        String badConnectionUrl = urlPath + "webkit-connection-fail.html";
                        tipsImage.setImageResource(R.drawable.webview_connection_fail);
                        tipsTitle.setText(R.string.webview_error_tips_title_connection_fail);
                        tipsInstruction.setText(R.string.webview_error_instruction_connection_fail);
                        break;
                    default:
                        tipsImage.setImageResource(R.drawable.webview_connection_fail);
                        tipsTitle.setText(R.string.webview_error_tips_title_connection_fail);
                        tipsInstruction.setText(R.string.webview_error_instruction_connection_fail);
                        break;
                }
            }
        }

        @Override
        public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
            // Certificate errors are turned into a load error with code -11; the callback is never
            // invoked, so the page does not proceed.
            onReceivedLoadError(view, -11, "Ssl Error", view.getUrl());
        }

        @Override
        public void doUpdateVisitedHistory(XWalkView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // The first history update after a failure only clears the flag and keeps the error
            // panel; the next one hides the panel and re-enables the VR button.
            if(loadFailed){
                loadFailed = false;
            }
            else
            {
                errorPage.setVisibility(View.GONE);
                enterVrButton.setEnabled(true);
                if(firstPageLoad){
                    firstPageLoad = false;
                }
            }
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
        }

        @Override
        public void onProgressChanged(XWalkView view, int progressInPercent) {
            // At 100 percent the bar is hidden; below that it is made visible again if it was
            // INVISIBLE (4) or GONE (8) and its progress updated, so each new load shows the bar
            // again.
            if(progressInPercent == 100){
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                if(8 == progressBar.getVisibility() || 4 == progressBar.getVisibility()){
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progressInPercent);
            }
            super.onProgressChanged(view, progressInPercent);
            Log.i("WebViewActivity", progressInPercent+"");
        }
    }

    @Override
    @SuppressLint("JavascriptInterface")
    public void injectJavascriptObject(Object object, String name) {
        if (webView != null) {
            // Registers the object under the given name as a JavaScript interface on the current
            // page's window.
            webView.addJavascriptInterface(object, name);
        }
    }

    @Override
    public void callJavascript(final String functionName, final String jsonStr) {
        // Posted to the view so evaluation runs on the view's thread whatever thread calls this.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // 参数作为转义后的字符串字面量传入
                webView.evaluateJavascript(  functionName+"("+ JSONObject.quote(jsonStr) +")", new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object value) {
                        logValue((String) value);
                    }
                    public void logValue(String value) {
                        Log.i("jsnativeBridge", value);
                    }
                });
            }

        });
    }

    @Override
    public void showShare(Bundle args) {

        FragmentManager fm = getSupportFragmentManager();
        // Reuses a share dialog already registered under the tag; a reused one keeps its earlier
        // arguments, and show is skipped if it is already added.
        ShareDialogFragment shareDialog = (ShareDialogFragment) fm.findFragmentByTag("share");

        if (shareDialog == null) {
            shareDialog = new ShareDialogFragment();
            shareDialog.setArguments(args);
        }

        if (!shareDialog.isAdded()) {
            shareDialog.show(fm, "share");
        }
    }

    @Override
    public void showMessage(int resId) {
        CustomToast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void openPage(String uri) {
        if (uri != null) {
            NavigateRouter.navigate(this, uri);
        }
    }

    public void bindPresenter(WebViewContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Attaches this activity as the view and registers the presenter's JavaScript interface.
     */
    public void createPresenter() {
        presenter = new WebViewPresenter();

        if (presenter != null) {
            presenter.attachView(this);
            presenter.addJavascriptInterface();
        }
    }

    @Override
    public boolean onReceiveIntentUri(String uri) {
        // Returns false only when no installed activity can handle the parsed Intent, leaving the
        // URI to the caller; a malformed URI is logged and still reports true.
        try {
            Intent launchThirdPartyAppIntent = Intent.parseUri(uri, 0);
            if(!canResolveIntent(launchThirdPartyAppIntent))
            {
                return false;
            }
            // The BROWSABLE category, cleared component and cleared selector make the Intent
            // resolve through normal filters rather than an explicit target named in the URI.
            launchThirdPartyAppIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            launchThirdPartyAppIntent.setComponent(null);
            launchThirdPartyAppIntent.setSelector(null);
            launchThirdPartyAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A request code of -1 asks for no result.
            startActivityIfNeeded(launchThirdPartyAppIntent, -1);
        } catch (URISyntaxException e) {
            Log.i("BaseStatActivity", e.toString());
        }
        return true;
    }


    /**
     * True when the package manager finds an activity for the Intent.
     */
    private boolean canResolveIntent(Intent intent) {
        PackageManager packageManager = getPackageManager();
        ComponentName componentName = intent.resolveActivity(packageManager);
        return !(componentName == null);
    }

    /**
     * Packs the site into a JSON param naming the SiteScene with the URL and title, posts a Unity
     * launch event tagged as coming from the web view, then posts an empty page event; callers
     * pass the page title as source.
     */
    public void openSiteInUnity(String site, String source) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("scene", "SiteScene");
        jsonObject.addProperty("siteurl", site);
        jsonObject.addProperty("sitetitle" , source);
        Bundle bundle = new Bundle();
        bundle.putString("param", jsonObject.toString());
        bundle.putInt("activityFrom", 1);
        bundle.putString("titleFrom", source);
        EventBus.getDefault().post(new UnityLaunchEvent(this, bundle, CommonStatisticEvent.EnterUnity.Source.kWebView));
        EventBus.getDefault().post(new PageEvent.PageEmptyEvent2());

    }

    /**
     * Builds a new PopupWindow around the shared menu view each time and re-binds the refresh,
     * add-bookmark and open-bookmarks items; every item dismisses the popup, which stamps
     * menuDismissTime for the debounce.
     */
    private void showMoreMenu(View view) {
        if(popupMenuView != null) {
            // 创建PopupWindow实例
            popupWindow = new PopupWindow(popupMenuView, SapiUtils.dip2px(getBaseContext(),116), SapiUtils.dip2px(getBaseContext(),156));

            // 设置背景颜色
            ColorDrawable dw = new ColorDrawable(0);
            // A background drawable together with outside touch lets a tap outside the popup
            // dismiss it.
            popupWindow.setBackgroundDrawable(dw);
            popupWindow.setOutsideTouchable(true);

            // Shown below the more button, shifted 87 dp left and 14 dp down so the 116 by 156 dp
            // menu lines up under the app bar.
            popupWindow.showAsDropDown(view, SapiUtils.dip2px(getBaseContext(),-87), SapiUtils.dip2px(getBaseContext(),14));
            View btnRresh = popupMenuView.findViewById(R.id.web_view_pop_windows_refresh);

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    menuDismissTime = System.currentTimeMillis();
                }
            });

            if(btnRresh!= null){
                btnRresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webView.refresh();
                        errorPage.setVisibility(View.GONE);
                        popupWindow.dismiss();
                        EventBus.getDefault().post(new PageEvent.PageEmptyEvent());
                    }
                });
            }

            View btnAdd = popupMenuView.findViewById(R.id.web_view_pop_windows_add_bookmark);
            if(btnAdd!= null){
                btnAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves the current URL, title and last icon URL through the presenter,
                        // then shows the success toast and reports the URL with mode 1.
                        presenter.addBookmark(webView.getUrl(), webView.getTitle(), iconUrl);
                        popupWindow.dismiss();
                        CustomToast.makeText(WebViewActivity.this, R.string.add_bookmark_sucess_tips, Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new UrlLoadEvent.UrlModeEvent(webView.getUrl(), 1));
                    }
                });
            }

            View btnOpen = popupMenuView.findViewById(R.id.web_view_pop_windows_open_bookmark);
            if(btnOpen!= null){
                btnOpen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(WebViewActivity.this, BookmarkActivity.class);
                        // Tells the bookmark list it was opened from the web view.
                        intent.putExtra("bookmarksource", 1);
                        startActivity(intent);
                        popupWindow.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Returns the requested orientation when it is fixed portrait or landscape; otherwise decides
     * by display size, for example 1080 by 1920 gives portrait and a square display gives
     * landscape.
     */
    public int resolveOrientation(Activity activity) {
        int orient = activity.getRequestedOrientation();
        if (orient != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && orient != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // Unknown orientation, resolve by screen resolution
            WindowManager windowManager = activity.getWindowManager();
            Display display = windowManager.getDefaultDisplay();

            int w = display.getWidth();
            int h = display.getHeight();

            orient = w < h ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

        return orient;
    }

    /**
     * Shows a non-cancelable dialog, closed only by its OK button, telling the user the start page
     * cannot enter VR.
     */
    private void showCantEnterVrDialog(){
        Logger2.debug("BaseStatActivity",String.format("showAlertUpdateDialog!"));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View  layout = inflater.inflate(R.layout.dialog_cant_entervr,null);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();

        layout.findViewById(R.id.update_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();

        Display  display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        // Width is set after show and is 87 percent of the screen, truncated; a 1080 px wide
        // screen gives 939 px.
        dialog.getWindow().setLayout((int) ( screenWidth * 0.87), LinearLayout.LayoutParams.WRAP_CONTENT);
    }
}

/*
 * Holds one shared configuration that is loaded once and then read by the rest of the plugin.
 * initialize reads a JSON config and an injected-script text, each from a caller-given file path
 * or else from a bundled asset. It parses the JSON with Gson into mConfigBean, passes the script
 * to JsInjectClient, and works out GPU blacklist flags from the device model. The public getters
 * read values from that bean, fall back to field defaults while no bean exists, and store what
 * they return. The per-URL lookups extract the host and match it against host lists, and
 * shouldOverrideUrlLoading uses that lookup to set a view's user agent before navigation.
 */
package com.baidu.bbs.unityplugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import com.baidu.bbs.bean.XBaseConfigBean;
import com.baidu.bbs.xbase.LogUtils;
import com.baidu.bbs.xbase.XBaseResourceClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;

import org.xwalk.core.XWalkView;

public class XBaseConfigManager implements XBaseResourceClient.XBaseResourceClientObserver {

    private static final String TAG = "xbase";

    private static final String CONFIG_JSON_FILE_NAME_IN_ASSETS = "XBaseConfig.data";
    private static final String INJECT_JS_FILE_NAME_IN_ASSETS = "XBaseInjectJS.data";

    /**
     * Created lazily by instance() and then returned to every caller.
     */
    private static XBaseConfigManager sXBaseConfigManager = null;

    /**
     * User agent returned for hosts that match no configured entry; stays null until
     * setDefaultUserAgent is called, so determinUserAgent can return null.
     */
    private static String mDefaultUserAgent = null;

    /**
     * Highlight defaults are static, so a value copied from the config by a getter replaces the
     * default for every instance.
     */
    private static boolean mEnableHighLight = true;
    private static String mHighLightColor = "#FF0000";
    private static String mHighLightBorderColor = "rgba(29,218,174,0.30)";
    private static String mHighLightBgColor = "rgba(29,218,174,0.30)";
    private static int mHighLightBlurRadius = 1;

    /**
     * Set only at the end of initialize, so every later call to initialize returns at once, even
     * with different paths.
     */
    private boolean mInitialized = false;

    private Context mContext = null;
    private XBaseConfigBean mConfigBean = null;

    /**
     * Optional external copies of the config and the script; an empty or unreadable file falls
     * back to the assets named above.
     */
    private String mCloudConfigFilePath = null;

    private String mCloudJSFilePath = null;

    private String mDeviceModel = null;

    private String mHoverJS = null;

    /**
     * Defaults returned while no config has been parsed; once a bean exists, each getter
     * overwrites them from the bean on every call.
     */
    private boolean mEnableRedispatchTouchEvent = true;
    private boolean mEnableRedispatchKeyEvent = true;
    private boolean mEnableSoftKeyboard = false;
    /**
     * Cached highlight section of the config, filled by getHighlightWebElement on first use after
     * parsing.
     */
    private XBaseConfigBean.HighlightWebElementBean mHighlightWebElementBean = null;

    /**
     * mNeedIgnoreGPUBlacklist starts true, so with no config, or a config without the relevant
     * lists and flag, the blacklist is reported as ignored.
     */
    private boolean mHitGPUBlackList = false;
    private boolean mNeedIgnoreGPUBlacklist = true;

    static public XBaseConfigManager instance() {
        if (null == sXBaseConfigManager) {
            sXBaseConfigManager = new XBaseConfigManager();
        }
        return sXBaseConfigManager;
    }

    /**
     * The order of steps matters: the device model must be fetched and the config parsed before
     * determinWhetherIgnoreGPUBlacklist compares them. mContext must also be set first, because
     * readFileFromAssets needs it. A malformed config JSON makes Gson throw from
     * parseCloudConfigFile, and that exception leaves this method before mInitialized is set.
     */
    public void initialize(Context context, String cloudFilePath, String cloudJSFilePath) {
        if (mInitialized) {
            return;
        }
        mContext = context;
        mCloudConfigFilePath = cloudFilePath;
        mCloudJSFilePath = cloudJSFilePath;

        fetchHardwareInfo();

        String configJS = loadContent(mCloudConfigFilePath, CONFIG_JSON_FILE_NAME_IN_ASSETS);
        if (!TextUtils.isEmpty(configJS)) {
            LogUtils.i(TAG, "[robin] configJS " + configJS);
            parseCloudConfigFile(configJS);
        }

        // This is the second script part; the first part comes from the config's inject_hover_js
        // through getFirstJSContentPart.
        String jsContent = loadContent(mCloudJSFilePath, INJECT_JS_FILE_NAME_IN_ASSETS);
        if (!TextUtils.isEmpty(jsContent)) {
            LogUtils.i(TAG, "[robin] jsContent: " + jsContent);
            JsInjectClient.setSecondJSContentPart(jsContent);
        }

        determinWhetherIgnoreGPUBlacklist();

        Log.i(TAG, "mHitGPUBlackList: " + mHitGPUBlackList + "; mNeedIgnoreGPUBlacklist: " + mNeedIgnoreGPUBlacklist + "; Device Model: " + mDeviceModel);

        mInitialized = true;
    }

    public void setDefaultUserAgent(String userAgent) {
        LogUtils.i(TAG, "[robin] setDefaultUserAgent " + userAgent);
        mDefaultUserAgent = userAgent;
    }

    public boolean isHitGPUBlacklist() {
        return mHitGPUBlackList;
    }

    public boolean needIgnoreGPUBlacklist() {
        return mNeedIgnoreGPUBlacklist;
    }

    /**
     * mHitGPUBlackList is true when the model is in the blacklist. mNeedIgnoreGPUBlacklist is true
     * when the model is in the ignore list, and the default-ignore flag then replaces that value
     * with !mHitGPUBlackList. Example: a model in the blacklist with the flag set gives hit=true
     * and ignore=false; a model absent from both lists with the flag set gives hit=false and
     * ignore=true.
     */
    private void determinWhetherIgnoreGPUBlacklist() {
        if (null != mConfigBean) {
            XBaseConfigBean.GpuBacklistDevicesBean gpuBlacklistDevicesBean = mConfigBean.getGpu_backlist_devices();
            if (null != gpuBlacklistDevicesBean) {
                List<String> lstGpuBacklistModel = gpuBlacklistDevicesBean.getItems();
                if (null != lstGpuBacklistModel) {
                    // List.contains uses equals, so the model must match Build.MODEL exactly,
                    // including case.
                    mHitGPUBlackList = lstGpuBacklistModel.contains(mDeviceModel);
                }
            }

            XBaseConfigBean.IgnoreGpuBlacklistDevicesBean ignoreGpuBlacklistDevicesBean = mConfigBean.getIgnore_gpu_blacklist_devices();
            if (null != ignoreGpuBlacklistDevicesBean) {
                List<String> lstIgnoreGpuBacklistModel = ignoreGpuBlacklistDevicesBean.getItems();
                if (null != lstIgnoreGpuBacklistModel) {
                    mNeedIgnoreGPUBlacklist = lstIgnoreGpuBacklistModel.contains(mDeviceModel);
                }
            }
            if (mConfigBean.isDefault_ignore_gpu_blacklist()) {
                mNeedIgnoreGPUBlacklist = !mHitGPUBlackList;
            }
        }
    }

    /**
     * Returns null until a config with a hover script has been parsed.
     */
    public String getFirstJSContentPart() {
        if (null != mConfigBean) {
            LogUtils.i(TAG, "[robin] getFirstJSContentPart " + mConfigBean.getInject_hover_js());
            mHoverJS = mConfigBean.getInject_hover_js();
        }
        LogUtils.i(TAG, "getFirstJSContentPart " + mHoverJS);
        return mHoverJS;
    }

    public boolean isEnableRedispatchTouchEvent() {
        if (null != mConfigBean) {
            LogUtils.i(TAG, "[robin] isEnableRedispatchTouchEvent " + mConfigBean.isEnable_redispatch_touch_event());
            mEnableRedispatchTouchEvent = mConfigBean.isEnable_redispatch_touch_event();
        }
        LogUtils.i(TAG, "isEnableRedispatchTouchEvent " + mEnableRedispatchTouchEvent);
        return mEnableRedispatchTouchEvent;
    }

    public boolean isEnableRedispatchKeyEvent() {
        if (null != mConfigBean) {
            LogUtils.i(TAG, "[robin] isEnableRedispatchKeyEvent " + mConfigBean.isEnable_redispatch_key_event());
            mEnableRedispatchKeyEvent = mConfigBean.isEnable_redispatch_key_event();
        }
        LogUtils.i(TAG, "isEnableRedispatchKeyEvent " + mEnableRedispatchKeyEvent);
        return mEnableRedispatchKeyEvent;
    }

    public boolean isEnableSoftKeyboard() {
        if (null != mConfigBean) {
            LogUtils.i(TAG, "[robin] isEnableSoftKeyboard " + mConfigBean.isEnable_softkeyboard());
            mEnableSoftKeyboard = mConfigBean.isEnable_softkeyboard();
        }
        LogUtils.i(TAG, "isEnableSoftKeyboard " + mEnableSoftKeyboard);
        return mEnableSoftKeyboard;
    }

    /**
     * Returns false for a null URL, for a URL that does not parse, and for a URL without a host
     * (for example a relative path), because the internal check rejects an empty host.
     */
    public boolean isEnableInteractInFullScreenMode(String inputUrl) {
        boolean enableInteractInFullScreenMode = false;
        if (null == inputUrl) {
            LogUtils.i(TAG, "isEnableInteractInFullScreenMode inputUrl is null");
        } else {
            try {
                URI uri = new URI(inputUrl);
                enableInteractInFullScreenMode = isEnableInteractInFullScreenModeInternal(uri.getHost());
            } catch(URISyntaxException e) {
                LogUtils.i(TAG, "isEnableInteractInFullScreenMode URISyntaxException throws exception.");
                return enableInteractInFullScreenMode;
            }
        }
        LogUtils.i(TAG, "isEnableInteractInFullScreenMode " + enableInteractInFullScreenMode);
        return enableInteractInFullScreenMode;
    }

    /**
     * Returns "" for a null URL or one that does not parse. Otherwise it returns the matched
     * per-host agent or mDefaultUserAgent, and the latter may be null.
     */
    public String determinUserAgent(String inputUrl) {
        String userAgent = "";
        if (null == inputUrl) {
            LogUtils.i(TAG, "getUserAgent inputUrl is null");
        } else {
            try {
                URI uri = new URI(inputUrl);
                userAgent = determinUserAgentInternal(uri.getHost());
            } catch(URISyntaxException e) {
                LogUtils.i(TAG, "getUserAgent URISyntaxException throws exception.");
                return userAgent;
            }
        }
        LogUtils.i(TAG, "getUserAgent inputUrl " + inputUrl + ", userAgent: " + userAgent);
        return userAgent;
    }

    /**
     * The highlight getters share the cached section from getHighlightWebElement; each copies its
     * value into the static default before returning it.
     */
    public boolean isEnableHighlight() {
        XBaseConfigBean.HighlightWebElementBean highlightWebElementBean = getHighlightWebElement();
        if (null != highlightWebElementBean) {
            LogUtils.i(TAG, "[robin] isEnableHighlight " + highlightWebElementBean.isEnableHighlight());
            mEnableHighLight = highlightWebElementBean.isEnableHighlight();
        }
        LogUtils.i(TAG, "isEnableHighlight " + mEnableHighLight);
        return mEnableHighLight;
    }

    public String getHighlightColor() {
        XBaseConfigBean.HighlightWebElementBean highlightWebElementBean = getHighlightWebElement();
        if (null != highlightWebElementBean) {
            LogUtils.i(TAG, "[robin] getHighlightColor " + highlightWebElementBean.getHighlightColor());
            mHighLightColor = highlightWebElementBean.getHighlightColor();
        }
        LogUtils.i(TAG, "getHighlightColor " + mHighLightColor);
        return mHighLightColor;
    }

    public String getHighlightBorderColor() {
        XBaseConfigBean.HighlightWebElementBean highlightWebElementBean = getHighlightWebElement();
        if (null != highlightWebElementBean) {
            LogUtils.i(TAG, "[robin] getHighlightBorderColor " + highlightWebElementBean.getBorderColor());
            mHighLightBorderColor = highlightWebElementBean.getBorderColor();
        }
        LogUtils.i(TAG, "getHighlightBorderColor " + mHighLightBorderColor);
        return mHighLightBorderColor;
    }

    public String getHighlightBgColor() {
        XBaseConfigBean.HighlightWebElementBean highlightWebElementBean = getHighlightWebElement();
        if (null != highlightWebElementBean) {
            LogUtils.i(TAG, "[robin] getHighlightBgColor " + highlightWebElementBean.getBgColor());
            mHighLightBgColor = highlightWebElementBean.getBgColor();
        }
        LogUtils.i(TAG, "getHighlightBgColor " + mHighLightBgColor);
        return mHighLightBgColor;
    }

    public int getHighlightBlurRadius() {
        XBaseConfigBean.HighlightWebElementBean highlightWebElementBean = getHighlightWebElement();
        if (null != highlightWebElementBean) {
            LogUtils.i(TAG, "[robin] getHighlightBlurRadius " + highlightWebElementBean.getHighlightBlurRadius());
            mHighLightBlurRadius = highlightWebElementBean.getHighlightBlurRadius();
        }
        LogUtils.i(TAG, "getHighlightBlurRadius " + mHighLightBlurRadius);
        return mHighLightBlurRadius;
    }

    /**
     * Needs initialize to have set mContext; the assert only checks when assertions are enabled.
     * Returns null if the package lookup fails.
     */
    public String getVersionName() {
        assert(null != mContext);
        PackageInfo info = getPackageInfo(mContext);
        return null != info ? info.versionName : null;
    }

    private PackageInfo getPackageInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * The cache is filled only once a bean exists; if the config has no highlight section, it
     * stays null and the lookup repeats on each call.
     */
    private XBaseConfigBean.HighlightWebElementBean getHighlightWebElement() {
        if (null == mHighlightWebElementBean && null != mConfigBean) {
            mHighlightWebElementBean = mConfigBean.getHighlight_web_element();
        }
        return mHighlightWebElementBean;
    }

    private void fetchHardwareInfo() {
        mDeviceModel = Build.MODEL;
        LogUtils.i(TAG, "DeviceModel: " + mDeviceModel);
    }

    /**
     * Entries are scanned in list order, and the first entry whose host list contains the host
     * exactly decides the agent. Matching is plain string equality, so "a.example.com" does not
     * match an entry of "example.com". Null entries are skipped, and an empty host or missing
     * config gives the default agent.
     */
    private String determinUserAgentInternal(String host) {
        String userAgent = mDefaultUserAgent;
        if (null != mConfigBean && !TextUtils.isEmpty(host)) {
            XBaseConfigBean.UserAgentBean userAgentBean = mConfigBean.getUser_agent();
            if (null != userAgentBean) {
                List<XBaseConfigBean.UserAgentBean.ItemsBean> listItemsBean = userAgentBean.getItems();
                if (null != listItemsBean) {
                    Iterator<XBaseConfigBean.UserAgentBean.ItemsBean> iter = listItemsBean.iterator();
                    while (iter.hasNext()) {
                        XBaseConfigBean.UserAgentBean.ItemsBean itemsBean = iter.next();
                        if (null != itemsBean) {
                            List<String> lstHosts = itemsBean.getHost();
                            if (null != lstHosts && lstHosts.contains(host)) {
                                userAgent = itemsBean.getUserAgent();
                                break;
                            }
                        }
                    }
                }
            }
            LogUtils.i(TAG, "determinUserAgentInternal host " + host + ", userAgent " + userAgent);
        }
        return userAgent;
    }

    /**
     * A true defaultEnable returns true for any non-empty host without scanning entries. Otherwise
     * the first entry listing the host decides, and a host with no matching entry gives false.
     */
    private boolean isEnableInteractInFullScreenModeInternal(String host) {
        boolean enableInteractInFullScreenMode = false;
        if (null != mConfigBean && !TextUtils.isEmpty(host)) {
            XBaseConfigBean.UiInteractSwitchBean uiInteractSwitchBean = mConfigBean.getUi_interact_switch();
            if (null != uiInteractSwitchBean) {
                if (uiInteractSwitchBean.getDefaultEnable()) {
                    return true;
                }
                List<XBaseConfigBean.UiInteractSwitchBean.ItemsBeanX> uiInteractSwitchBeanList = uiInteractSwitchBean.getItems();
                if (null != uiInteractSwitchBeanList) {
                    Iterator<XBaseConfigBean.UiInteractSwitchBean.ItemsBeanX> iter = uiInteractSwitchBeanList.iterator();
                    while (iter.hasNext()) {
                        XBaseConfigBean.UiInteractSwitchBean.ItemsBeanX itemsBean = iter.next();
                        if (null != itemsBean) {
                            List<String> lstHosts = itemsBean.getHost();
                            if (null != lstHosts && lstHosts.contains(host)) {
                                enableInteractInFullScreenMode = itemsBean.isInteractable();
                                break;
                            }
                        }
                    }
                }
            }
            LogUtils.i(TAG, "isEnableInteractInFullScreenModeInternal host " + host + ", enableInteractInFullScreenModeInternal " + enableInteractInFullScreenMode);
        }
        return enableInteractInFullScreenMode;
    }

    /**
     * The external file wins unless its path is empty or it yields no text. Example: if
     * cloudFilePath is null, the asset is read directly; if the file exists but is empty, the
     * asset is read as well.
     */
    private String loadContent(String cloudFilePath, String assetsFilePath) {
        String data = "";
        if (!TextUtils.isEmpty(cloudFilePath)) {
            LogUtils.i(TAG, "readFile from " + cloudFilePath);
            data = readFileContent(cloudFilePath);
        }

        if (TextUtils.isEmpty(data)) {
            LogUtils.i(TAG, "readFile from " + assetsFilePath);
            data = readFileFromAssets(assetsFilePath);
        }
        LogUtils.i(TAG, "readFile finished data " + data);
        return data;
    }

    /**
     * Each line is appended with "\n", so the result always ends in a newline. A missing path or a
     * directory gives "", and an exception returns the lines read before it.
     */
    private String readFileContent(String filePath) {
        LogUtils.i(TAG, "readFileContent. filePath is: " + filePath);
        String data = "";
        File f = new File(filePath);
        if (!f.isDirectory() && f.exists()) {
            try {
                InputStream is = new FileInputStream(f);
                InputStreamReader inputReader = new InputStreamReader(is);
                BufferedReader buffReader = new BufferedReader(inputReader);
                String line = "";
                while ((line = buffReader.readLine()) != null) {
                    data += line + "\n";
                }
                is.close();
            } catch (Exception e) {
                LogUtils.d(TAG, e.getMessage());
            }
        } else {
            LogUtils.d(TAG, "readFileContent the file doesn't not exist.");
        }
        return data;
    }

    /**
     * Returns "" before initialize has set mContext, or when the asset cannot be opened.
     */
    private String readFileFromAssets(String fileName) {
        LogUtils.i(TAG, "readFileFromAssets. fileName is: " + fileName);
        String data = "";
        if (null != mContext) {
            try {
                InputStreamReader inputReader = new InputStreamReader(mContext.getAssets().open(fileName) );
                BufferedReader buffReader = new BufferedReader(inputReader);
                String line = "";
                while((line = buffReader.readLine()) != null) {
                    data += line + "\n";
                }
                buffReader.close();
            } catch (Exception e) {
                LogUtils.d(TAG, e.getMessage());
            }
        }
        return data;
    }

    /**
     * Gson throws on malformed JSON and nothing here catches it. initialize skips empty content,
     * so this is only reached with non-empty text.
     */
    private void parseCloudConfigFile(String fileContent) {
        if (null != fileContent) {
            LogUtils.i(TAG, "parseCloudConfigFile file content " + fileContent);
            Gson gson = new Gson();
            mConfigBean = gson.fromJson(fileContent, new TypeToken<XBaseConfigBean>(){}.getType() );
            LogUtils.i(TAG, "parseCloudConfigFile finished.");
        } else {
            LogUtils.i(TAG, "parseCloudConfigFile input fileContent is null ");
        }
    }

    /**
     * The load-lifecycle callbacks below take no action; only shouldOverrideUrlLoading does
     * anything.
     */
    @Override
    public void onDocumentLoadedInFrame(XWalkView view, long frameId) {

    }

    @Override
    public void onDidFinishLoad(XWalkView view, long frameId, String validatedURL, boolean isMainFrame) {

    }

    @Override
    public void onDocumentAvailableInMainFrame(XWalkView view) {

    }

    @Override
    public void onDocumentAvailableInSubFrame(XWalkView view, long frameId) {

    }

    @Override
    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {

    }

    /**
     * An empty agent (null or bad URL, or no match and no default) leaves the view's current user
     * agent unchanged.
     */
    @Override
    public void shouldOverrideUrlLoading(XWalkView view, String url) {
        String userAgent = XBaseConfigManager.instance().determinUserAgent(url);
        if (!TextUtils.isEmpty(userAgent) && null != view) {
            LogUtils.i(TAG, "[robin] setUserAgent " + userAgent);
            view.setUserAgentString(userAgent);
        }
    }
}

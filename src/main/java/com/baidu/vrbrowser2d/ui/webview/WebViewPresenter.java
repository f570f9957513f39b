/*
 * Serves the web page screen and connects its page scripts to the shared JavascriptBridgeManager.
 * The constructor registers the presenter as a bridge listener and keeps the returned id. The
 * injected bridge object forwards script messages with that id, the manager answers through
 * onResult and onUICall, and unregisterBridge releases the id. attachView must be called before
 * any of these, because every view call reads a weak reference that only attachView sets, and
 * nothing reaches the view once it has been collected. UI calls can open the share sheet, show a
 * saved-image message or open a page.
 */
package com.baidu.vrbrowser2d.ui.webview;

import android.os.Bundle;
import android.util.Log;

import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.sw.library.utils.SignUtils;
import com.baidu.sw.library.utils.SystemUtils;
import com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.JavascriptBridgeManager;
import com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.JavascriptNativeBridgeModel;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bookmarkmanager.BookMarkManager;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceManager;
import com.baidu.vrbrowser.common.tsdownloadmanager.greendao.BookMarkInfo;
import com.baidu.vrbrowser.report.ReportManager;
import com.baidu.vrbrowser.utils.ProcessUtils;
import com.baidu.vrbrowser.utils.annotation.InjectConstructor;
import com.baidu.vrbrowser.utils.ChannelConfig;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.constant.AppConst;
import com.baidu.vrbrowser2d.ui.share.ShareBean;
import com.baidu.vrbrowser2d.ui.share.ShareResultHelper;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;

public class WebViewPresenter implements JavascriptNativeBridgeModel.JsWebListener, WebViewContract.Presenter {
    private static WebViewPresenter instance;
    private final String logTag = this.getClass().getSimpleName();
    private WeakReference<WebViewContract.View2> viewRef;
    /**
     * Identifies this presenter to the bridge manager; postMessage tags script calls with it and
     * unregisterBridge releases it.
     */
    int jsBridgeId = -1;

    /**
     * Object exposed to page scripts; addJavascriptInterface injects it under the name "hc". Its
     * methods read app-wide state and jsBridgeId only.
     */
    private final class JavaScriptBridge {
        public static final String INTERFACE_NAME = "JavaScriptInterface";

        /**
         * js端发来的消息，转给JavascriptBridgeManager处理
         *
         * @param param
         */
        @JavascriptInterface
        @InjectConstructor
        public void postMessage(final String param) {
            // The message must be a JSON object string; a parse failure prints the stack trace and
            // drops the message before it reaches the manager.
            try {
                Logger2.debug("JavascriptNativeBridgeManger", "WebViewPresenter::postMessage" + param);
                Log.i("jsnativeBridge", param);
                final JSONObject paramsJson = new JSONObject(param);
                JavascriptBridgeManager.getInstance().handleJsCall(jsBridgeId, paramsJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @InjectConstructor
        @JavascriptInterface
        public String getCuid() {
            return SystemUtils.getCuid();
        }

        @InjectConstructor
        @JavascriptInterface
        public String getVersionName() {
            return ApplicationUtils.getVersionName(ProcessUtils.getAppContext());
        }

        @InjectConstructor
        @JavascriptInterface
        public int getSupplyid() {
            // The cached preference wins; -1 marks it missing, and only then is the value read
            // from the app's manifest meta-data. Values of 10000 or more are cached, so 12345 is
            // read once, while 500 is returned but read again on every call. A missing meta-data
            // key yields 0, returned uncached, and a missing bundle leaves -1.
            int suppliId = PreferenceHelper.getInstance().getIntOrDefault("supply_id", -1);
            if (suppliId < 0) {
                final Bundle bundle = ApplicationUtils.getMetaData(ProcessUtils.getAppContext());
                if (bundle != null) {
                    suppliId = bundle.getInt("supply_id");
                    if (suppliId >= 10000) {
                        PreferenceHelper.getInstance().putInt("supply_id", suppliId);
                    }
                }
            }
            return suppliId;
        }
    }

    WebViewPresenter() {
        // Registration happens at construction, so each instance holds a bridge slot until
        // unregisterBridge is called.
        jsBridgeId = JavascriptBridgeManager.getInstance().registerListener(this);
    }

    @Override
    public void attachView(WebViewContract.View2 v) {
        // Held weakly so the presenter does not keep a closed view alive; every use checks get()
        // for null.
        this.viewRef = new WeakReference<>(v);
    }

    /**
     * 回调到javascript
     *
     * @param params
     * @param callBackMethod
     */
    @Override
    public void onResult(JSONObject params, String callBackMethod) {
        Logger2.debug("JavascriptNativeBridgeManger", "WebViewPresenter::handleNativeCallJavascript" + params.toString());
        // Passes the callback name and the parameters serialized to JSON text to the view.
        if (this.viewRef.get() != null) {
            this.viewRef.get().callJavascript(callBackMethod, params.toString());
        }
    }


    /**
     * 处理js端的UI请求
     *
     * @param params
     *
     * @return
     */
    @Override
    public boolean onUICall(JSONObject params) {
        Logger2.debug("JavascriptNativeBridgeManger", "WebViewPresenter::handleJavascriptUICall" + params.toString());
        // A missing "cmd" gives an empty string, which matches no branch, so the call returns
        // false. A branch returns true only when the view is still alive; otherwise control falls
        // through to the final false.
        String method = params.optString("cmd");
        if (method.equalsIgnoreCase("page/open_share")) {
            final JSONObject jsonObject = params.optJSONObject("args");
            // Sharing needs an args object; without one the request is refused before any share
            // state is reset.
            if (jsonObject == null) {
                return false;
            }
            //设置分享结果的上报
            ShareResultHelper.getInstance().reset();
            //埋点
            final HashMap<String, Object> map = new HashMap<>();
            // Report map keyed by numeric strings, holding the constant 2, the shared url and the
            // description; it travels with the share bean in the bundle under "report".
            map.put(Integer.toString(1605), 2);
            map.put(Integer.toString(1607), jsonObject.optString("url"));
            map.put(Integer.toString(1), jsonObject.optString("desc"));
            //打开shared dialog
            //webview点击分享按钮
            final ShareBean shareBean = new ShareBean();
            // The sheet's title comes from desc, the subtitle from subdesc, the thumbnail from img
            // and the link from url; missing fields become empty strings.
            shareBean.setId("1");
            //设置点完分享按钮弹出的页面的title
            shareBean.setTitle(jsonObject.optString("desc"));
            shareBean.setSubTitle(jsonObject.optString("subdesc"));
            shareBean.setThumbUrl(jsonObject.optString("img"));
            shareBean.setShareUrl(jsonObject.optString("url"));

            final Bundle bundle = new Bundle();
            bundle.putParcelable("shareBean", shareBean);
            bundle.putSerializable("report", map);
            if (this.viewRef.get() != null) {
                this.viewRef.get().showShare(bundle);
                // The signed share request is sent only after the sheet is shown.
                fetchSignedUrl();
                return true;
            }
        } else if (method.equalsIgnoreCase("basic/save_img")) {
            if (this.viewRef.get() != null) {
                // No image is saved here; the view only shows the saved-image string resource.
                this.viewRef.get().showMessage(R.string.sava_img_sucess);
                return true;
            }
        } else if(method.equalsIgnoreCase("page/open_page")){
            if (this.viewRef.get() != null) {
                final JSONObject jsonObject = params.optJSONObject("args");
                if (jsonObject == null) {
                    return false;
                }
                // The target comes from args.uri; a missing field passes an empty string.
                this.viewRef.get().openPage(jsonObject.optString("uri"));
                return true;
            }
        }
        return false;
    }

    @Override
    public void onEvent(JSONObject params, String apiKey) {

    }

    /**
     * 添加js给内置浏览器/webview
     */
    @InjectConstructor
    @Override
    public void addJavascriptInterface() {
        if (this.viewRef.get() != null) {
            // Creates a new bridge object on each call and hands it to the view under the name
            // "hc".
            final JavaScriptBridge jsInterface = new JavaScriptBridge();
            this.viewRef.get().injectJavascriptObject(jsInterface, "hc");
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void unregisterBridge() {
        JavascriptBridgeManager.getInstance().unregisterListener(jsBridgeId);
    }

    @Override
    public void addBookmark(String webUrl, String title, String webIcoUrl) {
        // The bookmark gets URL_TYPE's ordinal as its type and the current bookmark count,
        // narrowed to short, after the icon url; null fills the remaining fields.
        BookMarkInfo bookMarkInfo = new BookMarkInfo(null, (short) BookMarkManager.Type.URL_TYPE.ordinal(), title, webUrl, webIcoUrl, null, Short.valueOf((short) BookMarkManager.getInstance().getCount()), null, null);
        BookMarkManager.getInstance().addBookMark(bookMarkInfo);
    }

    @Override
    public void perform() {

    }


    /**
     * 计算sign并请求分享接口
     */
    private void fetchSignedUrl() {
        // uid stays empty if encoding fails.
        String uid = "";
        try {
            uid = URLEncoder.encode(ReportManager.getInstance().getXuid(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final int uidType = 2;
        final int osType = 1;
        final String channleId = ChannelConfig.channel;

        final String encryptKey = "YOUR_SIGN_KEY";

        // The signature input is the raw, unencoded id followed by 2, 1, the channel and the key
        // constant, with no separators, while the query carries the URL-encoded id; an id "a b" is
        // signed as "a b" but sent as "a+b".
        final String signProto = ReportManager.getInstance().getXuid() + uidType + osType + channleId + encryptKey;

        final String sign = SignUtils.sign(signProto);

        final String signUrl = AppConst.shareApiUrl + "?uid=" + uid + "&uid_type=" + uidType + "&os_type=" + osType + "&channel_id=" + channleId  +"&sign=" +  sign;

        // The response is fetched but not used, since onSuccess is empty.
        CommonModelEntry.getInstance().getOnlineResourceManager().loadObject(signUrl, new OnlineResourceManager.DataCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {

            }
        });
    }

}

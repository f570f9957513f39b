/*
 * Turns user input into a resource id, asks the server for the matching share resource, and tells
 * the view which dialog to show. decode takes the id after the last '#', then starts a resource
 * lookup and a separate share report and posts a statistics event. A successful lookup stores the
 * resource URL and extract code in fields that later dialog actions read when opening the web
 * view.
 */
package com.baidu.vrbrowser2d.ui.mine.share;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.sw.library.base.BaseApplication;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.bean.ShareResourceBean;
import com.baidu.vrbrowser.report.events.LoginShareStatisticEvent;
import com.baidu.vrbrowser.utils.AppManager;
import com.baidu.vrbrowser.utils.SupplyHelper;
import com.baidu.vrbrowser2d.ui.webview.WebViewActivity;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

public class SharePresenter implements ShareContract.Presenter {


    private static final String TAG = "SharePresenter";

    /**
     * Input is split on the last SEPARATOR; NO_INDEX is what lastIndexOf returns when the
     * separator is absent.
     */
    private static final String SEPARATOR = "#";
    private static final int NO_INDEX = -1;
    private static final String NETDISK_PACKAGE = "com.baidu.netdisk";
    /**
     * Shown in the dialogs when the server gives no extract code, and the one value
     * copyExtractCode refuses to copy.
     */
    private static final String NO_CODE = "无";

    private static final String RESOURCE_PATH =  "api/v1/share/resource";
    private static final String SHARE_FLOW_PATH = "api/v1/share/share_flow";
    /**
     * Built once at class load from the API base URL.
     */
    private static final String RESOURCE_URL = SupplyHelper.getApiBaseUrl() + RESOURCE_PATH;
    private static final String SHARE_FLOW_URL = SupplyHelper.getApiBaseUrl() + SHARE_FLOW_PATH;

    private  ShareContract.View2 view;
    /**
     * Null until a lookup succeeds; each success overwrites both values, and onConfirm, onUrlClick
     * and openWebView read them.
     */
    private String resourceUrl;
    private String resourceCode;

    public SharePresenter(ShareContract.View2 view) {
        this.view = view;
        // Registers with the view at once, so the view holds the presenter before any click can
        // reach it.
        this.view.setPresenter(this);
    }

    @Override
    public void perform() {
    }

    @Override
    public void decode(String shortLinkUrl) {
        // Ignores requests once the fragment is detached.
        if (view != null && view.isViewAdded()) {
            decodeInput(shortLinkUrl);
        }
    }

    private void decodeInput(String shortLinkUrl) {
        if (view == null || !view.isViewAdded()) {
            return;
        }
        // Empty input shows the fail dialog without any network request or report.
        if (TextUtils.isEmpty(shortLinkUrl)) {
            view.showDecodeFail();
            return;
        }
        // the resource id is the text after the last separator
        String resId = "";
        // For example "share#ab12 " has its last '#' at index 5, so the substring from 6 is "ab12
        // ", trimmed to "ab12"; for "a#b#c" only "c" is kept. Input without '#' leaves resId
        // empty, and it is still fetched and reported.
        int indexForResID = shortLinkUrl.lastIndexOf(SEPARATOR);
        if (indexForResID != NO_INDEX) {
            resId = shortLinkUrl.substring(indexForResID + SEPARATOR.length());
        }
        if (!TextUtils.isEmpty(resId)) {
            resId = resId.trim();
        }

        Logger2.debug(TAG, String.format("decodeUrlFromInputContent, resId:%s", resId));

        // Lookup and report run as independent async tasks; the report neither waits for nor
        // depends on the lookup result.
        fetchResource(resId);
        reportShare(resId);
        // The event carries the raw input rather than the extracted id, plus the current time in
        // milliseconds.
        EventBus.getDefault().post(new LoginShareStatisticEvent.LoginUrlEvent(shortLinkUrl, System.currentTimeMillis()));
    }

    private void fetchResource(String shortLinkUrl) {
        Logger2.debug(TAG, String.format("getDecodeUrlAndExtractCodeFromServer, shortLinkUrl:%s", shortLinkUrl));
        JsonObject jsonObject = new JsonObject();
        // The request body is a JSON object whose single resourceId property holds the extracted
        // id.
        jsonObject.addProperty("resourceId", shortLinkUrl);
        String reqBodyStr = jsonObject.toString();
        ShareResDecodeTask shareResDecodeTask = new ShareResDecodeTask(RESOURCE_URL, new ResultCallback<ShareResourceBean>() {
            @Override
            public void onSuccess(ShareResourceBean shareResourceBean) {
                // A result without a resource URL counts as a failure, even though the task
                // reported success.
                if (shareResourceBean != null && !TextUtils.isEmpty(shareResourceBean.getResourceUrl())) {
                    resourceUrl = shareResourceBean.getResourceUrl();
                    resourceCode = shareResourceBean.getResourceCode();
                    // An empty code becomes NO_CODE, so the dialogs always show a value and
                    // copying is skipped.
                    if (TextUtils.isEmpty(resourceCode)) {
                        resourceCode = NO_CODE;
                    }
                    // With the cloud disk app installed the plain success dialog appears;
                    // otherwise the dialog offering to open the link in the web view.
                    if (isNetdiskInstalled()) {
                        view.showDecodeSuccess(resourceUrl, resourceCode);
                    } else {
                        view.showNoCloudDiskDialog(resourceUrl, resourceCode);
                    }
                } else {
                    view.showDecodeFail();
                }
            }

            @Override
            public void onFailure() {
                if (view != null && view.isViewAdded()) {
                    view.showDecodeFail();
                }
            }
        });
        shareResDecodeTask.execute(reqBodyStr);
    }


    @Override
    public void onConfirm() {
        // The OK button and the URL tap both end in the same action.
        openResource();
    }

    @Override
    public void onUrlClick() {
        openResource();
    }

    @Override
    public void openWebView() {
        // Opens WebViewActivity with only the URL, unlike openResource, and copies the code
        // itself.
        if (view != null && view.isViewAdded()) {
            Bundle bundle = new Bundle();
            bundle.putString("viewUrl", resourceUrl);
            view.startActivity2(WebViewActivity.class, bundle);
            view.copyExtractCode(resourceCode);
        }
    }

    private void openResource() {
        if (view != null && view.isViewAdded()) {
            view.openWebView(resourceUrl, resourceCode);
            // Posted only after the view has been asked to open the resource.
            EventBus.getDefault().post(new LoginShareStatisticEvent.LoginEmptyEvent());
        }

    }

    private boolean isNetdiskInstalled() {
        return AppManager.isAppInstalled(NETDISK_PACKAGE);
    }

    private void reportShare(String resId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("resourceId", resId);
        // Adds the value of BaseApplication.getCuid as userId; the task has no callback, so its
        // outcome is never seen here.
        jsonObject.addProperty("userId", BaseApplication.getCuid());
        String reqBodyStr = jsonObject.toString();
        ShareReportTask shareResReportTask = new ShareReportTask(SHARE_FLOW_URL);
        shareResReportTask.execute(reqBodyStr);
    }


}

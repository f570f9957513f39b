/*
 * Shares one ShareBean to WeChat chat or timeline, QQ, QZone or Weibo, with share mapping scenes 1
 * and 3 to WeChat, 2 to QQ, 4 to Weibo and 5 to QZone. bindActivity must run first: it creates the
 * three platform API objects and starts loading the thumbnail bitmap that WeChat and Weibo
 * messages embed. While that load is in flight, share stores the scene and listener instead of
 * sending, and the load callback replays the call once the thumbnail, or a bundled fallback image,
 * is set. A custom URL or description given to the constructor overrides the bean's values, and
 * WeChat and Weibo requests carry a JSON copy of the report data.
 */
package com.baidu.vrbrowser2d.ui.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.report.events.LoginShareStatisticEvent;
import com.baidu.vrbrowser.utils.BitmapSampler;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.application.VRApplication;
import com.google.gson.Gson;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SocialShareModel implements ShareService {
    /**
     * Set by bindActivity and used for resources, the QQ and QZone calls and the Weibo request, so
     * every send path needs bindActivity to have run.
     */
    private Activity activity;

    private Tencent tencent;
    private IWXAPI wxApi;
    private IWeiboShareAPI weiboApi;

    /**
     * Bitmap embedded in WeChat and Weibo messages; it stays null until bindActivity decodes the
     * fallback or the download completes.
     */
    private Bitmap thumb;
    /**
     * Scene remembered during the thumbnail download; every handled scene is 1 to 5, so 0 means
     * nothing is waiting, which is why the load callbacks test pendingScene > 0.
     */
    private int pendingScene;
    /**
     * True only between the start of the thumbnail download and its success or error callback.
     */
    private boolean thumbPending;
    private ShareListener pendingCallback;
    private final ShareBean shareBean;
    private final String customShareUrl;
    private final String customShareDesc;
    private final Map<String, Object> reportData;
    /**
     * A null or empty customShareUrl or customShareDesc means the bean's share URL or title is
     * used instead.
     */
    public SocialShareModel(ShareBean shareBean, String customShareUrl, String customShareDesc,
                            Map<String, Object> reportData) {
        this.shareBean = shareBean;
        this.customShareUrl = customShareUrl;
        this.customShareDesc = customShareDesc;
        this.reportData = reportData;
    }

    @Override
    public void bindActivity(Activity context) {
        this.activity = context;
        this.wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        this.tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);

        weiboApi = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
        weiboApi.registerApp();

        // With a thumbnail URL the bitmap arrives asynchronously, so thumbPending holds back
        // sharing until one of the callbacks below runs.
        if (!TextUtils.isEmpty(shareBean.getThumbUrl())) {
            thumbPending = true;
            RequestManager.getInstance().loadBitmap(shareBean.getThumbUrl(), new RequestManager.ResultCallback<Bitmap>() {
                @Override
                public void onSuccess2(Bitmap response) {
                    thumb = response;
                    thumbPending = false;

                    // Replays a share that arrived during the download; thumbPending is already
                    // false, so this call goes straight to sending.
                    if (pendingScene > 0) {
                        share(pendingScene, pendingCallback);
                    }
                }

                @Override
                public void onError2(String errorMessage) {
                    super.onError2(errorMessage);
                    // A failed download falls back to the bundled share_thumb drawable so a
                    // waiting share still gets an image.
                    thumb = BitmapFactory.decodeResource(activity.getResources(),
                            R.drawable.share_thumb);
                    thumbPending = false;

                    if (pendingScene > 0) {
                        share(pendingScene, pendingCallback);
                    }
                }
            });
        } else {
            // Without a thumbnail URL the fallback image is decoded at once and thumbPending stays
            // false, so shares are never deferred.
            thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_thumb);
        }
    }

    @Override
    public boolean isWechatInstalled() {
        // WeChat counts as available only if the app is installed and its version supports the SDK
        // API.
        return wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
    }

    @Override
    public boolean isQqInstalled() {
        // QQ is reported available without any check, so the presenter never disables the QQ and
        // QZone options.
        return true;
    }

    @Override
    public boolean isSinaInstalled() {
        return weiboApi.isWeiboAppInstalled() && weiboApi.isWeiboAppSupportAPI();
    }

    @Override
    public void share(final int shareScene, ShareListener l) {
        // QQ can skip the wait because shareToQq sends the thumbnail URL, not the bitmap; QZone
        // (5) also sends a URL yet still waits. Example: share(4, l) during the download stores 4
        // and l and returns without calling l.
        if (2 != shareScene && thumbPending) {
            // Every scene but QQ waits until the thumbnail has loaded.
            pendingScene = shareScene;
            pendingCallback = l;

        } else {
            // Precedence is the custom URL, then the bean's URL; with neither, the listener is
            // told at once and nothing is sent.
            String shareUrl;
            if (TextUtils.isEmpty(customShareUrl)) {
                shareUrl = shareBean.getShareUrl();
                if (TextUtils.isEmpty(shareUrl)) {
                    // No share URL: report back without sharing.
                    l.onShareResult(this, shareScene, shareBean);
                    return;
                }
            } else {
                shareUrl = customShareUrl;
            }
            String shareDesc;
            // The description falls back to the bean's title, and each sender falls back again to
            // the app name when that is empty.
            if (TextUtils.isEmpty(customShareDesc)) {
                shareDesc = shareBean.getTitle();
            } else {
                shareDesc = customShareDesc;
            }

            // A scene outside 1 to 5 sends nothing but still reaches the callback below.
            switch (shareScene) {
                case 5:
                    shareToQzone(shareDesc, shareBean.getThumbUrl(), shareUrl);
                    break;
                case 2:
                    shareToQq(shareDesc, shareBean.getThumbUrl(), shareUrl);
                    break;
                case 4:
                    shareToWeibo(shareDesc, shareBean.subTitle, thumb, shareUrl);
                    break;
                case 1:
                case 3:
                    shareToWeChat(shareScene, shareDesc, shareBean.subTitle, thumb, shareUrl);
                    break;
            }
            // The listener runs as soon as the request is handed off, not when the platform
            // reports an outcome; QQ and QZone sends are posted for later, so this runs before
            // them.
            l.onShareResult(this, shareScene, shareBean);
        }
    }

    /**
     * Builds a webpage message and returns what wxApi.sendReq reports about handing it to WeChat;
     * share ignores that value.
     */
    private boolean shareToWeChat(int shareScene,
                                  String title,
                                  String subTitle,
                                  Bitmap thumb,
                                  String shareUrl) {
        String defaultTitle = activity.getResources().getString(R.string.app_name);

        int wxScene;
        // Scene 1 maps to a chat session; any other value, which from share means 3, maps to the
        // timeline.
        if (shareScene == 1) {
            wxScene = SendMessageToWX.Req.WXSceneSession;
        } else {
            wxScene = SendMessageToWX.Req.WXSceneTimeline;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);

        // Chat shares set title and description, each falling back to the app name when empty;
        // timeline shares set only the title. Example: title "" and subTitle "Demo" in a session
        // give title = app name and description = "Demo".
        if (wxScene == SendMessageToWX.Req.WXSceneSession) {
            msg.title = TextUtils.isEmpty(title) ? defaultTitle : title;
            msg.description = TextUtils.isEmpty(subTitle) ? defaultTitle : subTitle;
        } else {
            msg.title = TextUtils.isEmpty(title) ? defaultTitle : title;
        }

        // The thumbnail passes through BitmapSampler.scale before it is embedded.
        msg.setThumbImage(BitmapSampler.scale(thumb));

        // Copying the report map keeps the added destination key out of the shared reportData, so
        // later shares start from the same values; reportData must be non-null or the copy throws.
        Map<String, Object> wechatReportData = new HashMap<>(reportData);
        if (shareScene == 1) {
            wechatReportData.put(Integer.toString(1604),
                LoginShareStatisticEvent.ShareDestination.ShareDestination_Wechat.ordinal());
        } else if (shareScene == 3) {
            wechatReportData.put(Integer.toString(1604),
                LoginShareStatisticEvent.ShareDestination.ShareDestination_WechatTimeline.ordinal());
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = wxScene;
        // The report data reaches WeChat as a JSON string in the transaction field.
        req.transaction = new JSONObject(wechatReportData).toString();

        return wxApi.sendReq(req);
    }

    /**
     * Sends title, link and image URL to QQ; unlike WeChat and Weibo it needs no bitmap, and its
     * outcome arrives through the IUiListener rather than a return value.
     */
    private void shareToQq(final String desc, final String thumbUrl, final String shareUrl) {
        String defaultDesc = activity.getResources().getString(R.string.app_name);
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", TextUtils.isEmpty(desc) ? defaultDesc : desc);
        params.putString("targetUrl", shareUrl);
        // An empty thumbnail URL is replaced by a fixed image URL.
        params.putString("imageUrl", TextUtils.isEmpty(thumbUrl) ? "http://static.example/original/201708/share_thumb.png" : thumbUrl);
        // The Tencent call is posted to the calling thread's Looper, so it runs after share has
        // returned and the listener has been told; new Handler() needs that thread to have a
        // Looper.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Because the post runs later, the activity may have finished by then; the share
                // is then dropped and no listener method runs.
                if (!activity.isFinishing()) {
                    tencent.shareToQQ(activity, params, new IUiListener() {
                        @Override
                        public void onComplete(Object response) {
                            // Each outcome records the result in the ShareResultHelper singleton,
                            // posts a statistics event on the default EventBus and shows a toast
                            // on the application context, which outlives the activity.
                            ShareResultHelper shareResultHelper = ShareResultHelper.getInstance();
                            shareResultHelper.setResult(ShareResultHelper.ShareResult.SUCCESS);

                            EventBus.getDefault().post(new LoginShareStatisticEvent.ShareEvent(
                                LoginShareStatisticEvent.ShareDestination.ShareDestination_QQ,
                                2,
                                shareUrl,
                                desc,
                                LoginShareStatisticEvent.ShareResult.ShareResult_SUCCESS));
                            Toast.makeText(VRApplication.getInstance(), R.string.share_success, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(UiError uiError) {
                            ShareResultHelper shareResultHelper = ShareResultHelper.getInstance();
                            shareResultHelper.setResult(ShareResultHelper.ShareResult.FAIL);

                            EventBus.getDefault().post(new LoginShareStatisticEvent.ShareEvent(
                                LoginShareStatisticEvent.ShareDestination.ShareDestination_QQ,
                                2,
                                shareUrl,
                                desc,
                                LoginShareStatisticEvent.ShareResult.ShareResult_FAIL));
                            Toast.makeText(VRApplication.getInstance(), R.string.share_fail, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancel() {
                            ShareResultHelper shareResultHelper = ShareResultHelper.getInstance();
                            shareResultHelper.setResult(ShareResultHelper.ShareResult.CANCEL);

                            EventBus.getDefault().post(new LoginShareStatisticEvent.ShareEvent(
                                LoginShareStatisticEvent.ShareDestination.ShareDestination_QQ,
                                2,
                                shareUrl,
                                desc,
                                LoginShareStatisticEvent.ShareResult.ShareResult_CANCEL));
                            Toast.makeText(VRApplication.getInstance(), R.string.share_cancel, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Follows the same flow as shareToQq through tencent.shareToQzone, reporting the QZone
     * destination; the bundle differs only in passing the image as a one-element list.
     */
    private void shareToQzone(final String desc, final String imageUrl, final String targetUrl) {
        String defaultDesc = activity.getResources().getString(R.string.app_name);
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", TextUtils.isEmpty(desc) ? defaultDesc : desc);
        params.putString("targetUrl", targetUrl);
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(TextUtils.isEmpty(imageUrl) ? "http://static.example/original/201708/share_thumb.png" : imageUrl);
        params.putStringArrayList("imageUrl", imageUrls);

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    tencent.shareToQzone(activity, params, new IUiListener() {
                        @Override
                        public void onComplete(Object response) {
                            ShareResultHelper shareResultHelper = ShareResultHelper.getInstance();
                            shareResultHelper.setResult(ShareResultHelper.ShareResult.SUCCESS);

                            EventBus.getDefault().post(new LoginShareStatisticEvent.ShareEvent(
                                LoginShareStatisticEvent.ShareDestination.ShareDestination_QZone,
                                2,
                                targetUrl,
                                desc,
                                LoginShareStatisticEvent.ShareResult.ShareResult_SUCCESS));
                            Toast.makeText(VRApplication.getInstance(), R.string.share_success, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(UiError uiError) {
                            ShareResultHelper shareResultHelper = ShareResultHelper.getInstance();
                            shareResultHelper.setResult(ShareResultHelper.ShareResult.FAIL);

                            EventBus.getDefault().post(new LoginShareStatisticEvent.ShareEvent(
                                LoginShareStatisticEvent.ShareDestination.ShareDestination_QZone,
                                2,
                                targetUrl,
                                desc,
                                LoginShareStatisticEvent.ShareResult.ShareResult_FAIL));
                            Toast.makeText(VRApplication.getInstance(), R.string.share_fail, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancel() {
                            ShareResultHelper shareResultHelper = ShareResultHelper.getInstance();
                            shareResultHelper.setResult(ShareResultHelper.ShareResult.CANCEL);

                            EventBus.getDefault().post(new LoginShareStatisticEvent.ShareEvent(
                                LoginShareStatisticEvent.ShareDestination.ShareDestination_QZone,
                                2,
                                targetUrl,
                                desc,
                                LoginShareStatisticEvent.ShareResult.ShareResult_CANCEL));
                            Toast.makeText(VRApplication.getInstance(), R.string.share_cancel, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a Weibo webpage message with the scaled thumbnail and returns the SDK's send result,
     * which share ignores.
     */
    private boolean shareToWeibo(String title, String subTitle, Bitmap thumb, String shareUrl) {
        String defaultTitle = activity.getResources().getString(R.string.app_name);
        Bitmap scaleBitmap = BitmapSampler.scale(thumb);
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.title = TextUtils.isEmpty(title) ? defaultTitle : title;
        mediaObject.description = TextUtils.isEmpty(subTitle) ? defaultTitle : subTitle;
        mediaObject.setThumbImage(scaleBitmap);
        mediaObject.actionUrl = shareUrl;
        // Each webpage object gets a freshly generated GUID.
        mediaObject.identify = Utility.generateGUID();

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.mediaObject = mediaObject;
        // The scaled bitmap is also attached as a standalone image, but only when it is non-null.
        if (scaleBitmap != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(scaleBitmap);
            weiboMessage.imageObject = imageObject;
        }

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.multiMessage = weiboMessage;

        // As with WeChat, the report map is copied before the destination key is added, then
        // serialized with Gson into the transaction.
        Map<String, Object> sinaReportData = new HashMap<>(reportData);
        sinaReportData.put(Integer.toString(1604),
            LoginShareStatisticEvent.ShareDestination.ShareDestination_Weibo.ordinal());

        request.transaction = new Gson().toJson(sinaReportData);

        // The request goes out through the activity given to bindActivity.
        return weiboApi.sendRequest(activity, request);
    }
}

/*
 * Connects the share view to a SocialShareModel built from the fragment arguments. start binds the
 * model to the host activity and disables each option whose app is unavailable, and share passes a
 * scene to the model and shows a wait toast.
 */
package com.baidu.vrbrowser2d.ui.share;

import android.os.Bundle;

import com.baidu.vrbrowser2d.R;

import java.util.HashMap;

public class SharePresenter implements ShareContract.Presenter, ShareService.ShareListener {
    private final ShareContract.ShareView view;
    private final ShareService model;

    public SharePresenter(ShareContract.ShareView view, Bundle arguments) {
        this.view = view;

        // The arguments must hold a serializable report map; the model copies it before adding
        // destination keys.
        HashMap<String, Object> mReportData = (HashMap<String, Object>)arguments.getSerializable("report");

        ShareBean shareBean = arguments.getParcelable("shareBean");
        String url = arguments.getString("url");
        String desc = arguments.getString("desc");
        this.model = new SocialShareModel(shareBean, url, desc, mReportData);

        view.setPresenter(this);
    }

    @Override
    public void start() {
        // This must run before the install checks, which query API objects that bindActivity
        // creates.
        model.bindActivity(view.getHostActivity());

        if (!model.isWechatInstalled()) {
            view.disableWechatSession();
            view.disableWechatTimeline();
        }

        if (!model.isQqInstalled()) {
            view.disableQqSession();
            view.disableQzoneTimeline();
        }

        if (!model.isSinaInstalled()) {
            view.disableSinaTimeline();
        }
    }

    @Override
    public void stop() {

    }

    @Override
    public void share(int shareScene) {
        model.share(shareScene, this);
        view.showToast(R.string.please_wait);
    }

    @Override
    public void onShareResult(ShareService shareModel, int shareScene, ShareBean shareBean) {
        // Every result, including a skipped share with no URL, just closes the dialog.
        view.dismissShareDialog();

    }
}

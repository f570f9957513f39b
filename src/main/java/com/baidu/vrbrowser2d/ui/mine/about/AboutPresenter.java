/*
 * Supplies the about screen's data and decides on the forum. The constructor registers the
 * presenter with the view, so building one is enough to wire both together. Version strings come
 * straight from the player SDK and XBaseView. The group text wraps the cloud-configured group id.
 * openForum checks connectivity first and tells the view to show the failure tip instead of
 * opening the URL.
 */
package com.baidu.vrbrowser2d.ui.mine.about;

import android.content.Context;
import android.support.annotation.NonNull;

import com.baidu.bbs.xbase.XBaseView;
import com.baidu.vr.vrplayer.VrPlayerSDK;
import com.baidu.vrbrowser.common.cloud.CloudConfigManager;
import com.baidu.vrbrowser.utils.NetworkUtils;

public class AboutPresenter implements AboutContract.Presenter {

    private static final String FORUM_URL = "http://tieba.baidu.com/f?kw=vr%E6%B5%8F%E8%A7%88%E5%99%A8&ie=utf-8";

    private final AboutContract.View2 view;

    public AboutPresenter(@NonNull AboutContract.View2 aboutView) {
        this.view = aboutView;
        view.setPresenter(this);
    }

    @Override
    public void perform() {

    }

    @Override
    public void openForum() {
        // Without a connection the view only shows the tip, and openForumUrl is not called.
        if (!NetworkUtils.isNetworkConnected()) {
            view.showConnectFailTips();
            return;
        }

        view.openForumUrl(FORUM_URL);
    }

    @Override
    public String getVrPlayerVersion(Context context) {
        return VrPlayerSDK.getVersionName(context);
    }

    @Override
    public String getXBaseVersion(Context context) {
        return XBaseView.getVersion(context);
    }

    @Override
    public String getQqGroupText() {
        String qqGroup = CloudConfigManager.groupHandler.getGroupId();
        // If the cloud config returns a null group id, String.format renders it as the text null
        // after the prefix.
        String text = String.format("QQ群:%s", qqGroup);
        return text;
    }
}

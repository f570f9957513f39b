/*
 * Implements the about screen's view. onCreateView inflates the layout and fills the labels with
 * the player and XBase versions, the app version and the group text, all taken from the presenter.
 * The forum button calls the presenter's openForum, which answers with showConnectFailTips or
 * openForumUrl. Three logo taps within one second open the channel screen, but only if the cloud
 * config enables it. The presenter must be attached through setPresenter before the view is
 * created, because onCreateView and onResume use it directly.
 */
package com.baidu.vrbrowser2d.ui.mine.about;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.cloud.CloudConfigManager;
import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.mine.channel.ChannelActivity;
import com.baidu.vrbrowser2d.ui.views.CustomToast;
import com.baidu.vrbrowser2d.ui.webview.WebViewActivity;

import org.greenrobot.eventbus.EventBus;

public class AboutFragment extends Fragment implements AboutContract.View2 {

    private static final String TAG = "AboutFragment";

    /**
     * Set only through setPresenter or attachPresenter. It is read during view creation, on every
     * resume and on each forum click.
     */
    private AboutContract.Presenter presenter;
    private TextView versionView;
    private TextView appVersionView;
    private TextView qqGroupView;

    private ImageView logoView;

    @Override
    public void setPresenter(@Nullable AboutContract.Presenter presenter) {
        attachPresenter(presenter);
    }

    public static AboutFragment newInstance() {
        AboutFragment aboutFragment = new AboutFragment();

        return aboutFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mine_about_us_frag, container, false);

        logoView = (ImageView) root.findViewById(R.id.vrImageView);
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogoClicked();
            }
        });

        versionView = (TextView) root.findViewById(R.id.about_us_version);

        // The about_version string resource takes two arguments, the player SDK version and then
        // the XBase version, in that order.
        versionView.setText(getContext().getString(R.string.about_version,
                presenter.getVrPlayerVersion(getContext()), presenter.getXBaseVersion(getContext())));
        appVersionView = (TextView) root.findViewById(R.id.about_app_version);
        // Prefixes the installed app's version name with "V", so a version name of 2.1.0 is shown
        // as V2.1.0.
        String appVersion = "V" + ApplicationUtils.getVersionName(getContext());
        appVersionView.setText(appVersion);
        qqGroupView = (TextView) root.findViewById(R.id.textView);
        qqGroupView.setText(presenter.getQqGroupText());
        Button btnOfficialForum = (Button) root.findViewById(R.id.about_official_forum);
        btnOfficialForum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.debug(TAG, "btnOfficialForum clicked!");
                presenter.openForum();
            }
        });
        return root;
    }

    /**
     * A sliding window of the last three logo-tap times in uptime milliseconds, oldest first. It
     * starts at zero, and uptime is far above 1000, so no match is possible until three real taps
     * are recorded.
     */
    long[] clickTimes = new long[3];
    private void onLogoClicked() {
        // Shifts every entry one slot left, dropping the oldest time, so the newest tap can go in
        // the last slot.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length-1] = SystemClock.uptimeMillis();

        // Example: taps at 5000, 5400 and 5800 leave the window as [5000, 5400, 5800]. The check
        // is 5000 > 5800 - 1000 = 4800, which is true. If the first tap had been at 4700, the
        // check would fail.
        if (clickTimes[0] > SystemClock.uptimeMillis() - 1000) { // 1s内连续点击3次
            // The global config handler may be null. In that case, or when channel switching is
            // disabled, a fast triple tap does nothing.
            if (CloudConfigManager.globalConfigHandler != null && CloudConfigManager.globalConfigHandler.isChannelSwitchEnabled()) {
                Intent intent = new Intent(getActivity(), ChannelActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // AboutPresenter's perform is empty, so with that presenter a resume triggers no work.
        presenter.perform();
    }

    public void attachPresenter(@Nullable AboutContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showConnectFailTips() {
        CustomToast.makeText(getActivity(), R.string.connection_fail_tips, 0).show();
    }

    @Override
    public void openForumUrl(@Nullable String url) {
        // statistics event for the forum click
        EventBus.getDefault().post(new MinePageStatisticEvent.PageClick(MinePageStatisticEvent.PageClick.MinePageBtnType.MinePageBtnType_Forum));

        // Reached only after the presenter has found a network connection. The page receives the
        // URL under viewUrl and the number 7 under webpagesource.
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("viewUrl", url);
        intent.putExtra("webpagesource", 7);

        startActivity(intent);
    }

}

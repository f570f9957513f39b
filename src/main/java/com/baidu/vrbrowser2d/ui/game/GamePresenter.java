/*
 * Fetches the game list from the shared online resource manager page by page, keeps it in one list
 * that the view reads directly, and turns a tapped game into a navigation route. loadGames
 * replaces the list with the first page, and loadMore appends a page starting at a given offset;
 * both end by calling view.updateList, even on error. openGame loads the item's full detail before
 * building the route and posts a GameInfoEvent describing what was opened. A network-change event
 * with any connectivity triggers a fresh default load.
 */
package com.baidu.vrbrowser2d.ui.game;

import android.net.Uri;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceManager;
import com.baidu.vrbrowser.common.onlineresource.RequestConfig;
import com.baidu.vrbrowser.report.events.GameEvent;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.d.NetworkChangedEvent;
import com.baidu.vrbrowser.utils.e.TimeLogHelper;
import com.baidu.vrbrowser2d.utils.NavigateRouter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GamePresenter implements GameContract.Presenter {
    private static final String TAG = "GamePresenter";
    /**
     * Page size used both for the first page and for each appended page.
     */
    private final int pageSize = 20;
    private final GameContract.View2 view;

    /**
     * Handed out by getGames and never replaced, only cleared and refilled, so the view may keep
     * the reference.
     */
    private final List<VideoDetailBean> games = new ArrayList<>();

    public GamePresenter(GameContract.View2 view) {
        this.view = view;
        if (this.view != null) {
            // Binding happens in the constructor, so the presenter must be built before the
            // fragment's onViewCreated runs, or the fragment skips its setup.
            this.view.setPresenter(this);
        }
    }

    @Override
    public void perform() {
        //do nothing
    }

    @Override
    public void saveCache() {
        CommonModelEntry.getInstance().getOnlineResourceManager().saveCache(OnlineResourceManager.CacheType.kGameList, OnlineResourceManager.SaveSource.kDefault);
    }

    @Override
    public void loadGames(RequestConfig type) {
        CommonModelEntry.getInstance().getOnlineResourceManager().refreshPage(0, pageSize, type, new OnlineResourceManager.ListCallback<VideoDetailBean>() {
            @Override
            public void onSuccess(List<VideoDetailBean> response) {
                Logger2.debug(TAG, String.format("setupGameData onSuccess"));
                TimeLogHelper.logTimestamp("GameList Will Display");
                // A refresh discards earlier pages; after this the list holds only this response.
                GamePresenter.this.games.clear();
                GamePresenter.this.games.addAll(response);
                GamePresenter.this.view.updateList();
            }

            @Override
            public void onError(String msg) {
                Logger2.error(TAG, "setupVideoTagData onError" + msg);
                // The list is left unchanged, but updateList still runs so the view stops its
                // spinner and releases its load-more guard.
                GamePresenter.this.view.updateList();
            }
        });
    }

    @Override
    public void loadMore(int start) {
        CommonModelEntry.getInstance().getOnlineResourceManager().refreshPage(
                start, pageSize, RequestConfig.createNormal(), new OnlineResourceManager.ListCallback<VideoDetailBean>() {
            @Override
            public void onSuccess(List<VideoDetailBean> response) {
                Logger2.debug(TAG, String.format("setupGameData onSuccess"));
                // Appended after the existing items; the error path also calls updateList, so the
                // view's load-more guard is released either way.
                games.addAll(response);
                view.updateList();
            }

            @Override
            public void onError(String msg) {
                Logger2.error(TAG, "setupVideoTagData onError" + msg);
                view.updateList();
            }
        });
    }

    @Override
    public void openGame(final int position, VideoDetailBean videoDetailData) {
        final int id = videoDetailData.getId();
        CommonModelEntry.getInstance().getOnlineResourceManager().loadItem(id,
                new OnlineResourceManager.DataCallback<VideoDetailBean>() {
                    @Override
                    public void onSuccess(VideoDetailBean detailData) {
                        // Nothing happens unless the detail has at least one format entry; a null
                        // detail or an empty format list is ignored without any callback to the
                        // view.
                        if (detailData != null && detailData.getFt() != null && !detailData.getFt().isEmpty()) {

                            String finalUrl = detailData.getUrl();
                            String videoName = detailData.getName();

                            // 游戏参数
                            String gameExtraParam = "";
                            Object extra = detailData.getExtra();
                            if (extra != null) {
                                try {
                                    // Each value is truncated to an int and appended as
                                    // &key=value; for example, an entry level=3.7 adds "&level=3".
                                    // A non-map extra, or a value that is not a Double, makes the
                                    // cast or unboxing throw, and the catch keeps whatever pairs
                                    // were appended before it.
                                    Map<String, Double> extraMap = (Map<String, Double>) extra;
                                    for (Map.Entry<String, Double> item : extraMap.entrySet()) {
                                        gameExtraParam += "&";
                                        gameExtraParam += item.getKey();

                                        double value = item.getValue();
                                        int intvalue = (int) value;

                                        gameExtraParam += "=";
                                        gameExtraParam += Integer.toString(intvalue);
                                    }
                                }
                                catch (Exception exception){
                                    exception.printStackTrace();
                                }
                            }
                            // URL precedence is the detail's own URL, then the first format's play
                            // URL, then its full URL. In this fallback branch navigation is
                            // skipped if none of them is non-empty, though the event below is
                            // still posted.
                            if (finalUrl == null) {
                                VideoDetailBean.MovieFormatBean firstVideo =
                                        detailData.getFt().get(0);
                                if (firstVideo != null) {
                                    finalUrl = firstVideo.getPlayUrl();
                                    if (finalUrl == null) {
                                        finalUrl = firstVideo.getFullUrl();
                                    }
                                }

                                if (finalUrl != null && !finalUrl.isEmpty()) {
                                    Uri uri = Uri.parse(finalUrl);
                                    // A URL already in the scheme tested here is navigated to as
                                    // is; any other URL is wrapped as a webview route carrying the
                                    // URL plus the extra game parameters.
                                    if (uri.getScheme().equals("heichaapp")) {
                                        NavigateRouter.navigate(view.getContext(), finalUrl);
                                    } else {
                                        finalUrl = "heichaapp://webview?url=" + finalUrl + gameExtraParam;
                                        NavigateRouter.navigate(view.getContext(), finalUrl);
                                    }
                                }

                            } else {
                                Uri uri = Uri.parse(finalUrl);
                                if (uri.getScheme().equals("heichaapp")) {
                                    NavigateRouter.navigate(view.getContext(), finalUrl);
                                } else {
                                    finalUrl = "heichaapp://webview?url=" + finalUrl + gameExtraParam;
                                    NavigateRouter.navigate(view.getContext(), finalUrl);
                                }
                            }

                            // Reports the final URL, in its wrapped form when wrapping happened,
                            // together with the tapped grid position.
                            EventBus.getDefault().post(new GameEvent.GameInfoEvent(detailData.getId(), position, detailData.getVideoFrom(), videoName, finalUrl));
                        }
                    }

                    @Override
                    public void onError(String msg) {
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onConnectivityChanged(NetworkChangedEvent connectivityChangedEvent) {
        boolean isWifiAvailable = NetworkUtils.isWifi();
        boolean isNetworkAvailable = NetworkUtils.isNetworkConnected();

        Logger2.debug(TAG, "onConnectivityChanged "
                + "WifiAvailable:" + isWifiAvailable + " isNetworkAvailable:" + isNetworkAvailable);

        if(isWifiAvailable || isNetworkAvailable) {
            loadGames(RequestConfig.createDefault());
        }
    }

    @Override
    public List getGames() {
        // Returns the live list, not a copy.
        return games;
    }
}

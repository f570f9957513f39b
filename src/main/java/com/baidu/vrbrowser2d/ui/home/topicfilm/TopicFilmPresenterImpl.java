/*
 * Loads a topic through OnlineResourceManager.fetchObject and feeds the result to the view. On
 * success it shows a non-empty film list and its title; on failure it shows an offline or
 * network-error placeholder. The film list from the last success is kept so onItemClick can pass
 * every film id in the topic along with the clicked one. The request handle from loadTopic is kept
 * for destroy.
 */
package com.baidu.vrbrowser2d.ui.home.topicfilm;

import android.os.Bundle;

import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.FeedDetailBean;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceManager;
import com.baidu.vrbrowser.report.events.MiscEvent;
import com.vincestyling.netroid.Request;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * VR影院专题列表业务逻辑类
 */
public class TopicFilmPresenterImpl implements TopicFilmContract.TopicFilmPresenter {

    private final TopicFilmContract.TopicFilmView view;
    private Request request;

    // 影片列表数据
    private List videoList;
    //跳转来源
    private int fromSource;

    /**
     * 构造方法
     */
    public TopicFilmPresenterImpl(TopicFilmContract.TopicFilmView view) {
        this.view = view;
        // Registers itself with the view at construction, which is how TopicFilmActivity gets its
        // presenter without keeping the constructor result.
        this.view.setPresenter(this);
    }

    @Override
    public void perform() {
        view.initView();
        // 上报跳转来源
        EventBus.getDefault().post(new MiscEvent.FromEvent(fromSource));
    }

    @Override
    public void loadTopic(String id) {
        // Only the latest request is kept; calling loadTopic again overwrites the handle, and
        // destroy then reaches only the newest one.
        request = CommonModelEntry.getInstance().getOnlineResourceManager().fetchObject(id, new OnlineResourceManager.DataCallback<FeedDetailBean>() {
            @Override
            public void onSuccess(FeedDetailBean feedDetailBean) {
                if (view != null) {
                    // An empty detail list shows nothing and leaves the title and videoList
                    // unchanged.
                    if (feedDetailBean.getDetailList().size() > 0) {
                        view.showVideos(feedDetailBean.getDetailList());
                        videoList = feedDetailBean.getDetailList();
                        view.showTitle(feedDetailBean.getTitle());
                    }
                }

            }

            @Override
            public void onError(String errMsg) {
                if (view != null) {
                    // Only the exact message "-1" picks the offline view; null or any other
                    // message shows the network error placeholder.
                    if (errMsg != null && errMsg.equals("-1")) {
                        view.showOffline();
                    } else {
                        view.showNetworkError();
                    }
                }

            }
        });
    }

    @Override
    public void destroy() {
        if (request != null) {
            request.i();
        }
    }

    @Override
    public void onItemClick(int pos, VideoDetailBean bean) {
        // 影片点击上报
        EventBus.getDefault().post(new MiscEvent.MiscPlaceholderEvent());
        Bundle bundle = new Bundle();
        bundle.putInt("videoId", bean.getId());
        // pageFrom is 3 here, while the video grid presenter sends 2.
        bundle.putInt("pageFrom",3);
        bundle.putInt("sortId",bean.getSortId());
        ArrayList<Integer> idList = new ArrayList<>();
        // Collects the ids of all films from the last successful load, in list order, so the
        // detail page gets the whole topic and not only the clicked film.
        for (VideoDetailBean videoDetailBean : (List<VideoDetailBean>) videoList) {
            idList.add(videoDetailBean.getId());
        }
        bundle.putIntegerArrayList("videoIdList", idList);
        bundle.putString("videoName", bean.getName());
        if (view != null) {
            view.openVideoPreview(bundle);
        }
    }

    @Override
    public void setFrom(int from) {
        fromSource = from;
    }
}

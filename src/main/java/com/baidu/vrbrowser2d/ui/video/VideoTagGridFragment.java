/*
 * Shows one category's videos as a grid that supports pull-to-refresh and load-more-at-bottom.
 * onCreate reads the category, index and page name from the arguments. onCreateView registers the
 * fragment with the VideoPresenter singleton under that index. onViewCreated wires the refresh and
 * scroll triggers to the presenter, then shows either the grid (and starts a refresh) or a
 * network-failure layout. The presenter answers through setVideos, onRefreshComplete,
 * onLoadMoreComplete and onNetworkConnected. Tapping an item opens the detail activity with the
 * ids of every loaded item. The nested adapter binds each bean's thumbnail, type badge, score,
 * name and description.
 */
package com.baidu.vrbrowser2d.ui.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.sw.library.adapter.CommonAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.report.events.VideoPageStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.views.CustomToast;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoTagGridFragment extends android.support.v4.app.Fragment
        implements AdapterView.OnItemClickListener,VideoContract.TagGridView {
    private static final String TAG = "VideoVideoTagFragmentBase";
    private GridView gridView;
    private VideoGridAdapter gridAdapter;
    private SwipeToLoadLayout swipeLayout;
    private LinearLayout networkFailLayout;
    /**
     * Set when a load-more request is sent and cleared only in onLoadMoreComplete, so repeated
     * bottom-idle scroll events send a single request.
     */
    private boolean loadingMore = false;
    private String requestTag = null;
    /**
     * Stays -1 until onCreate reads the argument; getInt would give 0 if the key were absent.
     */
    private int tagId = -1;
    private String pageType = null;

    @Override
    public void setPresenter(VideoContract.Presenter presenter) {
        attachPresenter(presenter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set by the parent with these exact keys; without them getArguments is
        // null and this line throws.
        requestTag = getArguments().getString("requestTag");
        tagId = getArguments().getInt("tagId");
        pageType = getArguments().getString("VRor3D");
        if (requestTag != null) {
            Logger2.debug(TAG, "request tag is: "+requestTag);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_video_tag_fragment_base, container, false);

        // Runs on every view creation, so after the pager recreates this fragment the presenter
        // holds the current instance for this index.
        VideoPresenter.getInstance().setVideoTagFragment(tagId, this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (GridView) view.findViewById(R.id.swipe_target);
        gridView.setOnItemClickListener(this);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                EventBus.getDefault().post(new VideoPageStatisticEvent.Refresh(VideoPageStatisticEvent.Refresh
                        .RefreshSource.RefreshSource_VideoVideoPage));
                Logger2.debug(TAG, "refresh video");
                // A pull refresh goes through requestVideoList, while the initial load and
                // reconnection use refreshVideoList.
                VideoPresenter.getInstance().requestVideoList(pageType, requestTag, tagId);
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling has stopped, the grid cannot scroll further down
                // (direction 1), and no load-more is already pending.
                if (scrollState == SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(view, 1) && !loadingMore) {
                    Logger2.debug(TAG, "loadingmore video");
                    loadingMore = true;
                    VideoPresenter.getInstance().loadMoreVideos(pageType, requestTag, tagId);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The grid is shown when the device is online or this page type and tag already have
        // cached data.
        boolean existCache = CommonModelEntry.getInstance().getOnlineResourceManager().isCached(pageType, requestTag);
        networkFailLayout = (LinearLayout) view.findViewById(R.id.video_network_fail);
        if (NetworkUtils.isNetworkConnected() || existCache){
            networkFailLayout.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);
            VideoPresenter.getInstance().refreshVideoList(pageType, requestTag, tagId);
        }else {
            networkFailLayout.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!NetworkUtils.isNetworkConnected()){
            // Offline taps only show a toast, and no statistics event or navigation happens.
            CustomToast.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
        }else {
            VideoDetailBean bean = (VideoDetailBean)parent.getAdapter().getItem(position);
            if (bean != null) {
                EventBus.getDefault().post(new VideoPageStatisticEvent.VideoMetaEvent(bean.getName(),
                        bean.getId(), 2, requestTag));
            }
            Bundle param = new Bundle();
            param.putInt("videoId", bean.getId());
            param.putString("videoTag", requestTag);
            param.putInt("pageFrom", 6);
            param.putInt("sortId", bean.getSortId());
            param.putString("videoName", bean.getName());
            Intent intent = new Intent(getActivity(), VideoPreviewDetailActivity.class);
            // Collects the ids of all adapter items in grid order, so the detail screen receives
            // the whole loaded list along with the tapped one.
            ArrayList<Integer> idList = new ArrayList<>();
            for (int i = 0; i < parent.getAdapter().getCount(); i++) {
                idList.add(((VideoDetailBean)parent.getAdapter().getItem(i)).getId());
            }
            intent.putExtra("videoIdList", idList);
            intent.putExtras(param);
            startActivity(intent);
        }
    }

    @Override
    public void setVideos(List data) {
        // Skips updates once the fragment is no longer hosted, because the adapter needs the
        // activity as its context.
        if (getHost() == null){
            return;
        }
        // Each call replaces the adapter with one over the new list instead of appending to the
        // old adapter.
        gridAdapter = new VideoGridAdapter(getActivity(), data, R.layout.video_video_tag_grid_item);
        if (gridView != null) {
            gridView.setAdapter(gridAdapter);
        }
    }

    @Override
    public void onRefreshComplete() {
        // Stops the refresh spinner and then redraws the current adapter contents.
        if (swipeLayout != null){
            swipeLayout.setRefreshing(false);
        }
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNetworkConnected() {

        Logger2.debug(TAG, String.format("onNetworkConnectionSuccess videoType=%s, requestTag=%s", pageType, requestTag));

        // Acts only after the view exists; it hides the failure layout, shows the grid and reloads
        // from the presenter.
        if (networkFailLayout != null){
            networkFailLayout.setVisibility(View.GONE);
            if (swipeLayout != null){
                swipeLayout.setVisibility(View.VISIBLE);
            }
            VideoPresenter.getInstance().refreshVideoList(pageType, requestTag, tagId);
        }

    }

    public void showNetworkFailed() {
        Logger2.debug(TAG, String.format("onNetworkConnectionFail videoType=%s, requestTag=%s", pageType, requestTag));

        boolean existCache = CommonModelEntry.getInstance().getOnlineResourceManager().isCached(pageType, requestTag);
        // When cached data exists, the grid stays visible offline, and the failure layout appears
        // only with no cache.
        if (networkFailLayout != null && !existCache){
            networkFailLayout.setVisibility(View.VISIBLE);
            if (swipeLayout != null){
                swipeLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadMoreComplete() {
        // Re-enables the bottom-scroll trigger before redrawing with the appended items.
        loadingMore = false;
        if (gridAdapter != null){
            gridAdapter.notifyDataSetChanged();
        }
    }

    public void attachPresenter(VideoContract.Presenter p) {

    }

    /**
     * Binds a VideoDetailBean into each grid cell through CommonAdapter's convert callback.
     */
    class VideoGridAdapter extends CommonAdapter<VideoDetailBean>{

        VideoGridAdapter(Context context, List<VideoDetailBean> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void convert(ViewHolder holder, VideoDetailBean item) {
            NetworkImageView img = (NetworkImageView) holder.findView(R.id.video_video_image);
            if (img == null){
                Logger2.debug(TAG, "img view is null");
                return;
            }
            // Uses the first big thumbnail; when there is none, a null URL is passed so only the
            // default drawable shows.
            if (item != null && item.getBigThumbnails() != null && !item.getBigThumbnails().isEmpty()) {
                RequestManager.getInstance().displayNetworkImage(item.getBigThumbnails().get(0), img,
                        R.drawable.video_grid_view_default_icon, R.drawable.video_grid_view_default_icon);
            } else {
                RequestManager.getInstance().displayNetworkImage(null, img,
                        R.drawable.video_grid_view_default_icon, R.drawable.video_grid_view_default_icon);
            }

            TextView tvTypeTag = (TextView) holder.findView(R.id.video_video_type_tag);
            // An empty type or NORMAL_2D hides the badge.
            if (TextUtils.isEmpty(item.getType()) || item.getType().equals("NORMAL_2D")) {
                tvTypeTag.setVisibility(View.GONE);
            } else {
                tvTypeTag.setVisibility(View.VISIBLE);
                String videoType = "";
                // LR and TB variants share a label; any type not listed leaves the badge visible
                // with empty text.
                switch (item.getType()){
                    case "FULL_3D_LR":
                    case "FULL_3D_TB":
                        videoType = "3D全景";
                        break;
                    case "NORMAL_3D_LR":
                    case "NORMAL_3D_TB":
                        videoType = "3D";
                        break;
                    case "FULL_2D":
                        videoType = "全景";
                        break;
                }
                tvTypeTag.setText(videoType);
            }

            TextView tvPointTag = (TextView) holder.findView(R.id.video_video_point_tag);
            if (TextUtils.isEmpty(item.getScore())) {
                tvPointTag.setVisibility(View.GONE);
            } else {
                tvPointTag.setVisibility(View.VISIBLE);
                // Whole scores get one decimal: "8" becomes "8.0" and "10" becomes "10.0", while
                // "8.5" is left unchanged.
                String pt = item.getScore();
                // Show whole-number scores with one decimal place
                if (pt != null && (pt.length() == 1 || pt.equals("10"))) {
                    pt += ".0";
                }
                tvPointTag.setText(pt);
            }

            TextView name = (TextView) holder.findView(R.id.video_video_name);
            name.setText(item.getName());

            TextView desc = (TextView) holder.findView(R.id.video_video_short_desc);
            desc.setText(item.getDesc());
        }
    }
}

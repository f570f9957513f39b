/*
 * Shows one category's videos as a grid inside a pull-to-refresh layout, with all loading done
 * through the VideoPresenter singleton. onCreate reads the request tag, tag id and page mode from
 * the arguments, and every presenter call passes those three values on unchanged. onCreateView
 * registers the fragment with the presenter under its tag id, and results come back through
 * setVideos, onRefreshComplete and onLoadMoreComplete. The loadingMore flag is set when the grid
 * reaches its bottom and cleared by onLoadMoreComplete, so a second load-more is not requested
 * while one is pending. Network state and the presence of a cache decide whether the failure
 * layout or the grid is shown.
 */
package com.baidu.vrbrowser2d.ui.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

/**
 * Implements the TagGridView callbacks that the presenter drives, and handles taps on grid cells
 * itself.
 */
public class PanoramicTagBaseFragment extends Fragment implements AdapterView.OnItemClickListener, VideoContract.TagGridView {
    private static final String LOG_TAG = "VideoPanoramicTagFragmentBase";

    /**
     * Fills one grid cell from a VideoDetailBean with an image, a type tag, a score tag, a name
     * and a short description.
     */
    class VideoGridAdapter extends CommonAdapter<VideoDetailBean> {
        VideoGridAdapter(Context context, List<VideoDetailBean> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void convert(ViewHolder holder, VideoDetailBean item) {

            NetworkImageView img = (NetworkImageView) holder.findView(R.id.video_panoramic_image);
            // If the cell layout has no image view, the whole bind is skipped and the cell's other
            // views keep whatever they showed before.
            if(img == null) {
                Logger2.debug(LOG_TAG, "img view is null");
                return;
            }
            // Only the first big thumbnail is used; a null item or a null or empty thumbnail list
            // passes a null URL together with the default icon resource.
            if(item!= null && !(item.getBigThumbnails() == null || item.getBigThumbnails().isEmpty())) {
                RequestManager.getInstance().displayNetworkImage(item.getBigThumbnails().get(0), img, R.mipmap.video_grid_view_default_icon, R.mipmap.video_grid_view_default_icon);
            } else {
                RequestManager.getInstance().displayNetworkImage(null, img, R.mipmap.video_grid_view_default_icon, R.mipmap.video_grid_view_default_icon);
            }
            final  TextView tvTypeTag = (TextView) holder.findView(R.id.video_panoramic_type_tag);
            // An empty type or "NORMAL_2D" hides the tag, and any other type shows it. A type not
            // covered by the switch leaves videoType as "", so the tag is visible but empty;
            // "FULL_2D", for example, gets its own label.
            if(!TextUtils.isEmpty(item.getType()) && !item.getType().equals("NORMAL_2D")) {
                tvTypeTag.setVisibility(View.VISIBLE);
                String videoType = "";
                switch (item.getType()) {
                    case "NORMAL_3D_LR":
                    case "NORMAL_3D_TB":
                        videoType = "3D";
                        break;
                    case "FULL_3D_LR":
                    case "FULL_3D_TB":
                        videoType = "3D全景";
                        break;
                    case "FULL_2D":
                        videoType = "全景";
                        break;
                }
                tvTypeTag.setText(videoType);
            } else {
                tvTypeTag.setVisibility(View.GONE);
            }
            final  TextView tvPointTag = (TextView) holder.findView(R.id.video_panoramic_point_tag);
            if(TextUtils.isEmpty(item.getScore())) {
                tvPointTag.setVisibility(View.GONE);
            } else {
                tvPointTag.setVisibility(View.VISIBLE);
                String pt = item.getScore();
                // Whole scores get ".0" appended so they show one decimal, as in "8" → "8.0". "10"
                // is two characters long and so needs its own check to become "10.0", while "8.5"
                // is left as it is.
                if(pt != null && (pt.length() == 1 || pt.equals("10"))) {
                    pt += ".0";
                }
                tvPointTag.setText(pt);
            }

            TextView name = (TextView) holder.findView(R.id.video_panoramic_name);
            name.setText(item.getName());

            TextView desc = (TextView) holder.findView(R.id.video_panoramic_short_desc);
            desc.setText(item.getDesc());
        }
    }

    private GridView gridView;
    private SwipeToLoadLayout swipeLayout;
    private VideoGridAdapter adapter;
    /**
     * Raw list handed over by the presenter in setVideos; it stays null until the first call.
     */
    private List videos = null;
    /**
     * True from a bottom-of-grid scroll until onLoadMoreComplete resets it.
     */
    private boolean loadingMore = false;
    private LinearLayout networkFailLayout;
    /**
     * requestTag, tagId and pageMode come from the fragment arguments; tagId holds -1 only until
     * onCreate runs.
     */
    private String requestTag = null;
    private int tagId = -1;
    private String pageMode = null;

    public PanoramicTagBaseFragment() {

    }

    @Override
    public void setPresenter(VideoContract.Presenter presenter) {
        bindPresenter(presenter);
    }

    /**
     * Does nothing; the fragment reaches the presenter through VideoPresenter.getInstance()
     * instead.
     */
    public void bindPresenter(VideoContract.Presenter presenter) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created, as PanoramicTagFragment does. A
        // missing "tagId" reads as 0.
        requestTag = getArguments().getString("requestTag");
        tagId = getArguments().getInt("tagId");
        pageMode = getArguments().getString("VRor3D");
        if(requestTag != null) {
            Logger2.debug(LOG_TAG, "request tag is: " + requestTag);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.video_panoramic_tag_fragment_base, container, false);
        // Registration happens before the views are looked up, so the presenter may call back
        // before onViewCreated. That is why the callbacks check gridView, swipeLayout and
        // networkFailLayout for null.
        VideoPresenter.getInstance().setVrTagFragment(tagId, this);

        return root;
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
                Logger2.debug(LOG_TAG, "refresh video");
                EventBus.getDefault().post(new VideoPageStatisticEvent.Refresh(VideoPageStatisticEvent.Refresh.RefreshSource.RefreshSource_VideoPanoramicPage));
                // Pull-to-refresh calls requestVideoList, while the first load and reconnecting
                // call refreshVideoList.
                VideoPresenter.getInstance().requestVideoList(pageMode, requestTag, tagId);
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only once scrolling stops, the grid cannot scroll further down (direction
                // 1), and no load-more is pending.
                if(scrollState == SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(view, 1) && !loadingMore) {
                    Logger2.debug(LOG_TAG, "loadingmore video");
                    loadingMore = true;
                    VideoPresenter.getInstance().loadMoreVideos(pageMode, requestTag, tagId);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // A cache for this page mode and tag is enough to show the grid and ask for the list even
        // with no connection.
        boolean existCache =  CommonModelEntry.getInstance().getOnlineResourceManager().isCached(pageMode, requestTag);
        networkFailLayout = (LinearLayout)view.findViewById(R.id.video_network_fail);
        if(!NetworkUtils.isNetworkConnected() && !existCache) {
            networkFailLayout.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.GONE);
        } else {
            networkFailLayout.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);
            VideoPresenter.getInstance().refreshVideoList(pageMode, requestTag, tagId);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Offline taps only show a toast and open nothing.
        if(!NetworkUtils.isNetworkConnected()) {

            CustomToast.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
            return;
        }

        VideoDetailBean videoDetailData = (VideoDetailBean) parent.getAdapter().getItem(position);
        if (videoDetailData != null) {
            EventBus.getDefault().post(new VideoPageStatisticEvent.VideoMetaEvent(videoDetailData.getName(), videoDetailData.getId(), 1, requestTag));
        }
        Bundle bundle = new Bundle();
        bundle.putInt("videoId", videoDetailData.getId());
        bundle.putString("videoTag", requestTag);
        bundle.putInt("pageFrom", 5);
        bundle.putInt("sortId", videoDetailData.getSortId());
        bundle.putString("videoName", videoDetailData.getName());

        Intent intent = new Intent(getActivity(), VideoPreviewDetailActivity.class);
        // Collects the ids of every item the adapter holds, in order; items with ids 7, 9 and 4
        // give [7, 9, 4] under "videoIdList".
        ArrayList<Integer> idList = new ArrayList<>();
        for (int i = 0; i < parent.getAdapter().getCount(); i++) {
            idList.add(((VideoDetailBean) (parent.getAdapter().getItem(i))).getId());
        }
        intent.putExtra("videoIdList", idList);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void setVideos(List data) {
        // Each call stores the list and builds a new adapter around it.
        videos = data;
        bindVideoAdapter();
    }

    private void bindVideoAdapter() {
        // getHost() is null while the fragment is not attached. The list is kept anyway, and
        // onRefreshComplete binds it later if no adapter exists yet.
        if (getHost() != null && videos != null) {
            adapter = new VideoGridAdapter(getActivity(), videos, R.layout.video_panoramic_tag_grid_item);
            if(gridView != null)
                gridView.setAdapter(adapter);
        }
    }

    @Override
    public void onRefreshComplete() {
        // Covers a setVideos call that arrived before the host or grid existed.
        if(adapter == null)
            bindVideoAdapter();
        if(swipeLayout != null)
            swipeLayout.setRefreshing(false);
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onNetworkConnected() {
        Logger2.debug(LOG_TAG, String.format("onNetworkConnectionSuccess videoType=%s, requestTag=%s", pageMode, requestTag));
        // Acts only after onViewCreated has looked up the failure layout; before that,
        // onViewCreated does its own first load.
        if(networkFailLayout != null) {
            networkFailLayout.setVisibility(View.GONE);
            if(swipeLayout != null)
                swipeLayout.setVisibility(View.VISIBLE);
            VideoPresenter.getInstance().refreshVideoList(pageMode, requestTag, tagId);
        }
    }

    /**
     * Not part of TagGridView; PanoramicTagFragment calls it when a tab is selected offline. If a
     * cache exists, the layout is left unchanged.
     */
    public void showNetworkError() {
        Logger2.debug(LOG_TAG, String.format("onNetworkConnectionFail videoType=%s, requestTag=%s", pageMode, requestTag));
        boolean existCache = CommonModelEntry.getInstance().getOnlineResourceManager().isCached(pageMode, requestTag);
        if (networkFailLayout != null && !existCache) {
            networkFailLayout.setVisibility(View.VISIBLE);
            if (swipeLayout != null) {
                swipeLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadMoreComplete() {
        // Clearing the flag allows the next bottom-of-grid scroll to request more.
        loadingMore = false;
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }
}

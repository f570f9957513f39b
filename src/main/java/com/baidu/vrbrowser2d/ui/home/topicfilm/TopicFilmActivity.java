/*
 * Shows one topic's film list. onCreate reads the topic id, title and click source from the Intent
 * and creates TopicFilmPresenterImpl, whose constructor hands itself back through setPresenter; it
 * then calls setFrom, perform and loadTopic in that order. perform triggers initView, which builds
 * the RecyclerView and its FilmListAdapter, so the adapter exists before any load result arrives
 * through showVideos, showNetworkError or showOffline. A tap on a film image goes to the
 * presenter, which returns a Bundle through openVideoPreview to start VideoPreviewDetailActivity,
 * and onDestroy lets the presenter release its pending request.
 */
package com.baidu.vrbrowser2d.ui.home.topicfilm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.a.a.c_2;
import com.b.a.a.a.e_2;
import com.baidu.sapi2.base.utils.TextUtil;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity2;
import com.baidu.vrbrowser2d.ui.video.VideoPreviewDetailActivity;
import com.baidu.vrbrowser2d.ui.views.CustomToast;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.List;

/**
 * 2D浏览器 - VR影院专题列表
 */
public class TopicFilmActivity extends BaseActivity2 implements TopicFilmContract.TopicFilmView {

    // 影片列表适配器
    private FilmListAdapter filmAdapter;
    // 控制类
    private TopicFilmContract.TopicFilmPresenter presenter;

    private View networkFailView;
    private View offlineView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing "topic_id" extra gives null, which is passed unchanged to loadTopic; a missing
        // click source defaults to 0.
        final String id = getIntent().getStringExtra("topic_id");
        final String barTitle = getIntent().getStringExtra("topic_title");
        int clickFrom = getIntent().getIntExtra("topic_click_from", 0);
        // 是否携带专题标题信息
        if ( !TextUtil.isNullOrEmptyWithTrim(barTitle)) {
            setAppBarTitle(barTitle);
        } else {
            setAppBarTitle("");
        }
        // 初始逻辑控制
        new TopicFilmPresenterImpl(this);
        if (presenter != null) {
            // setFrom must come before perform because perform reports the stored source; perform
            // must come before loadTopic because it creates filmAdapter, which showNetworkError
            // and showOffline use without a null check.
            presenter.setFrom(clickFrom);
            presenter.perform();
            presenter.loadTopic(id);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_topic_film;
    }

    public void bindPresenter(TopicFilmContract.TopicFilmPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Called from the presenter's perform; the vertical LinearLayoutManager stacks films one per
     * row.
     */
    @Override
    public void initView() {
        // 影片列表控件
        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        // 布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(linearLayoutManager);
        // 设置影片列表适配器
        filmAdapter = new FilmListAdapter();
        list.setAdapter(filmAdapter);
    }

    @Override
    public void showVideos(List videos) {
        // Skips the call if initView has not yet created the adapter.
        if (filmAdapter != null) {
            filmAdapter.b_(videos);
        }
    }

    @Override
    public void setPresenter(TopicFilmContract.TopicFilmPresenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and lets the presenter release the request started by
        // loadTopic.
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public void showNetworkError() {
        // The placeholder is inflated once and reused on later errors; passing fl_content as
        // parent with attach false gives it that container's layout params without adding it
        // there.
        if (networkFailView == null) {
            networkFailView = getLayoutInflater().inflate(R.layout.topic_film_network_fail,
                    (ViewGroup) findViewById(R.id.fl_content),
                    false);
        }
        // filmAdapter is non-null here because onCreate runs perform, and so initView, before
        // loadTopic.
        filmAdapter.g(networkFailView);
        filmAdapter.notifyDataSetChanged();
    }

    @Override
    public void showOffline() {
        // Same lazy inflate-and-reuse as showNetworkError, but with the offline layout.
        if (offlineView == null) {
            offlineView = getLayoutInflater().inflate(R.layout.resource_offline_activity,
                    (ViewGroup) findViewById(R.id.fl_content),
                    false);
        }
       filmAdapter.g(offlineView);
        filmAdapter.notifyDataSetChanged();
    }

    @Override
    public void openVideoPreview(Bundle bundle) {
        // 打开影片详情页
        if (bundle != null) {
            Intent intent = new Intent(getBaseContext(), VideoPreviewDetailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent, bundle);
        }
    }

    @Override
    public void showTitle(String title) {
        setAppBarTitle(title);
    }

    /**
     * Used by the image click listener when there is no network connection.
     */
    public void showConnectionFailTips() {
        CustomToast.makeText(this, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
    }

    /**
     * 影片列表适配器
     */
    private class FilmListAdapter extends c_2<VideoDetailBean> {

        /**
         * 构造方法
         */
        FilmListAdapter() {
            // Starts with null data; rows appear only after showVideos.
            super(R.layout.topic_film_list_item, null);
        }

        @Override
        protected void a(final e_2 baseViewHolder, final VideoDetailBean bean) {
            // 设置影片截图
            NetworkImageView image = (NetworkImageView) baseViewHolder.d(R.id.image);
            // Only the first entry of getBigThumbnails is used; a null or empty list takes the
            // else branch.
            if (bean.getBigThumbnails() != null && bean.getBigThumbnails().size() > 0) {
                // 下载影片封面
                RequestManager.getInstance().displayNetworkImage(bean.getBigThumbnails().get(0),
                        image, R.drawable.normal_feed_default,
                        R.drawable.normal_feed_default);
            } else {
                // A null url cancels the previous film's pending load and shows the default.
                RequestManager.getInstance().displayNetworkImage(null, image, R.drawable.normal_feed_default,
                        R.drawable.normal_feed_default);
            }
            // 影片截图点击事件
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 网络连接失败
                    if (!NetworkUtils.isNetworkConnected()) {
                        showConnectionFailTips();
                        return;
                    }
                    // 打开影片详情
                    if (presenter != null) {
                        // The position is read from the holder at tap time, not captured when the
                        // row was bound.
                        presenter.onItemClick(baseViewHolder.getAdapterPosition(), bean);
                    }
                }
            });
            // 影片标题
            TextView title = (TextView) baseViewHolder.d(R.id.title);
            title.setText(bean.getName());
            // 影片描述
            TextView desc = (TextView) baseViewHolder.d(R.id.describe);
            // 是否需要显示描述信息
            if (TextUtil.isNullOrEmptyWithTrim(bean.getDesc())) {
                desc.setVisibility(View.GONE);
            }
            else {
                desc.setVisibility(View.VISIBLE);
                desc.setText(bean.getDesc());
            }
        }
    }
}

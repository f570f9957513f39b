/*
 * Shows a detail page for one video series. A collapsing header holds a thumbnail, name, episode
 * counts, source and an expandable description, and a two-column paged grid of episodes sits below
 * it. onCreate wires the views, layout manager, spacing and adapter, then creates
 * HotVideoIPPresenter with the type and subject from the intent and calls perform. showVideoDetail
 * fills the header and only then builds a data loader on a URL formed from the type, so episodes
 * load only after a detail arrives. Scrolling the app bar cross-fades the compact bar and the
 * large header, and a tapped episode goes to the presenter's play after a connectivity check.
 */
package com.baidu.vrbrowser2d.ui.hotvideoip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.a.a.c_2;
import com.b.a.a.a.e_2;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.cachemodel.BaseDataModel;
import com.baidu.vrbrowser.common.cache.PagedCacheModel;
import com.baidu.vrbrowser.model.ApiResponse;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.report.events.VideoTitleEvents;
import com.baidu.vrbrowser.utils.ApiConfig;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity;
import com.baidu.vrbrowser2d.ui.home.commongrid.CommonGridAdapter;
import com.baidu.vrbrowser2d.ui.views.JustifyTextView;
import com.baidu.vrbrowser2d.ui.views.PercentageCropImageView;
import com.baidu.vrbrowser2d.ui.views.recyclerview.BaseRecyclerViewFrameLayoutMVPView;
import com.baidu.vrbrowser2d.ui.views.recyclerview.DataLoaderPresenter;
import com.baidu.vrbrowser2d.ui.views.recyclerview.RecyclerContract;
import com.baidu.vrbrowser2d.ui.views.recyclerview.RecyclerFrameLayout;
import com.baidu.vrbrowser2d.ui.views.recyclerview.SpaceItemDecoration;
import com.google.gson.reflect.TypeToken;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HotVideoIPActivity extends BaseActivity implements
        HotVideoIPContract.HotVideoIPContractView {
    private static final String TAG = "HotVideoIPActivity";
    /**
     * Set in onCreate, and also replaceable through setPresenter, which routes to attachPresenter.
     */
    private HotVideoIPContract.HotVideoIPContractPresenter presenter;
    private ImageButton backButton;
    private BaseRecyclerViewFrameLayoutMVPView recyclerFrame;
    private RecyclerView recyclerView;
    private AppBarLayout appBar;
    private RelativeLayout commonAppBar;
    private PercentageCropImageView thumbnailImage = null;
    private RecyclerView.ItemDecoration itemDecoration;
    private final int defaultType = -1;
    private TextView titleView;
    /**
     * Pixel height of the theme's action bar. It stays 0 if the theme does not resolve that
     * attribute, and then the whole app bar height becomes the fade range.
     */
    private int toolbarHeight;
    private String brandType;
    private RecyclerContract.DataLoader dataLoader;
    private c_2 adapter;
    private TextView ipNameView;
    private TextView episodeView;
    private TextView sourceView;
    private JustifyTextView fullDescView;
    private String thumbUrl = null;
    private Button closeButton = null;
    private LinearLayout expandLayout = null;
    private FrameLayout headContainer = null;
    private FrameLayout titleFrame;
    /**
     * True until the description is first found overflowing. After that the draw listener never
     * shows the expand hint again.
     */
    private boolean showHeaderPending = true;

    @Override
    public void setPresenter(HotVideoIPContract.HotVideoIPContractPresenter presenter) {
        attachPresenter(presenter);
    }

    @Override
    public void onCreate(Bundle savedInstanceStatus) {
        super.onCreate(savedInstanceStatus);
        //无title栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Comes after the window feature and fullscreen flags, because requestWindowFeature throws
        // once content has been set.
        setContentView(R.layout.hot_video_ip_layout);
        recyclerFrame = (BaseRecyclerViewFrameLayoutMVPView) findViewById(R.id.recyclerview_framelayout);
        recyclerView = recyclerFrame.getRecyclerView();
        // Refresh stays off until startLoading runs, which happens only when episode loading
        // begins.
        recyclerFrame.setRefreshEnabled(false);

        RecyclerView.LayoutManager layoutManager = createLayoutManager();
        recyclerFrame.setLayoutManager(layoutManager);

        appBar = (AppBarLayout) findViewById(R.id.appbar);

        setupAppBarListener();

        titleFrame = (FrameLayout) findViewById(R.id.frame_head);

        commonAppBar = (RelativeLayout) findViewById(R.id.common_appbar);

        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            toolbarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        titleView = (TextView) findViewById(R.id.appbar_title);

        itemDecoration = createItemDecoration();
        recyclerView.addItemDecoration(itemDecoration);

        thumbnailImage = (PercentageCropImageView) findViewById(R.id.video_thumbnail_big);

        ipNameView = (TextView) findViewById(R.id.ip_name);
        episodeView = (TextView) findViewById(R.id.episode);
        sourceView = (TextView) findViewById(R.id.source);
        fullDescView = (JustifyTextView) findViewById(R.id.hotip_full_desc);
        expandLayout = (LinearLayout) findViewById(R.id.expand_layout);
        headContainer = (FrameLayout) findViewById(R.id.head_container);
        // A tap raises the description to at most 100 lines and then makes the header unclickable,
        // so expanding is one-way. The hint row is hidden with INVISIBLE and keeps its space.
        headContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 fullDescView.setMaxLines(100);
                 headContainer.setClickable(false);
                 expandLayout.setVisibility(View.INVISIBLE);
            }
        });
        configureScrollBar();

        adapter = createAdapter();
        recyclerFrame.setAdapter(adapter);

        recyclerFrame.setOnClickListener(createItemClickListener());

        recyclerFrame.setRefreshEnabled(false);

        // Read once here and reused later by loadEpisodes to build the episode URL.
        brandType = getIntent().getStringExtra("hotvideoIpType");

        presenter = new HotVideoIPPresenter(this, brandType, getIntent().getStringExtra("hotvideoIpSubject"));
        // The header and the episode loading both wait for showVideoDetail, not for this call.
        presenter.perform();

        setupButtons();
    }

    private void setupAppBarListener() {
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                if (offset != -1) {
                    // Pull-to-refresh is allowed only while the app bar is fully expanded, at
                    // offset 0.
                    recyclerFrame.setRefreshEnabled(offset == 0);

                    float toUpMoveHeight = appBar.getHeight() - toolbarHeight; //AppBarLayout移出屏幕可视的高度
                    // The fade range is split at 5/6. With a 600 px app bar and a 168 px toolbar
                    // the range is 432 and the split is at 360. At offset -180 the compact bar has
                    // alpha 0 and the header 0.5. At offset -396 the compact bar has 36/72 = 0.5
                    // and the header 0. From -432 on, the compact bar is fully opaque.
                    float segHeight = toUpMoveHeight * 1.0f * 5 / 6; //AppBarLayout移出屏幕可视高度的5/6

                    float a1, a2;

                    float upMove = Math.abs(offset);
                    if (upMove < segHeight) { //AppBarLayout刚上移，此阶段的移动距离是整个toUpMoveHeight的5/6
                        a1 = 0;
                        a2 = 1.0f - upMove / segHeight;
                    } else if (upMove < toUpMoveHeight) {
                        a1 = (upMove - segHeight) / (toUpMoveHeight - segHeight);
                        a2 = 0;
                    } else {
                        a1 = 1;
                        a2 = 0;
                    }

                    // The two alphas are never both above zero: a2 reaches 0 exactly where a1
                    // starts to rise.
                    commonAppBar.setAlpha(a1);
                    titleFrame.setAlpha(a2);

                    Logger2.debug(TAG, String.format("toUpMoveHeight=%f, " +
                                    "segHeight=%f, upMove=%f, offset=%d, a1=%f, a2=%f",
                            toUpMoveHeight, segHeight, upMove,
                            offset, a1, a2));
                }
            }
        });
    }

    /**
     * The back button and the close button both just finish the activity.
     */
    private void setupButtons() {
        backButton = (ImageButton) findViewById(R.id.appbar_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        closeButton = (Button) findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Skipped when this activity is embedded as a child.
        if(!isChild()) {
            onTitleChanged(getTitle(), getTitleColor());
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        recyclerFrame.release();
    }

    protected int getSpanCount() {
        return 2;
    }

    protected int getPageSize() {
        // Rounds 20 down to a multiple of the span count so each page fills whole rows. Span 2
        // gives 20, and span 3 would give floor(6.67)*3 = 18.
        return (int) Math.floor(20.0 / getSpanCount()) * getSpanCount();
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(this, getSpanCount()) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Lays out three extra content heights beyond the visible area, so rows are
                // prepared before they scroll into view.
                return (getHeight() - getPaddingTop() - getPaddingBottom()) * 3;
            }
        };
    }

    protected RecyclerView.ItemDecoration createItemDecoration() {
        int pHorizonal = getResources().getDimensionPixelSize(R.dimen.common_grid_recyclerview_padding_hor);
        int pVertical = getResources().getDimensionPixelSize(R.dimen.brand_type_detail_recyclerview_padding_ver);
        // The side padding goes on the RecyclerView itself with zero top and bottom. The vertical
        // padding value is passed to the decoration twice instead.
        recyclerView.setPadding(pHorizonal, 0, pHorizonal, 0);

        int spacingHorizontal = getSpacing();
        int spacingVertical = getResources().getDimensionPixelSize(R.dimen.brand_type_detail_recyclerview_spacing_hor);

        SpaceItemDecoration commonSpacesItemDecoration = new SpaceItemDecoration(spacingHorizontal, spacingVertical, pVertical, pVertical);
        return commonSpacesItemDecoration;
    }

    protected void configureScrollBar(){
        recyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
    }

    protected int getSpacing() {
        // A span count of 2 selects the narrow horizontal spacing, and any other count selects the
        // wide one.
        return getResources().getDimensionPixelSize(getSpanCount() == 2 ? R.dimen.common_grid_recyclerview_narrow_spacing_hor
                : R.dimen.common_grid_recyclerview_wide_spacing_hor);
    }

    protected RecyclerContract.DataLoader createDataLoader() {
        return new DataLoaderPresenter();
    }

    protected void setupDataLoaderListener() {
        recyclerFrame.setOnDataLoaderLister(new BaseRecyclerViewFrameLayoutMVPView.OnDataLoaderListener() {
            @Override
            public void onDataLoaded(String err, List data) {
            }

            @Override
            public void onLoadMoreLoaded(String err, List data) {
                // Errors and null results leave the decoration unchanged.
                if(err != null || data == null) {
                    return;
                }
                // An empty load-more page is taken as the end of the list, and only then is the
                // decoration's bottom space turned on.
                if (data.isEmpty() && itemDecoration instanceof SpaceItemDecoration) {
                    ((SpaceItemDecoration)itemDecoration).enableBottomSpace();
                }
            }
        });
    }

    protected RecyclerFrameLayout.OnItemClickListener createItemClickListener() {
        return new RecyclerFrameLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Cast without a check. This relies on HotVideoIPAdapter creating only
                // HotVideoIPViewHolder.
                HotVideoIPViewHolder hotVideoIPHolder = (HotVideoIPViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
                hotVideoIPHolder.onPlayClick(HotVideoIPActivity.this);
            }
        };
    }

    protected void startLoading() {
        // Refresh was disabled in onCreate, and this is where it comes back on, together with
        // binding the scroll listener.
        recyclerFrame.setRefreshEnabled(true);
        // 绑定滚动监听器
        recyclerFrame.bindScrollListener();
    }

    protected c_2 createAdapter() {
        return new HotVideoIPAdapter(R.layout.hot_video_ip_item, null);
    }

    protected BaseDataModel createModel(String brandType) {
        // The episode list URL is brandTypeUrl followed by the type string, paged with
        // getPageSize.
        final PagedCacheModel model = new PagedCacheModel(ApiConfig.brandTypeUrl + brandType, new TypeToken<ApiResponse<VideoDetailBean>>(){},
                VideoDetailBean.class, null);
        model.setPageSize(getPageSize());
        return model;
    }

    public void attachPresenter(HotVideoIPContract.HotVideoIPContractPresenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void showVideoDetail(VideoDetailBean videoDetailBean) {
        // A null detail binds nothing and starts no loading.
        if(videoDetailBean != null) {
            bindHeader(videoDetailBean);
            loadEpisodes(videoDetailBean);
        }
    }

    void bindHeader(VideoDetailBean videoDetailBean) {
        thumbnailImage.setCropYCenterOffsetPct(0.33f);
        thumbnailImage.setVisibility(View.VISIBLE);

        headContainer.setVisibility(View.VISIBLE);

        // Without a big thumbnail no image is requested for the header.
        if(null != videoDetailBean.getBigThumbnails() && videoDetailBean.getBigThumbnails().size()>0){
            RequestManager.getInstance().displayImage(videoDetailBean.getBigThumbnails().get(0), thumbnailImage,
                    R.mipmap.video_grid_view_default_icon, R.mipmap.video_grid_view_default_icon);
        }

        if(null != videoDetailBean.getSmallThumbnails() && videoDetailBean.getSmallThumbnails().size()>0){
            // Only the first small thumbnail is kept.
            thumbUrl = videoDetailBean.getSmallThumbnails().get(0);
        }

        titleView.setText(videoDetailBean.getName());
        ipNameView.setText(videoDetailBean.getName());
        // The two numbers are, in order, the updated episode count and the total; for example, 12
        // and 24 fill the text as 12 then 24.
        episodeView.setText("更新至第" + videoDetailBean.getVideoCount() + "集/共" + videoDetailBean.getVideoCountTotal() + "集");
        sourceView.setText("来源：" + videoDetailBean.getPageType());
        fullDescView.setText(videoDetailBean.getFullDesc());

        // Overflow is only known once the text is laid out and drawn, so the check runs in the
        // draw callback. The hint appears on the first overflowing draw, and the flag stops any
        // later draw, including those after expanding, from showing it again.
        fullDescView.setOnDrawListener(new JustifyTextView.OnDrawListener() {
            @Override
            public void onDraw(Canvas canvas) {
                if(showHeaderPending) {
                    if(fullDescView.isOverflowed()) {
                        expandLayout.setVisibility(View.VISIBLE);
                        showHeaderPending = false;
                    }
                }
            }
        });
    }

    void loadEpisodes(VideoDetailBean videoDetailBean) {
        // A new loader and model are created on every call.
        dataLoader = createDataLoader();

        BaseDataModel model = createModel(brandType);
        dataLoader.attachModel(model);

        // The loader gets its model before it is handed to the frame. The listener and the scroll
        // binding are in place before loadData starts the first request.
        recyclerFrame.setDataLoader(dataLoader);

        setupDataLoaderListener();

        startLoading();

        dataLoader.loadData();

        Handler mainHandler = new Handler();
        // If no row has arrived 2 seconds after loading starts, the refresh indicator is shown. If
        // rows are already present, nothing happens.
        mainHandler.postDelayed(new Runnable() {
            public void run() {
                if (adapter.getItemCount() == 0) {
                    recyclerFrame.showRefreshing();
                }
            }
        }, 2000);

        // -1 when the intent has no activityFrom extra. It is reported together with the series
        // name.
        int actFrom = getIntent().getIntExtra("activityFrom", -1);
        EventBus.getDefault().post(new VideoTitleEvents.FromTitleEvent(actFrom, videoDetailBean.getName()));
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    public class HotVideoIPViewHolder extends e_2 {
        private VideoDetailBean videoDetail;

        public HotVideoIPViewHolder(View itemView) {
            super(itemView);
        }

        public void bindVideo(final VideoDetailBean videoDetailBean) {
            // Kept so onPlayClick can pass the tapped episode to the presenter.
            videoDetail = videoDetailBean;

            NetworkImageView img = (NetworkImageView) d(R.id.img);

            // As in the header, the big thumbnail is optional; without one the default icon is shown.
            if (null != videoDetailBean.getBigThumbnails() && videoDetailBean.getBigThumbnails().size() > 0) {
                RequestManager.getInstance().displayImage(videoDetailBean.getBigThumbnails().get(0), img,
                        R.mipmap.video_grid_view_default_icon, R.mipmap.video_grid_view_default_icon);
            } else {
                img.setImageResource(R.mipmap.video_grid_view_default_icon);
            }

            TextView tvTag = (TextView) d(R.id.tag);
            TextView tvName = (TextView) d(R.id.movie_name);
            TextView tvDesc = (TextView) d(R.id.movie_desc);

            // The tag uses GONE rather than INVISIBLE, so items that are not new give its space
            // back.
            if (videoDetailBean.getIfNew()) {
                tvTag.setVisibility(View.VISIBLE);
            } else {
                tvTag.setVisibility(View.GONE);
            }

            tvName.setText(videoDetailBean.getName());
            tvDesc.setText(videoDetailBean.getDesc());
        }

        public void onPlayClick(Activity activity) {
            // With no network the method shows a toast and stops, so neither play nor the title
            // event happens.
            if(!NetworkUtils.isNetworkConnected()) {
                Toast.makeText(activity, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
                return;
            }

            // Play is requested first, and then the title statistics event is posted with the
            // episode name and id.
            presenter.play(videoDetail);

            EventBus.getDefault().post(new VideoTitleEvents.VideoTitleIdEvent(videoDetail.getName(), videoDetail.getId()));
        }
    }

    /**
     * Its holder factory wraps each item view in HotVideoIPViewHolder, which the cast in the click
     * listener depends on.
     */
    class HotVideoIPAdapter extends CommonGridAdapter {
        public HotVideoIPAdapter(int layoutResId, List<VideoDetailBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected e_2 a(ViewGroup parent, int viewType) {
            return new HotVideoIPViewHolder(a(viewType, parent));
        }

        @Override
        protected void a(e_2 helper, VideoDetailBean item) {
            ((HotVideoIPViewHolder)helper).bindVideo(item);
        }
    }

}

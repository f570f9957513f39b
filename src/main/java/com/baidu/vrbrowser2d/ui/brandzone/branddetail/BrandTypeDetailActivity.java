/*
 * Shows one brand's detail screen: a header with the brand's thumbnail, logo, name, counts and
 * description, above a two-column grid of its videos. The Intent extra "brandType" drives
 * everything: a presenter fetches the brand detail and calls back onDetailLoaded. That callback
 * fills the header through showBrandInfo, then loadVideos attaches a paged model and data loader
 * to the grid. Scrolling the app bar cross-fades the large header into a compact title bar.
 * Tapping a grid cell finds that cell's holder and opens the video preview screen.
 */
package com.baidu.vrbrowser2d.ui.brandzone.branddetail;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.a.a.c_2;
import com.b.a.a.a.e_2;
import com.baidu.sapi2.base.utils.TextUtil;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.cachemodel.BaseDataModel;
import com.baidu.vrbrowser.common.cache.PagedCacheModel;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.model.ApiResponse;
import com.baidu.vrbrowser.report.events.VideoTitleEvents;
import com.baidu.vrbrowser.utils.ApiConfig;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity;
import com.baidu.vrbrowser2d.ui.home.commongrid.CommonGridAdapter;
import com.baidu.vrbrowser2d.ui.video.VideoPreviewDetailActivity;
import com.baidu.vrbrowser2d.ui.views.CircleImageView;
import com.baidu.vrbrowser2d.ui.views.PercentageCropImageView;
import com.baidu.vrbrowser2d.ui.views.recyclerview.BaseRecyclerViewFrameLayoutMVPView;
import com.baidu.vrbrowser2d.ui.views.recyclerview.DataLoaderPresenter;
import com.baidu.vrbrowser2d.ui.views.recyclerview.RecyclerContract;
import com.baidu.vrbrowser2d.ui.views.recyclerview.RecyclerFrameLayout;
import com.baidu.vrbrowser2d.ui.views.recyclerview.SpaceItemDecoration;
import com.google.gson.reflect.TypeToken;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The activity implements BrandTypeDetailView so the presenter can hand it the loaded brand bean.
 */
public class BrandTypeDetailActivity extends BaseActivity implements BrandTypeDetailView {

    private static final String LOG_TAG = "BrandTypeDetailActivity";
    private final int activityFrom = -1;
    private c_2 adapter;
    private PercentageCropImageView bigThumbnailView = null;

    private TextView titleView;
    private BaseRecyclerViewFrameLayoutMVPView recyclerFrameLayout;
    private RecyclerView recyclerView;
    private RecyclerView.ItemDecoration itemDecoration;
    private BrandTypeDetailPresenter presenter;
    private TextView brandNameView;
    private TextView playCountView;
    private TextView fullDescView;
    private CircleImageView smallLogoView = null;
    /**
     * Filled by showBrandInfo from the first small thumbnail and forwarded to the preview screen
     * by playVideo.
     */
    private String brandLogoUrl = null;
    private AppBarLayout appBarLayout;
    private RelativeLayout commonAppBar;
    private FrameLayout headFrame;
    /**
     * Stays 0 when the theme has no actionBarSize, and then the header fades over the app bar's
     * full height.
     */
    private int actionBarHeight;
    /**
     * Runs the delayed empty-grid check and is cleared in onDestroy so that check cannot fire on a
     * destroyed screen.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceStatus) {
        super.onCreate(savedInstanceStatus);
        // 请求全屏显示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.brand_type_detail_activity);
        recyclerFrameLayout = (BaseRecyclerViewFrameLayoutMVPView) findViewById(R.id.recyclerview_framelayout);
        recyclerView = recyclerFrameLayout.getRecyclerView();
        // Refresh starts off; the offset listener switches it on only while the app bar is fully
        // expanded.
        recyclerFrameLayout.setRefreshEnabled(false);
        RecyclerView.LayoutManager layoutManager = createLayoutManager();
        recyclerFrameLayout.setLayoutManager(layoutManager);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        setupAppBarOffsetListener();
        headFrame = (FrameLayout)findViewById(R.id.frame_head);
        commonAppBar = (RelativeLayout)findViewById(R.id.common_appbar);
        TypedValue typedValue = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }
        titleView = (TextView) findViewById(R.id.appbar_title);
        // Kept in a field so onLoadMoreLoaded can later switch on this decoration's bottom space.
        itemDecoration = createItemDecoration();
        recyclerView.addItemDecoration(itemDecoration);
        bigThumbnailView = (PercentageCropImageView) findViewById(R.id.video_thumbnail_big);
        smallLogoView = (CircleImageView)findViewById(R.id.brand_small_logo);
        brandNameView = (TextView)findViewById(R.id.brand_name);
        fullDescView = (TextView)findViewById(R.id.brand_full_desc);
        playCountView = (TextView)findViewById(R.id.brand_playcount_videocount);
        configureScrollBar();
        adapter = createAdapter();
        recyclerFrameLayout.setAdapter(adapter);
        recyclerFrameLayout.setOnClickListener(createItemClickListener());
        Bundle bundle = getIntent().getExtras();
        // Without a non-blank brandType no presenter is created, nothing loads, and the back and
        // close buttons get no handlers.
        if (null != bundle) {
            String brandType = bundle.getString("brandType");
            if (!TextUtil.isNullOrEmptyWithTrim(brandType)) {
                presenter = new BrandTypeDetailPresenter(this, brandType);
                presenter.loadData();
                setupCloseButtons();
            }
        }
    }

    private void setupAppBarOffsetListener() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of exactly -1 is skipped; every other offset updates refresh and both
                // alphas, and 0 means the bar is fully expanded.
                if (verticalOffset != -1) {
                    recyclerFrameLayout.setRefreshEnabled(verticalOffset == 0);
                    //开始叠加的时候应该是appBarLayout的整个高度减去ActionBar高度
                    float toUpMoveHeight = BrandTypeDetailActivity.this.appBarLayout.getHeight() - actionBarHeight;
                    //给一个基数定位这个渐变从开始到结束一共移动多少距离
                    float segHeight = toUpMoveHeight * 1.0f * 3 / 4.0f;
                    float upMove = Math.abs(verticalOffset);
                    float a1 = 0, a2 = 0;
                    // Continuing the example, upMove 100 gives a2 = 1 - 100/337.5 ≈ 0.70, and
                    // upMove 400 gives a1 = (400 - 337.5)/112.5 ≈ 0.56. At 450 or more, a1 is 1.
                    // In each phase the other alpha stays 0, so the two bars never show together.
                    if (upMove < segHeight) {
                        //在0-1阶段的时候让头部的alpha从1-0渐变
                        a2 = 1.0f - upMove / segHeight;
                    } else if (upMove < toUpMoveHeight) {
                        //在1-2阶段的时候让普通AppBar的alpha从0-1渐变
                        a1 = (upMove - segHeight) / (toUpMoveHeight - segHeight);
                    } else {
                        a1 = 1;
                    }
                    commonAppBar.setAlpha(a1);
                    headFrame.setAlpha(a2);
                    Logger2.debug(LOG_TAG, String.format("toUpMoveHeight=%f, segHeight=%f, upMove=%f, offset=%d, a1=%f, a2=%f",
                            toUpMoveHeight, segHeight, upMove, verticalOffset, a1, a2));
                }
            }
        });
    }

    /**
     * The back arrow and the close button both finish the activity.
     */
    private void setupCloseButtons() {
        ImageButton mAppback = (ImageButton) findViewById(R.id.appbar_back);
        mAppback.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                finish();
            }
        });

        Button mCloseBtn = (Button) findViewById(R.id.close_btn);
        mCloseBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Mirrors the framework's own title dispatch for a top-level activity; onTitleChanged only
        // defers to super here.
        if (!isChild()) {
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
        // Drops the pending two-second empty check before the frame layout is released.
        handler.removeCallbacksAndMessages(null);
        recyclerFrameLayout.release();
    }

    protected int getSpanCount() {
        return 2;
    }

    protected int getPageSize() {
        // Rounds 20 down to a whole number of rows: 2 spans give floor(10)*2 = 20, and 3 spans
        // would give floor(6.67)*3 = 18.
        return (int) Math.floor(20.0 / getSpanCount()) * getSpanCount();
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        // The extra layout space is three times the visible content height, so rows below the
        // screen are laid out ahead of scrolling.
        GridLayoutManager layoutManager = new GridLayoutManager(this, getSpanCount()) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                int leftOverSpace = getHeight() - getPaddingTop() - getPaddingBottom();
                return leftOverSpace * 3;
            }
        };
        return layoutManager;
    }

    protected RecyclerView.ItemDecoration createItemDecoration() {
        // The RecyclerView gets only horizontal padding; the vertical amount goes to the
        // decoration as its top and bottom spacing.
        int recyclerPadding = getResources().getDimensionPixelSize(R.dimen.common_grid_recyclerview_padding_hor);
        int recyclerPaddingVer = getResources().getDimensionPixelSize(R.dimen.brand_type_detail_recyclerview_padding_ver);
        recyclerView.setPadding(recyclerPadding, 0, recyclerPadding, 0);
        int spanItemSize = getItemSpacing();
        int horiItemSize = getResources().getDimensionPixelSize(R.dimen.brand_type_detail_recyclerview_spacing_hor);
        SpaceItemDecoration decoration = new SpaceItemDecoration(spanItemSize, horiItemSize, recyclerPaddingVer, recyclerPaddingVer);
        return decoration;
    }

    protected void configureScrollBar() {
        recyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    protected int getItemSpacing() {
        // Two columns use the narrow spacing dimension, and any other span count uses the wide
        // one.
        return getResources().getDimensionPixelSize(getSpanCount() == 2 ? R.dimen.common_grid_recyclerview_narrow_spacing_hor : R.dimen.common_grid_recyclerview_wide_spacing_hor);
    }

    protected RecyclerContract.DataLoader createDataLoader() {
        return new DataLoaderPresenter();
    }

    protected void setupDataLoaderListener() {
        recyclerFrameLayout.setOnDataLoaderLister(new BaseRecyclerViewFrameLayoutMVPView.OnDataLoaderListener() {
            @Override
            public void onDataLoaded(String error, List data) {

            }
            @Override
            public void onLoadMoreLoaded(String error, List data) {
                // A load-more that returns no error and an empty list marks the end of the data,
                // and only then is bottom space added after the last row.
                if (error == null && data != null && data.isEmpty() && itemDecoration instanceof SpaceItemDecoration) {
                    ((SpaceItemDecoration) itemDecoration).enableBottomSpace();
                }
            }
        });
    }

    protected RecyclerFrameLayout.OnItemClickListener createItemClickListener() {
        return new RecyclerFrameLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The holder is looked up by layout position, and the cast relies on
                // BrandTypeVideoAdapter creating every holder.
                BrandTypeVideoViewHolder brandTypeHolder = (BrandTypeVideoViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
                brandTypeHolder.playVideo(BrandTypeDetailActivity.this);
            }
        };
    }

    protected void startDataLoading() {
        // Turns refresh on and binds the frame layout's scroll listener before the first load
        // starts in loadVideos.
        recyclerFrameLayout.setRefreshEnabled(true);
        recyclerFrameLayout.bindScrollListener();
    }

    protected c_2 createAdapter() {
        // The adapter starts with null data; rows arrive through the data loader set in
        // loadVideos.
        return new BrandTypeVideoAdapter(R.layout.brand_type_detail_item, null);
    }

    protected BaseDataModel createDetailModel(String type) {
        // Pages come from brandTypeUrl plus the type, parsed as VideoDetailBean, with the page
        // size from getPageSize.
        PagedCacheModel cacheModel = new PagedCacheModel(ApiConfig.brandTypeUrl + type, new TypeToken<ApiResponse<VideoDetailBean>>(){}, VideoDetailBean.class, null);
        cacheModel.setPageSize(getPageSize());
        return cacheModel;
    }

    @Override
    public void onDetailLoaded(VideoDetailBean detailBean) {
        // The header is filled first, then the grid's loading begins.
        showBrandInfo(detailBean);
        loadVideos(detailBean);
    }

    public void loadVideos(VideoDetailBean brandTypeBean) {
        // The model is attached before the loader goes to the frame layout, and the listener is
        // set before loadData, so the first load-more result is seen.
        RecyclerContract.DataLoader dataLoader = createDataLoader();
        BaseDataModel model = createDetailModel(brandTypeBean.getBrandType());
        dataLoader.attachModel(model);
        recyclerFrameLayout.setDataLoader(dataLoader);
        setupDataLoaderListener();
        startDataLoading();
        dataLoader.loadData();
        // If the grid is still empty two seconds after loading starts, the empty state is shown;
        // later arrivals do not hide it here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter.getItemCount() == 0) {
                    recyclerFrameLayout.showEmpty();
                }
            }
        }, 2000);
        // The extra defaults to -1 when absent and goes into the title event with the brand name.
        final int activityFrom = getIntent().getIntExtra("activityFrom", -1);
        EventBus.getDefault().post(new VideoTitleEvents.FromTitleEvent(activityFrom, brandTypeBean.getName()));
    }

    public void showBrandInfo(VideoDetailBean detailBean) {
        // The crop is centred one third down the big thumbnail rather than at its middle.
        bigThumbnailView.setCropYCenterOffsetPct(0.33f);
        bigThumbnailView.setVisibility(View.VISIBLE);
        // Only the first entry of the big and small thumbnail lists is shown, with the same
        // default icon as placeholder and error image.
        RequestManager.getInstance().displayImage(
                detailBean.getBigThumbnails().get(0),
                bigThumbnailView,
                R.mipmap.video_grid_view_default_icon, R.mipmap.video_grid_view_default_icon);
        brandLogoUrl = detailBean.getSmallThumbnails().get(0);
        RequestManager.getInstance().displayImage(
                detailBean.getSmallThumbnails().get(0),
                smallLogoView,
                R.mipmap.video_grid_view_default_icon, R.mipmap.video_grid_view_default_icon);
        titleView.setText(detailBean.getName());
        brandNameView.setText(detailBean.getName());
        // The single line shows the play count and the video count, separated by spaces.
        playCountView.setText("播放量："+detailBean.getPlayCount()+"     "+"视频："+detailBean.getVideoCount());
        fullDescView.setText(detailBean.getFullDesc());
    }

    /**
     * The holder keeps the bean it was bound to, so playVideo can send that video's id and name.
     */
    public class BrandTypeVideoViewHolder extends e_2 {
        private VideoDetailBean detailBean;

        public BrandTypeVideoViewHolder(View itemView) {
            super(itemView);
        }


        public void bind(final VideoDetailBean detailBean) {
            this.detailBean = detailBean;
            // The height is set in a posted Runnable because the image's width is known only after
            // layout. For example, a 320px-wide cell gets a height of 320*89/160 = 178px.
            final NetworkImageView img = (NetworkImageView) d(R.id.img);
            img.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = img.getLayoutParams();
                    params.height = img.getWidth() * 89 / 160;
                    img.setLayoutParams(params);
                }
            });
            // A null thumbnail list skips the image load, and a null tag list leaves the tag text
            // as it was.
            if (detailBean.getBigThumbnails() != null) {
                RequestManager.getInstance().displayImage(
                        detailBean.getBigThumbnails().get(0),
                        img,
                        R.mipmap.video_grid_view_default_icon, R.mipmap.video_grid_view_default_icon);
            }

            TextView tvTag = (TextView) d(R.id.tag);
            TextView tvName = (TextView) d(R.id.movie_name);
            TextView tvScore = (TextView) d(R.id.movie_score);
            TextView tvDesc = (TextView) d(R.id.movie_desc);
            if (detailBean.getTag() != null) {
                tvTag.setText(detailBean.getTag().get(0));
            }

            tvName.setText(detailBean.getName());
            tvScore.setText(detailBean.getScore());
            tvDesc.setText(detailBean.getDesc());
        }

        public void playVideo(Activity activity) {
            // With no network, only a short toast is shown and no screen is opened.
            if (!NetworkUtils.isNetworkConnected()) {
                Toast.makeText(activity, R.string.connection_fail_tips, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Intent intent = null;
                Bundle bundle = new Bundle();
                bundle.putInt("videoId", detailBean.getId());
                bundle.putString("brandLogoUrl", brandLogoUrl);
                // The brand source is the app bar title, which showBrandInfo set to the brand
                // name.
                if (titleView != null) {
                    bundle.putString("brandSource", titleView.getText().toString());
                }
                bundle.putInt("pageFrom", 7);
                bundle.putString("videoName",detailBean.getName());
                //把id传给预览页面
                intent = new Intent(activity, VideoPreviewDetailActivity.class);
                ArrayList<Integer> arrayList = new ArrayList<>();
                for (VideoDetailBean detailBean : (List<VideoDetailBean>) adapter.h()) {
                    arrayList.add(detailBean.getId());
                }
                // Besides the tapped videoId, the preview receives videoIdList, an
                // ArrayList<Integer> built from the beans the adapter returns.
                intent.putExtra("videoIdList", arrayList);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                // The title/id event is posted only after the preview activity has been started.
                EventBus.getDefault().post(new VideoTitleEvents.VideoTitleIdEvent(detailBean.getName(),detailBean.getId()));
            }
        }
    }

    /**
     * Grid adapter whose holders are all BrandTypeVideoViewHolder, which the casts in the click
     * listener and in binding depend on.
     */
    class BrandTypeVideoAdapter extends CommonGridAdapter {

        public BrandTypeVideoAdapter(int layoutResId, List<VideoDetailBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected e_2 a(ViewGroup parent, int viewType) {
            return new BrandTypeVideoViewHolder(a(viewType, parent));
        }

        @Override
        protected void a(e_2 holder, VideoDetailBean item) {
            BrandTypeVideoViewHolder brandTypeHolder = (BrandTypeVideoViewHolder) holder;
            brandTypeHolder.bind(item);
        }
    }
}

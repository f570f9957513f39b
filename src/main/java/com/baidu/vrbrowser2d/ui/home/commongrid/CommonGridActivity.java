/*
 * Base screen that shows video items in a RecyclerView grid. onCreate finds the frame view and
 * installs a grid layout manager, a spacing decoration, an adapter and a click listener, each from
 * an overridable factory method; subclasses supply the adapter and may change the column count. A
 * presenter reaches the screen through setPresenter, which reads topic_id and topic_title from the
 * launching intent and asks the presenter to load that topic. The presenter then hands a data
 * loader back through setDataLoader. The column count drives both the horizontal spacing and the
 * page size, and onDestroy cancels pending delayed checks and releases the frame.
 */
package com.baidu.vrbrowser2d.ui.home.commongrid;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.b.a.a.a.c_2;
import com.baidu.sapi2.base.utils.TextUtil;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity2;
import com.baidu.vrbrowser2d.ui.views.recyclerview.BaseRecyclerViewFrameLayoutMVPView;
import com.baidu.vrbrowser2d.ui.views.recyclerview.RecyclerContract;
import com.baidu.vrbrowser2d.ui.views.recyclerview.RecyclerFrameLayout;
import com.baidu.vrbrowser2d.ui.views.recyclerview.SpaceItemDecoration;

import java.util.List;

public abstract class CommonGridActivity extends BaseActivity2 implements CommonGridContract.View2 {

    /**
     * Assigned in bindPresenter before loadTopic runs, so the presenter is already stored when
     * loading calls back into this screen.
     */
    protected CommonGridContract.Presenter presenter;
    /**
     * Holds the decoration built by the default createItemDecoration, which is the same object
     * stored in itemDecoration.
     */
    private SpaceItemDecoration spacingDecoration;
    /**
     * Keeps the delayed empty-list check so that onDestroy can cancel it.
     */
    private final Handler handler = new Handler();

    /**
     * Delegates to bindPresenter, which uses recyclerFrame, so this must run after onCreate;
     * FilmGridActivity creates its presenter only after super.onCreate.
     */
    @Override
    public void setPresenter(@NonNull CommonGridContract.Presenter presenter) {
        bindPresenter(presenter);
    }

    protected static final String TAG2 = "CommonGridActivity";
    protected BaseRecyclerViewFrameLayoutMVPView recyclerFrame;
    protected RecyclerView recyclerView;
    protected RecyclerView.ItemDecoration itemDecoration;
    protected c_2<VideoDetailBean> adapter;

    @Override
    protected int getContentLayoutId() {
        return R.layout.common_grid_activity;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout from getContentLayoutId must contain this view, and the cast assumes its
        // type.
        recyclerFrame = (BaseRecyclerViewFrameLayoutMVPView) findViewById(R.id.recyclerview_framelayout);
        recyclerView = recyclerFrame.getRecyclerView();

        recyclerFrame.setLayoutManager(createLayoutManager());
        // createItemDecoration also sets the recycler's horizontal padding, so recyclerView must
        // be assigned before this call.
        itemDecoration = createItemDecoration();
        recyclerView.addItemDecoration(itemDecoration);
        configureScrollBar();

        // The result is kept in adapter, which the delayed empty check and subclasses read later.
        adapter = createAdapter();
        recyclerFrame.setAdapter(adapter);
        //设置item的点击事件
        recyclerFrame.setOnClickListener(createItemClickListener());
    }

    /**
     * Two columns by default; overriding this changes the grid, the horizontal spacing and
     * getPageSize together.
     */
    protected int getColumnCount() {
        return 2;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(this, getColumnCount()) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Lays out three extra viewport heights of content, so items below the screen are
                // bound ahead of scrolling; a 600 px view with 20 px top and bottom padding gives
                // (600-40)*3 = 1680 px.
                return (getHeight() - getPaddingTop() - getPaddingBottom()) * 3;
            }
        };
    }

    protected RecyclerView.ItemDecoration createItemDecoration() {
        // Horizontal padding is set on the view itself, while vertical padding is not; it is
        // passed to the decoration as its third and fourth arguments.
        int paddingHor = getResources().getDimensionPixelSize(R.dimen.common_grid_recyclerview_padding_hor);
        int paddingVer = getResources().getDimensionPixelSize(R.dimen.common_grid_recyclerview_padding_ver);
        recyclerView.setPadding(paddingHor, 0, paddingHor, 0);
        int spacingHor = getSpacing();
        int spacingVer = getResources().getDimensionPixelSize(R.dimen.common_grid_recyclerview_spacing_ver);
        spacingDecoration = new SpaceItemDecoration(spacingHor, spacingVer, paddingVer, paddingVer);
        return spacingDecoration;
    }

    protected void configureScrollBar() {
        recyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    protected abstract c_2<VideoDetailBean> createAdapter();

    protected int getSpacing() {
        // Only exactly two columns use the narrow spacing; any other count, such as
        // FilmGridActivity's three, gets the wide one.
        return getResources().getDimensionPixelSize(getColumnCount() == 2 ?
                R.dimen.common_grid_recyclerview_narrow_spacing_hor
                : R.dimen.common_grid_recyclerview_wide_spacing_hor);
    }

    protected void bindDataLoaderListener() {
        recyclerFrame.setOnDataLoaderLister(new BaseRecyclerViewFrameLayoutMVPView.OnDataLoaderListener() {
            @Override
            public void onDataLoaded(String errorMsg, List list) {
            }

            @Override
            public void onLoadMoreLoaded(String errorMsg, List list) {
                // Acts only when a load-more finishes with no error and an empty list, and only if
                // the decoration is a SpaceItemDecoration; a subclass that returns another
                // decoration type skips this step.
                if (errorMsg == null && list != null && list.isEmpty() && itemDecoration instanceof SpaceItemDecoration) {
                    ((SpaceItemDecoration) itemDecoration).enableBottomSpace();
                }
            }
        });
    }

    /**
     * Null by default, so the frame gets no item click listener unless a subclass overrides this.
     */
    protected RecyclerFrameLayout.OnItemClickListener createItemClickListener() {
        return null;
    }

    /**
     * Called only from bindPresenter, when no topic_id is given.
     */
    protected void showLoading() {
        recyclerFrame.setRefreshEnabled(true);
        recyclerFrame.bindScrollListener();
    }

    /**
     * Called from the presenter's loadTopic; the loader is set on the frame before the load
     * listener is bound to it.
     */
    @Override
    public void setDataLoader(RecyclerContract.DataLoader dataLoader) {
        recyclerFrame.setDataLoader(dataLoader);
        bindDataLoaderListener();
    }

    public void bindPresenter(@NonNull CommonGridContract.Presenter presenter) {
        // topic_id selects the mode. When it is blank (null, empty or whitespace), refresh stays
        // enabled through showLoading; otherwise refresh is disabled and topic_title becomes the
        // app bar title.
        String topic_id = getIntent().getStringExtra("topic_id");
        String topic_title = getIntent().getStringExtra("topic_title");
        this.presenter = presenter;
        presenter.loadTopic(topic_id);
        if (TextUtil.isNullOrEmptyWithTrim(topic_id)) {
            showLoading();
        } else {
            recyclerFrame.setRefreshEnabled(false);
            setAppBarTitle(topic_title);
        }
        //延时2秒判断是否有加载到数据，没有则显示刷新动画
        // The Handler uses the looper of the thread that creates it. Any item loaded before the
        // 2000 ms delay ends suppresses the refresh animation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs two seconds after binding unless onDestroy has removed it first.
                if (adapter.getItemCount() == 0) {
                    recyclerFrame.showRefreshing();
                }
            }
        }, 2000);
    }

    /**
     * topic_id 由路由以字符串传入；没有时为 -1
     */
    protected int getTopicIdExtra() {
        String topicId = getIntent().getStringExtra("topic_id");
        // Whitespace is trimmed before parsing, so " 42 " gives 42; a value that is not numeric
        // makes Integer.parseInt throw NumberFormatException.
        return TextUtil.isNullOrEmptyWithTrim(topicId) ? -1 : Integer.parseInt(topicId.trim());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending callback so that none runs against the released frame.
        handler.removeCallbacksAndMessages(null);
        recyclerFrame.release();
    }

    @Override
    public int getPageSize() {
        // Rounds 20 down to a multiple of the column count, so each page fills whole rows: two
        // columns give 20, and three give floor(6.67)*3 = 18.
        return (int) Math.floor(20.0 / getColumnCount()) * getColumnCount();
    }
}

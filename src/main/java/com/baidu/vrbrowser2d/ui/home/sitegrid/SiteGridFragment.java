/*
 * Shows hot sites in three grids, video, picture and news, and opens a chosen site in a web view.
 * onCreateView builds three parallel lists that share an index: a recycler view, its adapter and
 * its backing data. It then creates a SiteGridPresenter, which registers itself through
 * setPresenter, and starts it. Load results come back through showSites, which sorts sites by type
 * into the backing lists and hands each list to its adapter. A click goes through the holder to
 * presenter.openSite, which calls back openWebPage.
 */
package com.baidu.vrbrowser2d.ui.home.sitegrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.b.a.a.a.e_2;
import com.baidu.sw.library.base.BaseFragment;
import com.baidu.sw.library.utils.ConvertUtils;
import com.baidu.vrbrowser.common.bean.LinkBean;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.Preconditions;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.views.CircleImageView;
import com.baidu.vrbrowser2d.ui.views.CustomToast;
import com.baidu.vrbrowser2d.ui.views.recyclerview.SpaceItemDecoration;
import com.baidu.vrbrowser2d.ui.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class SiteGridFragment extends BaseFragment implements SiteGridContract.SiteGridViewContract {

    private RelativeLayout titleBar;
    /**
     * Index 0 is video, 1 is pic and 2 is news, matching the order of recyclerViewIDs. showSites
     * relies on that order.
     */
    private ArrayList<ArrayList<LinkBean>> siteLists;
    private ArrayList<SiteAdapter> siteAdapters;
    private ArrayList<RecyclerView> recyclerViews;
    /**
     * Set through bindPresenter when the presenter's constructor calls setPresenter.
     */
    SiteGridContract.SiteGridPresenterContract presenter;

    @Override
    public void setPresenter(SiteGridContract.SiteGridPresenterContract presenter) {
        bindPresenter(presenter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_site_grid, container, false);
        titleBar = (RelativeLayout) view.findViewById(R.id.title_bar);
        int[] recyclerViewIDs = {R.id.list_video, R.id.list_pic, R.id.list_news};
        recyclerViews = new ArrayList<>(recyclerViewIDs.length);
        siteAdapters = new ArrayList<>(recyclerViewIDs.length);
        siteLists = new ArrayList<>(recyclerViewIDs.length);

        for (int i = 0; i < recyclerViewIDs.length; ++i) {
            final RecyclerView recyclerView = (RecyclerView) view.findViewById(recyclerViewIDs[i]);
            // If a list is missing from the layout, setup stops here. The view is returned with no
            // presenter created, so nothing is loaded.
            if (recyclerView == null) {
                return view;
            }
            // Five columns per row.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView.setLayoutManager(gridLayoutManager);
            SpaceItemDecoration commonSpacesItemDecoration = new SpaceItemDecoration(0, (int) ConvertUtils.dpToPx(24.0F));
            recyclerView.addItemDecoration(commonSpacesItemDecoration);
            // Starts with no data. showSites fills it later.
            SiteAdapter siteAdapter = new SiteAdapter(R.layout.site_grid_item, null);
            recyclerView.setAdapter(siteAdapter);

            ArrayList<LinkBean> data = new ArrayList<>();
            recyclerView.addOnItemTouchListener(new com.b.a.a.a.d.c_2() {
                @Override
                public void a(com.b.a.a.a.c_2 baseQuickAdapter, View view, int i) {
                    // The clicked position is i. The holder is cast to SiteViewHolder because
                    // SiteAdapter creates only that type.
                    SiteViewHolder siteViewHolder = (SiteViewHolder) recyclerView.findViewHolderForLayoutPosition(i);
                    siteViewHolder.onItemClick(SiteGridFragment.this.getActivity());
                }
            });
            recyclerViews.add(recyclerView);
            siteAdapters.add(siteAdapter);
            siteLists.add(data);
        }

        // The constructor calls setPresenter on this fragment, so presenter is normally set by the
        // next line. start then requests the sites and registers the presenter for events.
        new SiteGridPresenter(this);
        if (presenter != null) presenter.start();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the presenter from the event bus.
        if (presenter != null) presenter.stop();
    }

    public void setTitleBarVisible(boolean visible) {
        if (titleBar != null) {
            if (visible) {
                titleBar.setVisibility(View.VISIBLE);
            } else {
                titleBar.setVisibility(View.GONE);
            }
        }
    }

    public void bindPresenter(SiteGridContract.SiteGridPresenterContract presenter) {
        Preconditions.checkNotNull(presenter);
        this.presenter = presenter;
    }

    @Override
    public void showSites(String error, List data) {
        // An error or null data leaves the grids as they are.
        if (error == null && data != null) {
            // Each list is cleared first, so a repeated load replaces the sites rather than adding
            // to them.
            for (int i = 0; i < siteLists.size(); ++i) {
                siteLists.get(i).clear();
            }
            // Null items, items with no site type, and types other than video, pic and news are
            // dropped. For example, types video, news, foo, video give two videos, no pics and one
            // news.
            for (Object l : data) {
                LinkBean siteBean = (LinkBean) l;
                if (siteBean != null) {
                    String siteType = siteBean.getSiteType();
                    if (siteType != null) {
                        if (siteType.equals("video")) {
                            siteLists.get(0).add(siteBean);
                        } else if (siteType.equals("pic")) {
                            siteLists.get(1).add(siteBean);
                        } else if (siteType.equals("news")) {
                            siteLists.get(2).add(siteBean);
                        }
                    }
                }
            }
            // List i goes to adapter i through b_, so each grid gets only its own type.
            for (int i = 0; i < siteAdapters.size(); ++i) {
                siteAdapters.get(i).b_(siteLists.get(i));
            }
        }
    }

    @Override
    public void openWebPage(String url) {
        // The URL is passed as the viewUrl extra, and webpagesource is fixed at 5.
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("viewUrl", url);
        intent.putExtra("webpagesource", 5);
        startActivity(intent);
    }

    /**
     * 提示网络连接失败
     */
    public void showConnectionError() {
        Context context = getContext();
        CustomToast.makeText(context, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
    }

    /**
     * Makes only SiteViewHolder instances and binds each LinkBean through bindSite.
     */
    class SiteAdapter extends com.b.a.a.a.c_2<LinkBean> {

        public SiteAdapter(int layoutResId, List<LinkBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected e_2 a(ViewGroup parent, int layoutResId) {
            return new SiteViewHolder(a(layoutResId, parent));
        }

        @Override
        protected void a(e_2 baseViewHolder, LinkBean siteBean) {
            ((SiteViewHolder) baseViewHolder).bindSite(siteBean);
        }
    }

    class SiteViewHolder extends e_2 {

        private LinkBean siteBean;

        public SiteViewHolder(View view) {
            super(view);
        }

        public void bindSite(LinkBean siteBean) {
            // The bean is kept so a later click can hand it to the presenter.
            this.siteBean = siteBean;

            CircleImageView img = (CircleImageView) d(R.id.iv);
            // The same default icon is passed for both drawable arguments of displayImage.
            RequestManager.getInstance().displayImage(siteBean.getIconUrl(), img,
                    R.drawable.home_site_default_icon, R.drawable.home_site_default_icon);
            a(R.id.tv, siteBean.getName());
        }

        public void onItemClick(Activity activity) {
            // With no connection a toast is shown, and the presenter is not called.
            if (!NetworkUtils.isNetworkConnected()) {
                showConnectionError();
            } else {
                presenter.openSite(siteBean);
            }
        }
    }
}

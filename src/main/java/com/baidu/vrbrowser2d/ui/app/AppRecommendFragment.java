/*
 * Shows a vertically scrolling list of recommended apps and hands all loading and download actions
 * to an AppGridPresenter. Each row has an icon, a name, a size in MB, a download count, a
 * description and a status-dependent control. onViewCreated wires the RecyclerView,
 * pull-to-refresh and a bottom-of-list load-more, then builds an AppPresenterImpl from the
 * activity's LoaderManager and a RemoteAppLoader. onResume calls perform and onStop calls
 * removeTaskListener. The presenter calls back through the view methods to replace the list,
 * update one app's row, toggle the refresh spinner and the network-fail view, show toasts, or ask
 * for mobile-data consent, while row taps post statistics events on EventBus.
 */
package com.baidu.vrbrowser2d.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.report.events.AppItemBtnEvent;
import com.baidu.vrbrowser.report.events.AppPageStatisticEvent;
import com.baidu.vrbrowser.report.events.ReportState;
import com.baidu.vrbrowser.report.events.VideoPageStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.app.loader.RemoteAppLoader;
import com.baidu.vrbrowser2d.ui.views.CircleProgressBar;
import com.baidu.vrbrowser2d.ui.views.CustomToast;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the AppContract.AppGridView for the recommendation list, keeping the adapter, the swipe
 * layout and the fail view as fields so the presenter callbacks can reach them after
 * onViewCreated.
 */
public class AppRecommendFragment extends Fragment implements AppContract.AppGridView {
    /**
     * Passed as the activityFrom extra when openAppDetail starts AppDetailActivity.
     */
    private static final int ADAPTER_TYPE = 1;
    private RecyclerView recyclerView;

    private RecommendAdapter adapter;

    private SwipeToLoadLayout swipeLayout;

    /**
     * Can be set through setPresenter or bindPresenter, but onViewCreated always assigns a fresh
     * AppPresenterImpl, so a presenter injected before the view exists is replaced.
     */
    private AppContract.AppGridPresenter presenter;

    private LinearLayout networkFailView;

    /**
     * Set true when load-more fires and cleared only in showAppList, so loadMore is not called
     * again until the presenter delivers a list.
     */
    private boolean isLoadingMore = false;

    @Override
    public void setPresenter(AppContract.AppGridPresenter presenter) {
        // Delegates to bindPresenter, which is a plain field assignment.
        this.bindPresenter(presenter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object and its fields across configuration changes; the view is
        // still recreated, so onViewCreated runs again and builds a new adapter and a new
        // presenter.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.appstore_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //实例化recyclerView
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        //设置布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        //实例化Adapter
        adapter = new RecommendAdapter();
        // The adapter starts with no list, so getItemCount returns 0 until showAppList supplies
        // data.
        recyclerView.setAdapter(adapter);

        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_container);
        // A pull posts the refresh statistic before asking the presenter to reload; the spinner
        // keeps turning until the presenter calls hideRefreshing.
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                //上报应用下载刷新统计
                EventBus.getDefault().post(new VideoPageStatisticEvent.Refresh(VideoPageStatisticEvent
                        .Refresh.RefreshSource.RefreshSource_AppRecommendPage));
                presenter.onRefresh();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Direction 1 means downward, so this fires once scrolling stops at the very
                // bottom of the list. That is this fragment's load-more trigger, and it calls
                // presenter.loadMore.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    // Scrolling can settle at the bottom several times before a page arrives, and
                    // this flag keeps those repeats from issuing extra loadMore calls.
                    if (!isLoadingMore) {
                        isLoadingMore = true;
                        presenter.loadMore();
                    }
                }
            }

            // Only forwards to super; all load-more logic lives in onScrollStateChanged.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        networkFailView = (LinearLayout) view.findViewById(R.id.recycler_network_fail);
        // The loader manager belongs to the activity, so loaders started by the presenter are
        // scoped to the activity rather than to this fragment.
        LoaderManager loaderManager = getActivity().getSupportLoaderManager();
        RemoteAppLoader remoteLoader = new RemoteAppLoader(getContext());
        // Created after the views above are bound, so any callback the presenter makes during
        // construction already finds the adapter, the swipe layout and networkFailView in place.
        presenter = new AppPresenterImpl(this, loaderManager, remoteLoader);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebinds every visible row from the adapter's list, so status changes recorded in that
        // list while the fragment was stopped show up again.
        this.redrawRows();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after the presenter is created in
        // onViewCreated.
        presenter.perform();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaches the presenter's task listener while stopped; perform runs again on the next
        // onResume.
        presenter.removeTaskListener();
    }

    public void redrawRows() {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Starts AppDetailActivity with the extras appId, activityFrom (ADAPTER_TYPE) and AppMode (the
     * ordinal of AppMode_Recommend), but only when a network is connected; otherwise it only shows
     * the connection_fail_tips toast.
     */
    public void openAppDetail(int id) {
        Bundle bundle = null;
        //检查网络是否连接
        if (NetworkUtils.isNetworkConnected()) {
            bundle = new Bundle();
            bundle.putInt("appId", id);
            bundle.putInt("activityFrom", ADAPTER_TYPE);
            bundle.putInt("AppMode", AppPageStatisticEvent.AppMode.AppMode_Recommend.ordinal());
            Intent intent = new Intent(getActivity(), AppDetailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            CustomToast.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Plain setter shared by setPresenter; it does not touch views, so it is valid before the view
     * exists.
     */
    public void bindPresenter(AppContract.AppGridPresenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void showRefreshing() {
        // The null check lets the presenter call this before onViewCreated has found the swipe
        // layout.
        if (null != swipeLayout) {
            swipeLayout.setRefreshing(true);
        }
    }

    @Override
    public void hideRefreshing() {
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void showNetworkError(boolean show) {
        // The two states are exclusive: either the fail view or the swipe layout with its list is
        // visible, never both.
        if (show) {
            networkFailView.setVisibility(View.VISIBLE);
            if (swipeLayout != null) {
                swipeLayout.setVisibility(View.GONE);
            }
        } else {
            networkFailView.setVisibility(View.GONE);
            if (swipeLayout != null) {
                swipeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showAppList(List<AppDetailBean> data) {
        // Clearing the flag here lets the next stop at the bottom of the list trigger loadMore
        // again.
        isLoadingMore = false;
        if (adapter != null) {
            // setData swaps in the given list reference instead of appending to it, so the
            // presenter must pass the complete list, old and new items together.
            adapter.setData(data);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void updateApp(AppDetailBean data) {
        // Delegates to refreshItem, which changes both the stored list and any matching visible
        // row.
        refreshItem(data);
    }

    @Override
    public void clearAppList() {
        // A null list makes getItemCount return 0, so the list empties without a new collection
        // being allocated.
        adapter.setData(null);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showToast(int resId) {
        CustomToast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showMobileDataConfirm(final int appId) {
        // Builds the dialog from the dialog_common layout instead of using the builder's title and
        // buttons, so the click handlers are attached to views inside that layout.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.dialog_common, null);
        TextView textView = (TextView) layout.findViewById(R.id.title2);
        textView.setText(R.string.without_wifi_download);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        // update_ok closes the dialog and then passes appId on to presenter.startDownload.
        layout.findViewById(R.id.update_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                presenter.startDownload(appId);
            }
        });
        // update_cancel only closes the dialog.
        layout.findViewById(R.id.update_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so back presses and outside touches are ignored and only the two buttons
        // close the dialog.
        dialog.setCancelable(false);
        dialog.show();
        // Called after show() and sets the width to 87% of the display width, truncated to int;
        // for example, a 1080 px wide display gives (int) 939.6 = 939 px, while the height wraps
        // its content.
        dialog.getWindow().setLayout((int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.87), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    //原始数据刷新单个item
    private void refreshItem(AppDetailBean bean) {
        if (this.adapter != null && bean != null) {
            List<AppDetailBean> actionData = adapter.getData();
            if (actionData != null) {
                for (int i = 0; i < actionData.size(); i++) {
                    AppDetailBean beanT = actionData.get(i);
                    if (bean != null && beanT.getId() == bean.getId()) {
                        //更新app数据
                        actionData.set(i, bean);
                        //更新视图
                        RecommendAdapter.RecommendViewHolder view = (RecommendAdapter.RecommendViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                        // No holder means the row is not laid out, so the method returns and stops
                        // scanning.
                        if (view == null) return;
                        View itemView = view.itemView;
                        if (itemView != null) {
                            // bindItem stores the app id as the tag, and comparing it here
                            // confirms that the holder found at position i is still showing this
                            // app before its widgets are changed.
                            Integer tag = (Integer) itemView.getTag();
                            if (tag.intValue() == bean.getId()) {
                                updateItemView(view, bean);
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                }
            }
        }
    }


    /**
     * Maps the app status to exactly one visible control among the progress bar and the download,
     * waiting and open buttons; a status outside the listed cases leaves the row untouched.
     */
    private void updateItemView(@NonNull RecommendAdapter.RecommendViewHolder view, @NonNull AppDetailBean bean) {
        if (bean == null || view == null) return;
        View itemView = view.itemView;
        if (itemView != null) {
            switch (bean.getAppStatus()) {
                // Default, error and (below) pause all fall back to showing the download button.
                case kSDefault:
                case kSError: {
                    view.progressBar.setVisibility(View.INVISIBLE);
                    view.openButton.setVisibility(View.INVISIBLE);
                    view.waitingButton.setVisibility(View.INVISIBLE);
                    view.downloadButton.setVisibility(View.VISIBLE);
                    break;
                }
                case kSInstalled: {
                    view.progressBar.setVisibility(View.INVISIBLE);
                    view.waitingButton.setVisibility(View.INVISIBLE);
                    view.downloadButton.setVisibility(View.INVISIBLE);
                    view.openButton.setVisibility(View.VISIBLE);
                    // Installed and download-complete share the open button and differ only in its
                    // label: run_apk here and install_apk below.
                    view.openButton.setText(R.string.run_apk);
                    break;
                }
                case kSWaiting: {
                    view.progressBar.setVisibility(View.INVISIBLE);
                    view.openButton.setVisibility(View.INVISIBLE);
                    view.downloadButton.setVisibility(View.INVISIBLE);
                    view.waitingButton.setVisibility(View.VISIBLE);
                    break;
                }
                case kSPause: {
                    view.progressBar.setVisibility(View.INVISIBLE);
                    view.openButton.setVisibility(View.INVISIBLE);
                    view.waitingButton.setVisibility(View.INVISIBLE);
                    view.downloadButton.setVisibility(View.VISIBLE);
                    break;
                }
                case kSDownloadComplete: {
                    view.progressBar.setVisibility(View.INVISIBLE);
                    view.waitingButton.setVisibility(View.INVISIBLE);
                    view.downloadButton.setVisibility(View.INVISIBLE);
                    view.openButton.setVisibility(View.VISIBLE);
                    view.openButton.setText(R.string.install_apk);
                    break;
                }
                case kSDownloading: {
                    int downloadPercent = 0;
                    if (bean.getFileSize() > 0 && bean.getDownloadedSize() > 0) {
                        // The 1.0f factor makes the division floating point; for example,
                        // 5,242,880 downloaded of 10,485,760 gives 0.5 × 100 = 50, and the cap
                        // holds the value at 100 if the downloaded size exceeds the file size.
                        downloadPercent = (int) (1.0f * bean.getDownloadedSize() / bean.getFileSize() * 100);
                        if (downloadPercent > 100) downloadPercent = 100;
                    }
                    view.openButton.setVisibility(View.INVISIBLE);
                    view.downloadButton.setVisibility(View.INVISIBLE);
                    view.waitingButton.setVisibility(View.INVISIBLE);
                    view.progressBar.setVisibility(View.VISIBLE);
                    view.progressBar.setProgress(downloadPercent);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Uses a single view type; as an inner class it reads appList and calls the fragment's
     * presenter, openAppDetail and updateItemView directly.
     */
    private class RecommendAdapter extends RecyclerView.Adapter {
        private List<AppDetailBean> appList;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createItemHolder is the only place holders are made, and it
            // always returns a RecommendViewHolder.
            bindItem((RecommendViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public void setData(List<AppDetailBean> data) {
            this.appList = data;
        }

        public List<AppDetailBean> getData() {
            return this.appList;
        }

        public RecommendViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.appstore_recommend_list_item, parent, false);
            return new RecommendViewHolder(view);
        }

        public void bindItem(final RecommendViewHolder holder, int position) {
            if (appList != null) {
                final AppDetailBean bean = appList.get(position);
                if (bean != null) {
                    RequestManager.getInstance().displayNetworkImage(bean.getIcon(), holder.thumbnail,
                            R.drawable.app_default_icon, R.drawable.app_default_icon);
                    holder.nameView.setText(bean.getName());
                    // Divides the file size by 1024 twice before appending the MB suffix.
                    holder.fileSizeView.setText(String.format("%sMB", bean.getFileSize() / 1024 / 1024));
                    holder.downloadCountView.setText(String.format("%s人下载", bean.getDownloadCount()));
                    holder.descView.setText(bean.getDesc());
                    // The tag holds the app id that refreshItem checks before changing a visible
                    // row.
                    holder.itemView.setTag(bean.getId());
                    // Uses the same status-to-control mapping as refreshItem, so freshly bound and
                    // live-updated rows look the same.
                    updateItemView(holder, bean);
                }
            }
        }

        @Override
        public int getItemCount() {
            return appList != null ? appList.size() : 0;
        }

        /**
         * A tap on the row opens the detail page; a tap on clickArea is taken by its own listener,
         * goes to the presenter as a button action, and does not reach the row's listener.
         */
        class RecommendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public NetworkImageView thumbnail;
            public TextView nameView;
            public TextView fileSizeView;
            public TextView downloadCountView;
            public TextView descView;
            public FrameLayout clickArea;
            public CircleProgressBar progressBar;
            public Button downloadButton;
            public Button waitingButton;
            public Button openButton;

            public RecommendViewHolder(View view) {
                super(view);
                thumbnail = (NetworkImageView) view.findViewById(R.id.app_thumbnail);
                nameView = (TextView) view.findViewById(R.id.app_name);
                fileSizeView = (TextView) view.findViewById(R.id.app_file_size);
                downloadCountView = (TextView) view.findViewById(R.id.app_download_counts);
                descView = (TextView) view.findViewById(R.id.app_desc);
                clickArea = (FrameLayout) view.findViewById(R.id.click);
                progressBar = (CircleProgressBar) view.findViewById(R.id.progress_bar);
                downloadButton = (Button) view.findViewById(R.id.download_btn);
                waitingButton = (Button) view.findViewById(R.id.waiting_btn);
                openButton = (Button) view.findViewById(R.id.open_btn);
                view.setOnClickListener(this);
                clickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition returns NO_POSITION (-1) while the adapter is
                        // updating, and the range check skips that case as well as positions past
                        // the end of the list.
                        int position = getAdapterPosition();
                        if (appList != null && position >= 0 && position < appList.size()) {
                            AppDetailBean bean = appList.get(position);
                            if (bean != null) {
                                // Sends the id to presenter.onItemButtonClick, then reports the
                                // status ordinal, name and id.
                                presenter.onItemButtonClick(bean.getId());
                                ReportState state = new ReportState();
                                state.setStatus(bean.getAppStatus().ordinal());
                                state.setName(bean.getName());
                                state.setId(bean.getId());
                                //上报应用模块按钮点击事件
                                EventBus.getDefault().post(new AppItemBtnEvent(AppItemBtnEvent
                                        .AppItemClickSource.AppItemClickSource_AppPage, state, AppPageStatisticEvent
                                        .AppMode.AppMode_Recommend));
                            }

                        }
                    }
                });

            }

            @Override
            public void onClick(View view) {
                // Same position check as the clickArea listener, because the row can be tapped
                // while the list is being replaced.
                int position = getAdapterPosition();
                if (appList != null && position >= 0 && position < appList.size()) {
                    AppDetailBean bean = appList.get(position);
                    if (bean != null) {
                        // The download statistic below is posted even when openAppDetail only
                        // shows the offline toast.
                        openAppDetail(bean.getId());
                        //上报应用下载点击事件
                        EventBus.getDefault().post(new AppPageStatisticEvent.AppDownloadEvent(bean.getName(), bean
                                .getId(), AppPageStatisticEvent.AppMode.AppMode_Recommend));

                    }
                }
            }
        }
    }


}

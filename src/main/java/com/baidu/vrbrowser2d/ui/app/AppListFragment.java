/*
 * Shows the downloaded-apps list as a RecyclerView and keeps each row's progress text, progress
 * bar and action buttons in step with its app's download state. onViewCreated builds the views and
 * adapter, then builds an AppListPresenterImpl with the activity's LoaderManager and an
 * AppListLoader and calls perform() on it. The list is replaced in full through showApps or
 * showEmpty. Single rows are updated in place through updateAppItem, which calls
 * updateItemProgress. A tap on a row's action area checks network, storage and metered-network
 * rules, posts an AppItemBtnEvent and hands the app id to the presenter. A tap anywhere else on
 * the row opens AppDetailActivity.
 */
package com.baidu.vrbrowser2d.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.report.events.AppItemBtnEvent;
import com.baidu.vrbrowser.report.events.AppPageStatisticEvent;
import com.baidu.vrbrowser.report.events.ReportState;
import com.baidu.vrbrowser.utils.AppPaths;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.app.loader.AppListLoader;
import com.baidu.vrbrowser2d.ui.views.CustomToast;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AppListFragment extends Fragment implements AppContract.AppListView {
    /**
     * Keys for the Intent extras that onAppClick passes to AppDetailActivity.
     */
    private static final String BUNDLE_APPID = "appId";
    private static final String BUNDLE_ACTIVITY_FROM = "activityFrom";
    private static final String BUNDLE_APP_MODE = "AppMode";

    /**
     * The three views below are looked up in onViewCreated and stay null until then;
     * setListVisible switches between noAppLayout and refreshLayout.
     */
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout noAppLayout;

    /**
     * Holds the current list. updateItemProgress reads it to find a row, so it must be set in
     * onViewCreated before any update arrives.
     */
    private AppAdapter adapter;
    /**
     * Can be set from outside through setPresenter, but onViewCreated always replaces it with a
     * new AppListPresenterImpl.
     */
    private AppContract.AppListPresenter presenter;

    /**
     * Stores the presenter only. onViewCreated assigns a new one later, so a presenter set before
     * the view exists is not kept.
     */
    @Override
    public void setPresenter(AppContract.AppListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes. Its fields, including the
        // presenter, survive, while the views are rebuilt by onCreateView and onViewCreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflates without attaching to the container, because the fragment manager adds the
            // returned view itself.
            return inflater.inflate(R.layout.appstore_recyclerview_no_refresh, container, false);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view lookups must run before setListVisible, showApps or updateItemProgress touch
        // these fields.
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        noAppLayout = (LinearLayout) view.findViewById(R.id.text_no_apk_install);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.demo_swiperefreshlayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Pull-to-refresh is turned off. The SwipeRefreshLayout stays only as the container whose
        // visibility setListVisible switches.
        refreshLayout.setEnabled(false);

        // The adapter starts with no data, so getItemCount returns 0 until showApps supplies a
        // list.
        adapter = new AppAdapter();
        recyclerView.setAdapter(adapter);

        // The network-failure panel is hidden and the list container is shown, so the first frame
        // shows neither the error panel nor the empty-state panel.
        LinearLayout mLLNetworkConnectionFail = (LinearLayout) view.findViewById(R.id.recycler_network_fail);
        mLLNetworkConnectionFail.setVisibility(View.GONE);
        mLLNetworkConnectionFail.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);

        // The loader is built with this fragment's context, and the presenter is given the
        // activity's LoaderManager. The loader is therefore managed at activity scope, not
        // fragment scope.
        AppListLoader loader = new AppListLoader(getContext());
        LoaderManager loaderManager = getActivity().getSupportLoaderManager();
        // Passes this fragment as the view, which the presenter can call back through the
        // AppContract.AppListView methods below.
        this.presenter = new AppListPresenterImpl(this, loaderManager, loader);
        // Starts the presenter once the adapter and views exist, so any callback to showApps or
        // updateAppItem finds them ready.
        presenter.perform();
    }
    /**
     * Required by AppContract.AppListView; this view shows no separate loading state.
     */
    @Override
    public void hideLoading() {
        //empty
    }
    @Override
    public void showApps(List<AppDetailBean> appDetailBeans) {
        // A null or empty list counts as nothing to show. For example, an empty list gives false,
        // which hides the RecyclerView container and shows the no-app layout.
        boolean isShowListView = appDetailBeans != null && !appDetailBeans.isEmpty();
        // The adapter keeps the list reference it is given, so later changes the caller makes to
        // that list show up on the next bind.
        adapter.setData(appDetailBeans);
        setListVisible(isShowListView);
        // Redraws every row after the data is swapped. This is needed because the whole list
        // reference changed and no per-item change events are sent.
        adapter.notifyDataSetChanged();
    }

    /**
     * Updates one visible row from a bean. A null bean is ignored, and the bean's own status and
     * sizes are passed on to updateItemProgress.
     */
    @Override
    public void updateAppItem(AppDetailBean data) {
        if (data != null) {
            updateItemProgress(data.getId(), data.getAppStatus(), data.getFileSize(), data.getDownloadedSize());
        }
    }
    /**
     * Reuses showApps with null, so the adapter is cleared (getItemCount returns 0) and the empty
     * layout is shown.
     */
    @Override
    public void showEmpty() {
        showApps(null);
    }
    /**
     * Required by AppContract.AppListView and left without a body; loading is started in
     * onViewCreated through the presenter instead.
     */
    @Override
    public void perform() {

    }
    /**
     * With true, shows the list container and hides the no-app layout. With false, does the
     * opposite, and each view is checked for null first.
     */
    private void setListVisible(boolean isRecyclerViewVisible) {
        if (isRecyclerViewVisible) {
            noAppLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        } else {
            if (noAppLayout != null) {
                noAppLayout.setVisibility(View.VISIBLE);
            }
            if (refreshLayout != null) {
                refreshLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adapter over the fragment's current AppDetailBean list. Its data field is also read by the
     * view holders' click handlers and by updateItemProgress.
     */
    private class AppAdapter extends RecyclerView.Adapter {
        /**
         * May be null. getItemCount, bindItem and every lookup by position check for null first.
         */
        private List<AppDetailBean> data;

        /**
         * Replaces the list reference without notifying. showApps calls notifyDataSetChanged right
         * after this.
         */
        public void setData(List<AppDetailBean> data) {
            this.data = data;
        }

        public List<AppDetailBean> getData() {
            return this.data;
        }

        /**
         * Returns 0 for a null list, so the RecyclerView shows no rows while there is no data.
         */
        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        /**
         * Every row uses the same item layout, so viewType is not used.
         */
        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.appstore_download_list_item, parent, false);
            AppViewHolder appViewHolder = new AppViewHolder (view);
            return appViewHolder;
        }

        /**
         * The cast holds because onCreateViewHolder only ever creates AppViewHolder instances.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItem((AppViewHolder)viewHolder, position);
        }

        /**
         * Fills icon, name, tag and status for one row. A null list or a null bean at that
         * position leaves the row as it was.
         */
        public void bindItem(AppViewHolder viewHolder, int position) {
            if (data != null) {
                AppDetailBean bean = data.get(position);
                if (bean != null) {
                    // Loads the icon from the network into the thumbnail, with the default app
                    // icon passed for both drawable arguments.
                    RequestManager.getInstance().displayNetworkImage(bean.getIcon(), viewHolder.thumbnail, R.drawable.app_default_icon, R.drawable.app_default_icon);
                    viewHolder.name.setText(bean.getName());
                    // The app id stored as the row's tag lets updateItemProgress check that a
                    // recycled holder still shows the app it is about to update.
                    viewHolder.itemView.setTag(bean.getId());

                    // Passes the status as an ordinal. bindStatus switches on the numbers 0 to 6,
                    // not on the enum constants.
                    viewHolder.bindStatus(bean.getAppStatus().ordinal());
                }
            }
        }

        /**
         * One list row. It has two click targets: the action area, which runs the download,
         * install or open checks, and the whole item, which opens the detail page.
         */
        class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public NetworkImageView thumbnail;
            public TextView name;
            private final TextView totalSizeText;
            private final TextView processSizeText;
            private final FrameLayout clickArea;
            public Button downloadButton;
            public Button waitingButton;
            public Button pauseButton;
            private final Button openButton;
            private final ProgressBar progressBar;

            /**
             * All child views are looked up once here. updateItemProgress later reaches them
             * directly through the holder's fields.
             */
            public AppViewHolder(View view) {
                super(view);

                thumbnail = (NetworkImageView) view.findViewById(R.id.app_thumbnail);
                name = (TextView) view.findViewById(R.id.app_name);
                totalSizeText = (TextView) view.findViewById(R.id.total_size);
                processSizeText = (TextView) view.findViewById(R.id.process_size);
                clickArea = (FrameLayout) view.findViewById(R.id.click);
                downloadButton = (Button) view.findViewById(R.id.download_btn);
                waitingButton = (Button) view.findViewById(R.id.waiting_btn);
                pauseButton = (Button) view.findViewById(R.id.pause_btn);
                openButton = (Button) view.findViewById(R.id.open_btn);
                progressBar = (ProgressBar) view.findViewById(R.id.progess_bar);

                // Clicks on the row outside clickArea go to this holder's onClick, which opens the
                // detail page.
                view.setOnClickListener(this);
                // A tap on the action area passes three checks in order: network, storage, then
                // metered network. Only then does it post the click event and call the presenter.
                // Each failed check shows a toast and stops.
                clickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position at click time rather than at bind time, so a row that
                        // has moved still maps to the right bean. NO_POSITION (-1) and stale
                        // indexes are rejected below.
                        int position = getAdapterPosition();
                        if (data != null && position >= 0 && position < data.size()) {
                            final AppDetailBean bean = data.get(position);
                            if (bean != null) {
                                AppDetailBean.AppStatus status = bean.getAppStatus();

                                // With no connection, only kSDownloadComplete and kSInstalled go
                                // on, because those need no network. Every other status shows the
                                // connection-failure toast and returns.
                                if (!NetworkUtils.isNetworkConnected())
                                {
                                    switch (status) {
                                        case kSDownloadComplete:
                                        case kSInstalled:
                                            break;
                                        default:
                                            CustomToast.makeText(getActivity(), R.string.connection_fail_tips,
                                                    0).show();
                                            return;
                                    }
                                }
                                // 只有需要继续下载的状态才检测存储空间
                                long fileSize = bean.getFileSize();
                                // Compares the full file size, not the remaining bytes, with free
                                // internal storage. For example, a 200 MB file with 150 MB free
                                // fails even if 100 MB is already downloaded.
                                if (fileSize > StorageHelper.getAvailableInternalMemorySize())
                                {
                                    // Only kSPause, kSError and kSDefault are blocked by the
                                    // storage check. Other statuses go on with the click.
                                    switch (status)
                                    {
                                        case kSPause:
                                        case kSError:
                                        case kSDefault:
                                            CustomToast.makeText(getActivity(), R.string.internal_storage_full,
                                                    0).show();
                                            return;
                                        default:
                                            break;
                                    }
                                }

                                // The preference defaults to true, so the metered-network rule
                                // applies until the user turns it off.
                                boolean isChecked = PreferenceHelper.getInstance().getBooleanOrDefault(AppPaths.PreferenceKeys.CACHE_ONLY_WHEN_WIFI,true);
                                // The report carries the status ordinal, name and id as they were
                                // at click time.
                                final ReportState state = new ReportState();
                                state.setStatus(bean.getAppStatus().ordinal());
                                state.setName(bean.getName());
                                state.setId(bean.getId());
                                //如果是流量网络
                                if (isChecked && !NetworkUtils.isWifi())
                                {
                                    // On a metered network with the preference on, paused and
                                    // errored items only get a warning toast. They do not post the
                                    // event or call the presenter, so the download is not resumed.
                                    switch (status) {
                                        // kSPause falls through to kSError, so both show the same
                                        // toast.
                                        case kSPause:

                                        case kSError:
                                            CustomToast.makeText(getActivity(), R.string.network_download_tips,
                                                    0).show();
                                            break;
                                        // Every other status posts the click event and hands the
                                        // id to the presenter, just as on Wi-Fi.
                                        default:
                                            EventBus.getDefault().post(
                                                    new AppItemBtnEvent(
                                                            AppItemBtnEvent.AppItemClickSource.AppItemClickSource_AppPage
                                                            , state
                                                            , AppPageStatisticEvent.AppMode.AppMode_Downloaded));
                                            presenter.onAppClick(bean.getId());
                                            break;
                                    }
                                }
                                else {
                                    // The event always reports AppMode_Downloaded as its mode,
                                    // whatever the item's status.
                                    EventBus.getDefault().post(
                                            new AppItemBtnEvent(
                                                    AppItemBtnEvent.AppItemClickSource.AppItemClickSource_AppPage
                                                    , state
                                                    , AppPageStatisticEvent.AppMode.AppMode_Downloaded));
                                    presenter.onAppClick(bean.getId());
                                }
                            }
                        }
                    }
                });
            }

            /**
             * Handles a tap on the row itself. It opens the detail page through the fragment's
             * onAppClick and posts an AppDownloadEvent.
             */
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                if (data != null && position >= 0 && position < data.size()) {
                    final AppDetailBean bean = data.get(position);
                    if (bean != null) {
                        // If offline, onAppClick shows a toast instead of opening the page. The
                        // statistic event on the next line is still posted in that case.
                        onAppClick(bean.getId());
                        EventBus.getDefault().post(new AppPageStatisticEvent.AppDownloadEvent(bean.getName(), bean.getId(), AppPageStatisticEvent.AppMode.AppMode_Downloaded));
                    }
                }
            }

            // status is the ordinal of the item's AppDetailBean.AppStatus
            public void bindStatus(int status) {
                long downloadedSize;
                long fileSize;
                int percent;

                // Looks the bean up again through getAdapterPosition, not through the position
                // bindItem received. If the holder has no adapter position (-1) or the index is
                // out of range, the row is left unchanged.
                int position = getAdapterPosition();
                if (data != null && position >= 0 && position < data.size()) {
                    final AppDetailBean bean = data.get(position);
                    if (bean != null) {
                        // The cases are enum ordinals. Any number outside 0 to 6 matches no case
                        // and leaves the row as it was.
                        switch (status) {
                            case 0:
                            case 1:
                            case 4:
                                // The row gets the progress layout. It shows the pause button for
                                // status 1 when a download task is registered for this URL, and
                                // the download button otherwise.
                                boolean noTask = status != 1 || RequestManager.getInstance().getDownloadTask(bean.getDownloadUrl()) == null;
                                // The sizes come from the stored bean, unlike updateItemProgress,
                                // which gets them as arguments.
                                downloadedSize = bean.getDownloadedSize();
                                fileSize = bean.getFileSize();

                                // The percentage is only computed when both sizes are positive,
                                // which avoids dividing by zero. For example, 30 MB of 120 MB
                                // gives 1.0f * 30/120 * 100 = 25, and a downloaded size larger
                                // than the file size is clamped to 100.
                                if (fileSize > 0 && downloadedSize > 0) {
                                    percent = (int)((1.0f * downloadedSize / fileSize) * 100);
                                    if (percent > 100)
                                        percent = 100;
                                }
                                else {
                                    percent = 0;
                                }

                                // This is the progress layout: the bar, the "downloaded/total"
                                // text in grey at size 12, and either the download or the pause
                                // button.
                                progressBar.setVisibility(View.VISIBLE);
                                progressBar.setProgress(percent);
                                totalSizeText.setVisibility(View.VISIBLE);
                                // Integer division turns bytes into whole megabytes and drops any
                                // fraction. For example, 5,767,168 bytes is 5632 KB, which shows
                                // as "/5MB".
                                totalSizeText.setText(String.format("/%sMB", fileSize / 1024 / 1024));
                                processSizeText.setVisibility(View.VISIBLE);
                                processSizeText.setText(String.format("%sMB", downloadedSize / 1024 / 1024));
                                // The color and size are set again on every bind because holders
                                // are recycled from rows that may have shown the green complete
                                // text or the red error text.
                                processSizeText.setTextColor(getResources().getColor(R.color.color_878B93_text_p1));
                                processSizeText.setTextSize(12);

                                // noTask picks exactly one of the download and pause buttons; the
                                // waiting and open buttons are always hidden here.
                                downloadButton.setVisibility(noTask ? View.VISIBLE : View.GONE);
                                waitingButton.setVisibility(View.GONE);
                                pauseButton.setVisibility(noTask ? View.GONE : View.VISIBLE);
                                openButton.setVisibility(View.GONE);
                                break;
                            // The "complete" layout: no progress bar, the total size, the
                            // download-complete text in the main style color, and the open button
                            // with the install label.
                            case 2:
                                progressBar.setVisibility(View.GONE);
                                totalSizeText.setVisibility(View.VISIBLE);
                                totalSizeText.setText(String.format("/%sMB", bean.getFileSize() / 1024 / 1024));
                                processSizeText.setVisibility(View.VISIBLE);
                                processSizeText.setText(R.string.download_complete);
                                processSizeText.setTextColor(getResources().getColor(R.color.color_Main_Style_716AFF));
                                processSizeText.setTextSize(12);

                                downloadButton.setVisibility(View.GONE);
                                waitingButton.setVisibility(View.GONE);
                                pauseButton.setVisibility(View.GONE);
                                openButton.setVisibility(View.VISIBLE);
                                openButton.setText(R.string.install_apk);
                                break;
                            // Same layout as the case above, except that the open button gets the
                            // run label instead of the install label.
                            case 3:
                                progressBar.setVisibility(View.GONE);
                                totalSizeText.setVisibility(View.VISIBLE);
                                totalSizeText.setText(String.format("/%sMB", bean.getFileSize() / 1024 / 1024));
                                processSizeText.setVisibility(View.VISIBLE);
                                processSizeText.setText(R.string.download_complete);
                                processSizeText.setTextColor(getResources().getColor(R.color.color_Main_Style_716AFF));
                                processSizeText.setTextSize(12);

                                downloadButton.setVisibility(View.GONE);
                                waitingButton.setVisibility(View.GONE);
                                pauseButton.setVisibility(View.GONE);
                                openButton.setVisibility(View.VISIBLE);
                                openButton.setText(R.string.run_apk);
                                break;
                            // If a download task is registered for this URL, the row shows sizes
                            // and the waiting button without a progress bar. Otherwise it falls
                            // back to the progress layout with the download button.
                            case 5:
                                downloadedSize = bean.getDownloadedSize();
                                fileSize = bean.getFileSize();
                                // The layout depends on whether RequestManager currently holds a
                                // task for the URL, not on the stored status alone.
                                if (RequestManager.getInstance().getDownloadTask(bean.getDownloadUrl()) != null) {
                                    progressBar.setVisibility(View.GONE);
                                    totalSizeText.setVisibility(View.VISIBLE);
                                    totalSizeText.setText(String.format("/%sMB", bean.getFileSize() / 1024 / 1024));
                                    processSizeText.setVisibility(View.VISIBLE);
                                    processSizeText.setText(String.format("%sMB", downloadedSize / 1024 / 1024));
                                    processSizeText.setTextColor(getResources().getColor(R.color.color_878B93_text_p1));
                                    processSizeText.setTextSize(12);

                                    downloadButton.setVisibility(View.GONE);
                                    waitingButton.setVisibility(View.VISIBLE);
                                    pauseButton.setVisibility(View.GONE);
                                    openButton.setVisibility(View.GONE);
                                }
                                else {
                                    // The same clamped percentage as above. Zero or negative sizes
                                    // give 0.
                                    if (fileSize > 0 && downloadedSize > 0) {
                                        percent = (int)((1.0f * downloadedSize / fileSize) * 100);
                                        if (percent > 100)
                                            percent = 100;
                                    }
                                    else {
                                        percent = 0;
                                    }
                                    progressBar.setVisibility(View.VISIBLE);
                                    progressBar.setProgress(percent);
                                    totalSizeText.setVisibility(View.VISIBLE);
                                    totalSizeText.setText(String.format("/%sMB", fileSize / 1024 / 1024));
                                    processSizeText.setVisibility(View.VISIBLE);
                                    processSizeText.setText(String.format("%sMB", downloadedSize / 1024 / 1024));
                                    processSizeText.setTextColor(getResources().getColor(R.color.color_878B93_text_p1));
                                    processSizeText.setTextSize(12);

                                    downloadButton.setVisibility(View.VISIBLE);
                                    waitingButton.setVisibility(View.GONE);
                                    pauseButton.setVisibility(View.GONE);
                                    openButton.setVisibility(View.GONE);
                                }
                                break;
                            // The error layout: the bar keeps the last computed percentage, the
                            // total size is hidden, and the error text is shown in the warning
                            // color at the smaller size 10, with the download button shown.
                            case 6:
                                downloadedSize = bean.getDownloadedSize();
                                fileSize = bean.getFileSize();

                                if (fileSize > 0 && downloadedSize > 0) {
                                    percent = (int)((1.0f * downloadedSize / fileSize) * 100);
                                    if (percent > 100)
                                        percent = 100;
                                }
                                else {
                                    percent = 0;
                                }

                                progressBar.setVisibility(View.VISIBLE);
                                progressBar.setProgress(percent);
                                // The total size is hidden here, so the error text stands alone in
                                // the size area.
                                totalSizeText.setVisibility(View.GONE);
                                processSizeText.setVisibility(View.VISIBLE);
                                processSizeText.setText(R.string.cached_video_error);
                                processSizeText.setTextColor(getResources().getColor(R.color.color_FF4141_warn));
                                processSizeText.setTextSize(10);

                                downloadButton.setVisibility(View.VISIBLE);
                                waitingButton.setVisibility(View.GONE);
                                pauseButton.setVisibility(View.GONE);
                                openButton.setVisibility(View.GONE);
                                break;
                        }
                    }
                }
            }
        }
    }

    //show app detail activity
    public void onAppClick(int appId) {
        // The connection is checked again here, because the row-click path reaches this method
        // without its own check.
        if (NetworkUtils.isNetworkConnected())
        {
            Bundle bundle = new Bundle();
            bundle.putInt(BUNDLE_APPID, appId);
            // The activity-source value and the AppMode_Downloaded ordinal travel as plain ints
            // under the keys declared at the top of the class.
            bundle.putInt(BUNDLE_ACTIVITY_FROM, 2);
            bundle.putInt(BUNDLE_APP_MODE, AppPageStatisticEvent.AppMode.AppMode_Downloaded.ordinal());
            // Starts the detail page from the fragment, so the result routing stays with this
            // fragment's host activity.
            Intent intent = new Intent(getActivity(), AppDetailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        else {
            // When offline, the detail page is not started and the connection-failure toast is
            // shown instead.
            CustomToast.makeText(getActivity(), R.string.connection_fail_tips,
                    0).show();
        }
    }

    /**
     * Redraws a single visible row in place from the given status and sizes, without calling
     * notify on the adapter. Rows that are off screen are left to bindStatus, which runs when they
     * are next bound.
     */
    public void updateItemProgress(int appId, AppDetailBean.AppStatus status, long fileSize, long downloadSize){
        // Before onViewCreated runs, the adapter is null and the call does nothing.
        if (adapter != null) {
            List<AppDetailBean> data = adapter.getData();
            if (data != null) {
                // A linear scan by app id. The first matching bean decides the outcome: if its
                // holder is missing or shows another app, the method returns early.
                for (int i = 0; i < data.size(); i++) {
                    AppDetailBean bean = data.get(i);
                    if (bean != null && bean.getId() == appId) {
                        // Returns null when the row is not laid out or has scrolled off screen;
                        // nothing is drawn in that case.
                        AppAdapter.AppViewHolder viewHolder = (AppAdapter.AppViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                        if (viewHolder == null)
                            return;

                        View view = viewHolder.itemView;
                        // A holder can be recycled for another app between the lookup and this
                        // point. The tag written in bindItem must equal appId before any view is
                        // changed.
                        if (view == null || ((Integer)view.getTag()).intValue() != appId)
                            return;

                        int percent;
                        // Switches on the enum itself rather than on ordinals. A status with no
                        // case here, such as kSDefault, leaves the row unchanged.
                        switch (status) {
                            // Error: the progress bar keeps the clamped percentage, the total size
                            // is hidden, and the red error text at size 10 is shown with the
                            // download button.
                            case kSError:
                                if (fileSize > 0 && downloadSize > 0) {
                                    percent = (int)((1.0f * downloadSize / fileSize) * 100);
                                    if (percent > 100)
                                        percent = 100;
                                }
                                else {
                                    percent = 0;
                                }
                                viewHolder.progressBar.setVisibility(View.VISIBLE);
                                viewHolder.progressBar.setProgress(percent);
                                viewHolder.totalSizeText.setVisibility(View.GONE);

                                viewHolder.processSizeText.setVisibility(View.VISIBLE);
                                viewHolder.processSizeText.setText(R.string.cached_video_error);
                                viewHolder.processSizeText.setTextColor(getResources().getColor(R.color.color_FF4141_warn));
                                viewHolder.processSizeText.setTextSize(10);

                                viewHolder.downloadButton.setVisibility(View.VISIBLE);
                                viewHolder.waitingButton.setVisibility(View.GONE);
                                viewHolder.pauseButton.setVisibility(View.GONE);
                                viewHolder.openButton.setVisibility(View.GONE);
                                break;
                            // Paused: the full progress layout with the download button, which the
                            // action-area click handler treats as a resume.
                            case kSPause:
                                if (fileSize > 0 && downloadSize > 0) {
                                    percent = (int)((1.0f * downloadSize / fileSize) * 100);
                                    if (percent > 100)
                                        percent = 100;
                                }
                                else {
                                    percent = 0;
                                }
                                viewHolder.progressBar.setVisibility(View.VISIBLE);
                                viewHolder.progressBar.setProgress(percent);
                                viewHolder.totalSizeText.setVisibility(View.VISIBLE);
                                viewHolder.totalSizeText.setText(String.format("/%sMB", fileSize / 1024 / 1024));
                                viewHolder.processSizeText.setVisibility(View.VISIBLE);
                                viewHolder.processSizeText.setText(String.format("%sMB", downloadSize / 1024 / 1024));
                                viewHolder.processSizeText.setTextColor(getResources().getColor(R.color.color_878B93_text_p1));
                                viewHolder.processSizeText.setTextSize(12);

                                viewHolder.downloadButton.setVisibility(View.VISIBLE);
                                viewHolder.waitingButton.setVisibility(View.GONE);
                                viewHolder.pauseButton.setVisibility(View.GONE);
                                viewHolder.openButton.setVisibility(View.GONE);
                                break;
                            // Downloading: the same progress layout, but with the pause button in
                            // place of the download button.
                            case kSDownloading:
                                if (fileSize > 0 && downloadSize > 0) {
                                    percent = (int)((1.0f * downloadSize / fileSize) * 100);
                                    if (percent > 100)
                                        percent = 100;
                                }
                                else {
                                    percent = 0;
                                }
                                viewHolder.progressBar.setVisibility(View.VISIBLE);
                                viewHolder.progressBar.setProgress(percent);

                                viewHolder.totalSizeText.setVisibility(View.VISIBLE);
                                viewHolder.totalSizeText.setText(String.format("/%sMB", fileSize / 1024 / 1024));

                                viewHolder.processSizeText.setVisibility(View.VISIBLE);
                                viewHolder.processSizeText.setText(String.format("%sMB", downloadSize / 1024 / 1024));
                                viewHolder.processSizeText.setTextColor(getResources().getColor(R.color.color_878B93_text_p1));
                                viewHolder.processSizeText.setTextSize(12);

                                viewHolder.downloadButton.setVisibility(View.GONE);
                                viewHolder.waitingButton.setVisibility(View.GONE);
                                // Shows pause without checking RequestManager for a task, unlike
                                // bindStatus, which shows it only when a task exists for the URL.
                                viewHolder.pauseButton.setVisibility(View.VISIBLE);
                                viewHolder.openButton.setVisibility(View.GONE);
                                break;
                            // Waiting: sizes only, with no bar, and the waiting button is the one
                            // visible action.
                            case kSWaiting:
                                viewHolder.progressBar.setVisibility(View.GONE);
                                viewHolder.totalSizeText.setVisibility(View.VISIBLE);
                                viewHolder.totalSizeText.setText(String.format("/%sMB", fileSize / 1024 / 1024));
                                viewHolder.processSizeText.setVisibility(View.VISIBLE);
                                viewHolder.processSizeText.setText(String.format("%sMB", downloadSize / 1024 / 1024));
                                viewHolder.processSizeText.setTextColor(getResources().getColor(R.color.color_878B93_text_p1));
                                viewHolder.processSizeText.setTextSize(12);

                                viewHolder.downloadButton.setVisibility(View.GONE);
                                viewHolder.waitingButton.setVisibility(View.VISIBLE);
                                viewHolder.pauseButton.setVisibility(View.GONE);
                                viewHolder.openButton.setVisibility(View.GONE);
                                break;
                            // Downloaded: the complete text in the main style color, with the open
                            // button labelled for install.
                            case kSDownloadComplete:
                                viewHolder.progressBar.setVisibility(View.GONE);
                                viewHolder.totalSizeText.setVisibility(View.VISIBLE);
                                viewHolder.totalSizeText.setText(String.format("/%sMB", fileSize / 1024 / 1024));
                                viewHolder.processSizeText.setVisibility(View.VISIBLE);
                                viewHolder.processSizeText.setText(R.string.download_complete);
                                viewHolder.processSizeText.setTextColor(getResources().getColor(R.color.color_Main_Style_716AFF));
                                viewHolder.processSizeText.setTextSize(12);

                                viewHolder.downloadButton.setVisibility(View.GONE);
                                viewHolder.waitingButton.setVisibility(View.GONE);
                                viewHolder.pauseButton.setVisibility(View.GONE);
                                viewHolder.openButton.setVisibility(View.VISIBLE);
                                viewHolder.openButton.setText(R.string.install_apk);
                                break;
                            // Installed: same as the downloaded layout, but the open button is
                            // labelled for running the app.
                            case kSInstalled:
                                viewHolder.progressBar.setVisibility(View.GONE);
                                viewHolder.totalSizeText.setVisibility(View.VISIBLE);
                                viewHolder.totalSizeText.setText(String.format("/%sMB", fileSize / 1024 / 1024));
                                viewHolder.processSizeText.setVisibility(View.VISIBLE);
                                viewHolder.processSizeText.setText(R.string.download_complete);
                                viewHolder.processSizeText.setTextColor(getResources().getColor(R.color.color_Main_Style_716AFF));
                                viewHolder.processSizeText.setTextSize(12);

                                viewHolder.downloadButton.setVisibility(View.GONE);
                                viewHolder.waitingButton.setVisibility(View.GONE);
                                viewHolder.pauseButton.setVisibility(View.GONE);
                                viewHolder.openButton.setVisibility(View.VISIBLE);
                                viewHolder.openButton.setText(R.string.run_apk);
                                break;
                        }
                    }
                }
            }
        }
    }
}

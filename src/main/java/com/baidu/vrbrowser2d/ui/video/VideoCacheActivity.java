/*
 * Lists videos from the download database as rows, each with a thumbnail, name, downloaded and
 * total size, progress bar and one of four state buttons, and lets the user select rows and delete
 * them in an edit mode. onCreate attaches the activity to the VideoPresenter singleton and asks it
 * to load cached videos. The view callback showVideoList builds a VideoCacheAdapter, and
 * updateDownloadStatus patches the on-screen row whose id matches. The adapter keeps a checkStates
 * list parallel to its rows, which the row checkboxes, the select-all checkbox and the delete
 * button all read and write. A row's action button runs network, storage and Wi-Fi-only checks
 * before calling the presenter, and playVideo hands playback to a UnityLaunchEvent posted on
 * EventBus.
 */
package com.baidu.vrbrowser2d.ui.video;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.adapter.CommonAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.tsdownloadmanager.DownloadDbManager;
import com.baidu.vrbrowser.common.tsdownloadmanager.greendao.VideoInfo;
import com.baidu.vrbrowser.common.unity.UnityDataConverter;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;
import com.baidu.vrbrowser.utils.AppPaths;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity2;
import com.baidu.vrbrowser2d.ui.unityentry.UnityLaunchEvent;
import com.baidu.vrbrowser2d.ui.views.CustomToast;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows cached videos with their download progress. An edit mode lets the user select rows and
 * delete them. Progress updates arrive through VideoContract.PanoramicView.
 */
public class VideoCacheActivity extends BaseActivity2 implements View.OnClickListener, VideoContract.PanoramicView {
    private static final String TAG = "VideoCacheActivity";

    /**
     * Read by convert to choose between showing each row's checkbox and its action button. It is
     * flipped by onActionClicked and forced back to false by updateListVisibility whenever the
     * delete layout is hidden.
     */
    private boolean editMode = false;
    private ListView listView = null;
    private CheckBox selectAllCheckBox = null;
    private Button deleteButton = null;
    private TextView selectAllText = null;
    private VideoCacheAdapter adapter = null;
    /**
     * onCreate sets this to the VideoPresenter singleton, replacing any value given earlier
     * through setPresenter.
     */
    private VideoContract.Presenter presenter;

    @Override
    public void setPresenter(VideoContract.Presenter view) {
        this.assignPresenter(view);
    }

    /**
     * Holds a cached file's title, url, size, mode, name and path, all starting empty or zero. The
     * constructor only records whether the entry is a local file.
     */
    private class CacheFileInfo {
        public boolean isLocalFile = false;
        public String title = "";
        public String url = "";
        public String extra = "";

        public int width = 0;
        public int height = 0;

        public int mode = 0;
        public int count = 0;
        public String name = "";
        public String path = "";

        CacheFileInfo(boolean localFile) {
            this.isLocalFile = localFile;
            if (localFile == false) {
                title = "";
                url = "";
                extra = "";

                width = 0;
                height = 0;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceStatus) {
        super.onCreate(savedInstanceStatus);

        // The views are looked up before bindClickListeners and before loading starts, because
        // showVideoList, onClick and updateListVisibility all read these fields.
        listView = (ListView) findViewById(R.id.cache_offline_list_view);
        selectAllCheckBox = (CheckBox) findViewById(R.id.select_all);
        deleteButton = (Button) findViewById(R.id.cache_offline_delete_btn);
        selectAllText = (TextView) findViewById(R.id.select_all_text_view);

        setActionText("编辑");

        bindClickListeners();

        // 设置presenter
        presenter = VideoPresenter.getInstance();
        // The view is attached before loadCachedVideos is requested. onDestroy undoes this by
        // attaching null.
        presenter.attachDownloadView(this);

        presenter.loadCachedVideos();
    }

    @Override
    protected void onDestroy() {
        VideoPresenter.getInstance().attachDownloadView(null);
        super.onDestroy();
    }

    @Override
    protected void onActionClicked() {
        // Each tap toggles between edit and normal mode. Leaving edit mode also clears every
        // selection through setDeleteLayoutVisible(false).
        editMode = !editMode;
        if (editMode) {
            setActionText("完成");
            setDeleteLayoutVisible(true);
        } else {
            setActionText("编辑");
            setDeleteLayoutVisible(false);
        }

        // The adapter exists only once showVideoList has run. Notifying it makes convert redraw
        // each row, switching between the checkbox and the action button.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.mine_cache_offline_activity;
    }

    public void assignPresenter(VideoContract.Presenter view) {
        presenter = view;
    }

    @Override
    public void showVideoList(List mList) {
        // Each call builds a fresh adapter, so every check state restarts as false. Passing
        // deleting=false to updateListVisibility also takes the screen out of edit mode.
        adapter = new VideoCacheAdapter(this, mList, R.layout.mine_cache_offline_list_item);
        listView.setAdapter(adapter);
        updateListVisibility(!mList.isEmpty(), false);
    }

    @Override
    public void updateDownloadStatus(int videoId, int status, long max, long downloadedSize) {
        // Scans every adapter row rather than stopping at the first match, so each row whose id
        // equals videoId is updated.
        for (int count = 0; count < adapter.getCount(); count++) {
            Long id = ((VideoInfo) adapter.getItem(count)).getId();
            if (id.longValue() != videoId) {
                continue;
            }

            // Turns the adapter position into an index among the ListView's current children. For
            // example, item 7 with first visible position 5 is child 2. A row that is off-screen
            // gives null and the update is dropped; convert reads status from the database when
            // the row is bound again.
            View view = listView.getChildAt(count - listView.getFirstVisiblePosition());
            if (view == null) {
                return;
            }

            Button mDownloadBtn = (Button) view.findViewById(R.id.download_btn);
            Button mWaitingBtn = (Button) view.findViewById(R.id.waiting_btn);
            Button mPauseBtn = (Button) view.findViewById(R.id.pause_btn);
            Button mPlayBtn = (Button) view.findViewById(R.id.play_btn);

            // Statuses 0, 3 and 5 show the download button, 1 shows pause, 4 shows waiting and 2
            // shows play. Any other value leaves the buttons as they were.
            switch (status) {
                case 0:
                    mPauseBtn.setVisibility(View.GONE);
                    mDownloadBtn.setVisibility(View.VISIBLE);
                    mWaitingBtn.setVisibility(View.GONE);
                    mPlayBtn.setVisibility(View.GONE);
                    break;
                case 5:
                    mPauseBtn.setVisibility(View.GONE);
                    mDownloadBtn.setVisibility(View.VISIBLE);
                    mWaitingBtn.setVisibility(View.GONE);
                    mPlayBtn.setVisibility(View.GONE);
                    break;
                case 3:
                    mPauseBtn.setVisibility(View.GONE);
                    mDownloadBtn.setVisibility(View.VISIBLE);
                    mWaitingBtn.setVisibility(View.GONE);
                    mPlayBtn.setVisibility(View.GONE);
                    break;
                case 1:
                    mPauseBtn.setVisibility(View.VISIBLE);
                    mDownloadBtn.setVisibility(View.GONE);
                    mWaitingBtn.setVisibility(View.GONE);
                    mPlayBtn.setVisibility(View.GONE);
                    break;
                case 4:
                    mPauseBtn.setVisibility(View.GONE);
                    mDownloadBtn.setVisibility(View.GONE);
                    mWaitingBtn.setVisibility(View.VISIBLE);
                    mPlayBtn.setVisibility(View.GONE);
                    break;
                case 2:
                    mPauseBtn.setVisibility(View.GONE);
                    mDownloadBtn.setVisibility(View.GONE);
                    mWaitingBtn.setVisibility(View.GONE);
                    mPlayBtn.setVisibility(View.VISIBLE);
                    break;
            }

            ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.cache_offline_video_progess_bar);

            // The bar is shown only for statuses 1, 5 and 3. For other statuses it is hidden,
            // which matches the set convert uses.
            if (status == 1
                    || status == 5
                    || status == 3) {
                int progress = 0;
                if (max > 0 && downloadedSize > 0) {
                    // Float percentage truncated to int: 30 MB downloaded of 120 MB gives 25. A
                    // zero or negative max, or nothing downloaded yet, leaves the progress at 0.
                    progress = (int) ((float)downloadedSize * 1.0f / (float)max * 100.0f);
                }
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            }else{
                progressBar.setVisibility(View.GONE);
            }

            TextView mTotalSize = (TextView) view.findViewById(R.id.cache_offline_total_size);
            TextView mProcessSize = (TextView) view
                    .findViewById(R.id.cache_offline_process_size);
            if (status == 5) {
                mProcessSize.setText(R.string.cached_video_error);
                mProcessSize.setTextColor(getResources().getColor(R.color.color_FF4141_warn));
                mProcessSize.setTextSize(10.0f);

                // INVISIBLE rather than GONE keeps the total-size view's space in the row while
                // the error text replaces the progress figure.
                mTotalSize.setVisibility(View.INVISIBLE);
            } else {
                mTotalSize.setVisibility(View.VISIBLE);
                // This is exact byte equality, so a row one byte short still shows megabytes. When
                // both values are 0 it shows the complete text.
                if (downloadedSize == max) {
                    mProcessSize.setText(R.string.download_complete);
                    mProcessSize.setTextColor(getResources().getColor(R.color.color_Main_Style_716AFF));
                    mProcessSize.setTextSize(12.0f);

                } else {
                    // Whole megabytes, truncated: 5,500,000 bytes divided by 1,048,576 gives 5,
                    // shown as "5MB".
                    Long temp = downloadedSize / (1024L * 1024L);
                    String process = Long.toString(temp);
                    mProcessSize.setText(process + "MB");
                    mProcessSize.setTextColor(getResources().getColor(R.color.color_878B93_text_p1));
                    mProcessSize.setTextSize(12.0f);
                }
            }
        }
    }

    /**
     * Only the select-all checkbox and the delete button go through onClick. Row checkboxes and
     * row buttons get their own listeners in convert.
     */
    private void bindClickListeners() {
        findViewById(R.id.select_all).setOnClickListener(this);
        findViewById(R.id.cache_offline_delete_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.select_all) {
            // isChecked already reflects the state after this click, so it decides whether every
            // row is selected or cleared.
            if (selectAllCheckBox.isChecked()) {
                adapter.selectAll();
                deleteButton.setEnabled(true);
            } else {
                adapter.unselectAll();
                deleteButton.setEnabled(false);
            }

            adapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.cache_offline_delete_btn) {
            // After deletion every remaining check state is false, because only the selected rows
            // were removed. Passing deleting=true keeps the delete layout open while rows remain.
            adapter.deleteSelected(listView);
            adapter.notifyDataSetChanged();
            updateListVisibility(!adapter.getData().isEmpty(), true);
        }
    }

    /**
     * Binds VideoInfo rows. It also keeps a Boolean list with one entry per row, where index i is
     * row i's checkbox, and every change to dataList must change checkStates at the same index.
     */
    public class VideoCacheAdapter extends CommonAdapter<VideoInfo> {
        private List<VideoInfo> dataList;
        private List<Boolean> checkStates = null;

        VideoCacheAdapter(Context context, List<VideoInfo> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
            // This is the same list reference given to the superclass, so removing from it in
            // deleteSelected changes the rows the adapter serves.
            dataList = mDatas;
            if (checkStates == null) {
                checkStates = new ArrayList<Boolean>();
            }
            // Starts every row unselected, giving checkStates exactly dataList.size() entries.
            for (int count = 0; count < dataList.size(); count++) {
                checkStates.add(count, false);
            }
        }

        public List<VideoInfo> getData() {
            return dataList;
        }

        /**
         * Marks every row selected and redraws, so each bound checkbox reads true from checkStates
         * in convert.
         */
        public void selectAll() {
            for (int pos = 0; pos < checkStates.size(); pos++) {
                Logger2.debug(TAG, String.format("set check box value in [SelectAllItem], val = %s, position = %d",
                        Boolean.toString(true), pos));
                checkStates.set(pos, true);
            }

            notifyDataSetChanged();
        }

        /**
         * Clears every selection and redraws. setDeleteLayoutVisible and updateListVisibility call
         * this when leaving edit mode.
         */
        public void unselectAll() {
            for (int pos = 0; pos < checkStates.size(); pos++) {
                Logger2.debug(TAG, String.format("set check box value in [UnselectAllItem], val = %s, position = %d",
                        Boolean.toString(false), pos));
                checkStates.set(pos, false);
            }

            notifyDataSetChanged();
        }

        @Override
        public void convert(ViewHolder holder, final VideoInfo obj) {
            // The position is captured once for this binding. The checkbox listener below writes
            // to that index, so it relies on the holder's position being the row being bound.
            final int position = holder.getPosition();

            Gson gson = new Gson();
            // The row's JSON is parsed again on every bind, and this bean instance is the one the
            // click listener later hands to the presenter.
            final VideoDetailBean detailBean = gson.fromJson(obj.getJson(), VideoDetailBean.class);

            final CheckBox checkBox = (CheckBox)holder.findView(R.id.cache_offline_check_box);
            // The range check guards against a position with no matching check state. In that case
            // the checkbox keeps whatever state the recycled view had.
            if (checkStates.size() > position && position >= 0) {
                Logger2.debug(TAG, String.format("get check box value in [holdItem], val = %s, position = %d",
                        Boolean.toString(checkStates.get(position)), position));
                checkBox.setChecked(checkStates.get(position));
            } else {
                Logger2.debug(TAG, "invalid position value.");
            }

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.debug(TAG, String.format("set check box value in [onClick], val = %s, position = %d",
                            Boolean.toString(checkBox.isChecked()), position));
                    // 记录check box的选择状态
                    checkStates.set(position, checkBox.isChecked());

                    if (checkBox.isChecked()) {
                        deleteButton.setEnabled(true);
                    }

                    // 判断是否全部item都被选中
                    boolean bCBSelected = selectAllCheckBox.isChecked();
                    boolean bAllItemSelected = true;
                    for (int index = 0; index < checkStates.size(); index++) {
                        if (checkStates.get(index) == false) {
                            bAllItemSelected = false;
                            break;
                        }
                    }

                    Logger2.debug(TAG, String.format("current bCBSelected is %d, bAllItemSelected is %d", bCBSelected ? 1 : 0, bAllItemSelected ? 1 : 0));

                    if (bCBSelected == true) {
                        if (bAllItemSelected == false) {
                            selectAllCheckBox.setChecked(false);
                        }
                    } else if (bAllItemSelected == true) {
                        selectAllCheckBox.setChecked(true);
                    }

                    // 判断是否全部item都被取消
                    boolean bAllItemUnSelected = true;
                    for (int index = 0; index < checkStates.size(); index++) {
                        if (checkStates.get(index) == true) {
                            bAllItemUnSelected = false;
                            break;
                        }
                    }

                    if (bAllItemUnSelected == true) {
                        // 所有的items都没有被选中
                        deleteButton.setEnabled(false);
                    }
                }
            });

            // 封面图
            NetworkImageView img = (NetworkImageView) holder.findView(R.id.cache_offline_net_image);
            // Without a large thumbnail a null url shows the default icon, which is also used
            // while loading and on error.
            String thumbnail = null != detailBean.getBigThumbnails() && detailBean.getBigThumbnails().size() > 0 ? detailBean.getBigThumbnails().get(0) : null;
            RequestManager.getInstance().displayNetworkImage(thumbnail, img,
                    R.mipmap.video_grid_view_default_icon,
                    R.mipmap.video_grid_view_default_icon);  // 默认封面图

            // 视频标题
            TextView tvName = (TextView) holder.findView(R.id.cache_offline_video_name);
            tvName.setText(detailBean.getName());
            // Total size comes from the presenter while the downloaded byte count comes from the
            // database by the row's id, so both use bytes for the comparison below.
            long fileSize = VideoPresenter.getInstance().getFileSize(detailBean);
            long id = obj.getId().longValue();
            long downloadedSize = DownloadDbManager.getInstance().getVideoDownloadedSize(id);

            // 视频文件大小
            TextView tvFileSize = (TextView) holder.findView(R.id.cache_offline_total_size);
            // Integer division truncates to whole megabytes: 1,572,864 bytes shows "/1MB".
            int fileSize1 = (int) (fileSize/(1024*1024));
            tvFileSize.setText("/" + Integer.toString(fileSize1) + "MB");

            // 已下载视频大小
            TextView tvDownloadSize = (TextView) holder.findView(R.id.cache_offline_process_size);
            int downloadSize = (int) (downloadedSize/(1024*1024));
            Logger2.debug(TAG, "current downloaded size is " + downloadSize + "MB");
            // Same exact-byte rule as updateDownloadStatus.
            if (fileSize == downloadedSize) {
                tvDownloadSize.setText(R.string.download_complete);
                tvDownloadSize.setTextColor(getResources().getColor(R.color.color_Main_Style_716AFF));
            } else {
                tvDownloadSize.setText(Integer.toString(downloadSize) + "MB");
                tvDownloadSize.setTextColor(getResources().getColor(R.color.color_878B93_text_p1));
            }

            final FrameLayout clickBtn = (FrameLayout) holder.findView(R.id.click);
            final Button downloadBtn = (Button) holder.findView(R.id.download_btn);
            final Button waitingBtn = (Button) holder.findView(R.id.waiting_btn);
            final Button pauseBtn = (Button) holder.findView(R.id.pause_btn);
            final Button playBtn = (Button) holder.findView(R.id.play_btn);
            // Status read at bind time decides which of the four buttons is shown. It mirrors the
            // mapping in updateDownloadStatus, except for the storage check below.
            int currentStatus = DownloadDbManager.getInstance().getVideoStatus(id);
            if (currentStatus == 1) {
                pauseBtn.setVisibility(View.VISIBLE);
                downloadBtn.setVisibility(View.GONE);
                waitingBtn.setVisibility(View.GONE);
                playBtn.setVisibility(View.GONE);
            } else if (currentStatus == 2) {
                pauseBtn.setVisibility(View.GONE);
                downloadBtn.setVisibility(View.GONE);
                waitingBtn.setVisibility(View.GONE);
                playBtn.setVisibility(View.VISIBLE);
            } else if (currentStatus == 4) {
                pauseBtn.setVisibility(View.GONE);
                downloadBtn.setVisibility(View.GONE);
                waitingBtn.setVisibility(View.VISIBLE);
                playBtn.setVisibility(View.GONE);

                boolean isStoragePhone = StorageHelper.getPhoneStorage();

                // If the storage location now differs from the one recorded in this row's bean,
                // the row is treated as status 0 and offers download. The bean's flag is updated,
                // so the captured bean carries the current location to the presenter.
                if (isStoragePhone != detailBean.getIsStoragePhone()) {
                    // 存储位置发生变化
                    currentStatus = 0;
                    pauseBtn.setVisibility(View.GONE);
                    downloadBtn.setVisibility(View.VISIBLE);
                    waitingBtn.setVisibility(View.GONE);
                    playBtn.setVisibility(View.GONE);

                    detailBean.setIsStoragePhone(isStoragePhone);
                }
            } else {
                pauseBtn.setVisibility(View.GONE);
                downloadBtn.setVisibility(View.VISIBLE);
                waitingBtn.setVisibility(View.GONE);
                playBtn.setVisibility(View.GONE);

                boolean isStoragePhone = StorageHelper.getPhoneStorage();

                // 更新所在存储位置
                detailBean.setIsStoragePhone(isStoragePhone);
            }

            ProgressBar progressBar = (ProgressBar)holder.findView(R.id.cache_offline_video_progess_bar);
            // Uses currentStatus, so a row switched to 0 by the storage check above hides its bar.
            if (currentStatus == 1
                    || currentStatus == 3
                    || currentStatus == 5) {
                int progress = 0;
                if (fileSize != 0) {
                    // Long integer math: 45 MB of 180 MB gives 4500/180 = 25. The zero check
                    // avoids dividing by a zero file size.
                    progress = (int) (DownloadDbManager.getInstance()
                            .getVideoDownloadedSize(id) * 100 / fileSize);
                }
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            }else{
                progressBar.setVisibility(View.GONE);
            }

            // In edit mode the checkbox replaces the action area, so a row cannot start a download
            // while it is being selected.
            if (editMode) {
                checkBox.setVisibility(View.VISIBLE);
                clickBtn.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.GONE);
                clickBtn.setVisibility(View.VISIBLE);
            }

            clickBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status is read again from the database at tap time instead of reusing
                    // currentStatus from bind time, since it may have changed since the row was
                    // drawn.
                    final short statusInDb = DownloadDbManager.getInstance()
                            .getVideoStatus(detailBean.getId());
                    // When no preference has been stored, downloading only on Wi-Fi is treated as
                    // enabled.
                    final boolean isChecked = PreferenceHelper.getInstance().getBooleanOrDefault(
                            AppPaths.PreferenceKeys.CACHE_ONLY_WHEN_WIFI, true);

                    // With no network only status 2 goes on to the presenter; every other status
                    // shows a connection toast and stops.
                    if (!NetworkUtils.isNetworkConnected()) {
                        switch (statusInDb) {
                            case 2:
                                break;
                            default:
                                CustomToast.makeText(VideoCacheActivity.this, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
                                return;
                        }
                    }

                    final VideoContract.Presenter.EMemoryCheck eRes = presenter.checkMemory(detailBean);
                    // A failed storage check blocks only statuses 0, 3 and 5. Other statuses still
                    // reach the presenter.
                    if (eRes != VideoContract.Presenter.EMemoryCheck.E_MEMORY_CHECK_OK) {
                        switch (statusInDb) {
                            case 0:
                            case 3:
                            case 5:
                                CustomToast.makeText(VideoCacheActivity.this, R.string.internal_storage_full, Toast.LENGTH_SHORT).show();
                                return;
                        }
                    }

                    // Blocked only when the Wi-Fi-only preference is on, the device is not on
                    // Wi-Fi and the status is 3. For example, status 0 on mobile data still
                    // reaches the presenter despite the preference.
                    if (!isChecked || NetworkUtils.isWifi()
                            || statusInDb != 3) {
                        presenter.onDownloadButtonClick(detailBean);
                    } else {
                        CustomToast.makeText(VideoCacheActivity.this, R.string.network_download_tips, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        public void deleteSelected(ListView listView) {
            // 遍历check box列表，删除已被选中的缓存视频
            Gson gson = new Gson();

            // Walks backwards so that removing an index does not shift rows not yet visited. With
            // rows 1 and 3 selected out of four, row 3 goes first and row 1 still sits at index 1.
            for (int count = checkStates.size() - 1; count >=  0; count--) {
                boolean bDelete = checkStates.get(count).booleanValue();
                if (bDelete) {
                    // 根据当前item的position，获取VideoInfo对象
                    VideoInfo videoInfo = (VideoInfo)getItem(count);
                    if (videoInfo != null) {
                        VideoDetailBean bean = gson.fromJson(videoInfo.getJson(), VideoDetailBean.class);
                        List<VideoDetailBean.MovieFormatBean> ftBean = null;
                        if (bean != null) {
                            ftBean = bean.getFt();
                        }

                        if (ftBean != null && ftBean.size() > 0) {
                            // The first format's full URL is passed with the row id so the
                            // presenter can remove the matching download.
                            String downloadUrl = ftBean.get(0).getFullUrl();
                            presenter.deleteDownload(videoInfo.getId().longValue(), downloadUrl);
                        }
                    }

                    // The row is removed from the list even when its VideoInfo is null or its JSON
                    // has no formats, in which case deleteDownload is not called for it.
                    dataList.remove(count);
                    checkStates.remove(count);
                }
            }
        }
    }

    /**
     * Does nothing when the layout is not found. Showing it starts with delete disabled until a
     * row is checked, and hiding it clears select-all and every row's state.
     */
    private void setDeleteLayoutVisible(boolean val) {
        LinearLayout deleteLayout = (LinearLayout)findViewById(R.id.cache_offline_delete_layout);
        if (deleteLayout != null) {
            if (val == true) {
                deleteLayout.setVisibility(View.VISIBLE);

                deleteButton.setEnabled(false);
            } else {
                deleteLayout.setVisibility(View.GONE);

                selectAllCheckBox.setChecked(false);
                adapter.unselectAll();
            }
        }
    }

    /**
     * Switches between the list and the empty placeholder. The delete layout stays open only when
     * a deletion just happened and rows remain; otherwise edit mode is left and every selection is
     * reset.
     */
    private void updateListVisibility(boolean showList, boolean deleting) {
        LinearLayout listCacheVideo = (LinearLayout)findViewById(R.id.list_view_layout);
        if (listCacheVideo != null) {
            listCacheVideo.setVisibility(showList ? View.VISIBLE : View.GONE);
        }

        LinearLayout textViewNoCachedVideo = (LinearLayout)findViewById(R.id.text_no_cached_video);
        if (textViewNoCachedVideo != null) {
            textViewNoCachedVideo.setVisibility(showList ? View.GONE : View.VISIBLE);
        }

        LinearLayout deleteLayout = (LinearLayout)findViewById(R.id.cache_offline_delete_layout);
        if (deleteLayout != null) {
            if (deleting && showList) {
                deleteLayout.setVisibility(View.VISIBLE);
            } else {
                editMode = false;
                setActionText("编辑");
                deleteLayout.setVisibility(View.GONE);

                selectAllCheckBox.setChecked(false);
                adapter.unselectAll();

                // 删除按钮恢复成不可点击状态
                deleteButton.setEnabled(false);
            }
        }

        if (!showList) {
            setActionText("编辑");
        }

        // The action text, select-all checkbox and its label are enabled only while rows exist.
        // Delete is disabled in every case because no remaining row is selected at either call
        // site.
        setActionEnabled(showList);
        selectAllCheckBox.setEnabled(showList);
        deleteButton.setEnabled(false);
        selectAllText.setEnabled(showList);
    }

    @Override
    public void playVideo(VideoDetailBean dataObj) {
        // A null bean is only logged, and nothing is launched.
        if (dataObj != null) {
            // The value stays -1 when the bean has no type. It becomes 3 for the three listed
            // formats and 4 for any other type.
            int activityFrom = -1;
            String format = dataObj.getType();
            if (format != null) {
                if (format.equals("FULL_3D_LR") || format.equals("FULL_3D_TB") || format.equals("FULL_2D")) {
                    activityFrom = 3;
                } else {
                    activityFrom = 4;
                }
            }

            Bundle bundle = new Bundle();
            bundle.putInt("activityFrom", activityFrom);
            bundle.putString("titleFrom", dataObj.getName());

            JsonObject jsonObject = new JsonObject();
            // UnityDataConverter fills the JSON from the bean, and its string form travels in the
            // bundle under "param".
            UnityDataConverter.fillDetail(dataObj, jsonObject);
            Logger2.debug(TAG, jsonObject.toString());
            bundle.putString("param", jsonObject.toString());

            // Launching is left to whichever EventBus subscriber handles UnityLaunchEvent, with
            // the source marked as the video cache.
            EventBus.getDefault().post(new UnityLaunchEvent(this, bundle, CommonStatisticEvent.EnterUnity.Source.kVideoCache));
        } else {
            Logger2.debug(TAG, "play button clicked! Detail video info is null.");
        }
    }
}

/*
 * Lists the locally stored videos and opens a tapped one in the video preview screen. The
 * singleton LocalVideoPresenter loads the list and hands it back through showVideos. showVideos
 * switches between the empty view and the list, adds a count header once, and posts the count to
 * EventBus when it changes. A pull to refresh, method a, and a return with request code 16061 and
 * the permission granted each start a new load. The app bar action opens the file chooser.
 */
package com.baidu.vrbrowser2d.ui.mine.LocalVideos;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity2;
import com.baidu.vrbrowser2d.ui.mine.LocalVideos.filechooser.FileChooserActivity;
import com.baidu.vrbrowser2d.ui.video.VideoPreviewDetailActivity;
import com.baidu.vrbrowser2d.ui.views.CustomToast;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LocalVideoActivity extends BaseActivity2 implements AdapterView.OnItemClickListener,
        LocalVideosContract.View2, i.a.a.b_2.a_2 {

    /**
     * The header text is this prefix, the count and a closing bracket; for example, 3 videos give
     * 已下载视频（3）.
     */
    public static final String DOWNLOADED_TITLE_PREFIX = "已下载视频（";

    private final String tag = "LocalVideoActivity";

    private TextView downloadCountView = null;

    private ListView listView = null;

    private LinearLayout emptyView = null;

    private ImageButton actionButton = null;

    private SwipeToLoadLayout swipeLayout = null;

    private LocalVideoAdapter adapter = null;

    private ViewGroup headerView = null;

    /**
     * True while a pull-started load awaits showVideos, so repeated pulls do not start extra
     * loads.
     */
    private boolean refreshing = false;

    /**
     * Last count posted as a statistic. No list size equals -1, so the first non-null list is
     * always reported, even an empty one.
     */
    private int lastVideoCount = -1;

    @Override
    public void setPresenter(LocalVideosContract.Presenter presenter) {
        attachPresenter(presenter);
    }

    @Override
    public void onCreate(Bundle savedInstanceStatus) {
        super.onCreate(savedInstanceStatus);
        listView = (ListView) findViewById(R.id.swipe_target);
        emptyView = (LinearLayout) findViewById(R.id.text_no_local_video);

        setActionIcon(
                R.drawable.local_video_find_normal,
                R.drawable.local_video_find_press);
        actionButton = (ImageButton) findViewById(R.id.appbar_action_icon);

        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                Logger2.debug(tag, "onRefresh!");
                // The flag is cleared again in showVideos when the list arrives.
                if (!refreshing) {
                    LocalVideoPresenter.getInstance().loadVideos(LocalVideoActivity.this);
                    refreshing = true;
                }
            }
        });

        initListeners();

        // The view is registered before asking the presenter to show or load, so the result has a
        // view to reach.
        LocalVideoPresenter.getInstance().setView(this);
        LocalVideoPresenter.getInstance().showOrLoadVideos(this);
    }

    @Override
    protected void onDestroy() {
        // Clearing the singleton's view stops it from calling back into this destroyed activity.
        LocalVideoPresenter.getInstance().setView(null);
        super.onDestroy();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.mine_local_video_activity;
    }

    @Override
    public void showVideos(List data) {
        // Any reply ends the refresh and stops the spinner, even a null list, which otherwise
        // changes nothing.
        refreshing = false;
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
        if (data != null) {
            if (data.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                swipeLayout.setVisibility(View.GONE);
                if (headerView != null) {
                    headerView.setVisibility(View.GONE);
                }
            } else {
                swipeLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                // The header is inflated and added once and kept for later calls. It is not
                // selectable, and it is hidden again while the list is empty.
                if (headerView == null) {
                    LayoutInflater inflater = getLayoutInflater();
                    headerView = (ViewGroup) inflater
                            .inflate(R.layout.mine_local_videos_header_view, listView, false);
                    listView.addHeaderView(headerView, null, false);
                    downloadCountView = (TextView) headerView.findViewById(R.id.tv_downloaded_count_header);
                }
                headerView.setVisibility(View.VISIBLE);
                if (listView != null) {
                    // A new adapter is built on each non-empty result rather than updating the old
                    // one.
                    adapter =
                            new LocalVideoAdapter(1, this, data,
                                    R.layout.mine_local_video_list_item);
                    listView.setAdapter(adapter);
                }
            }
            updateDownloadCount(data);
            // The count event is posted only when the size differs from the last one posted; for
            // example, 3 then 3 posts once, while 3 then 4 posts twice.
            if (data.size() != lastVideoCount) {
                lastVideoCount = data.size();
                EventBus.getDefault().post(new MinePageStatisticEvent.CountEvent(lastVideoCount));
            }
        }
    }

    private void updateDownloadCount(List data) {
        if (downloadCountView != null) {
            String downloadCountText = DOWNLOADED_TITLE_PREFIX + data.size() + "）";
            downloadCountView.setText(downloadCountText);
        }
    }

    public void attachPresenter(LocalVideosContract.Presenter presenter) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger2.debug(tag,
                String.format("list item position %d clicked!", position));
        // Reads the item through the parent's adapter, which for a ListView with a header is the
        // wrapping adapter. The position therefore counts the header row and still maps to the
        // right video.
        LocalVideoInfo videoInfo = (LocalVideoInfo) parent.getAdapter().
                getItem(position);
        int videoSource = LocalVideoInfo.classifySource(videoInfo.getPath());
        // A path for which classifySource returns -1 is reported with source 5.
        if (videoSource == -1) {
            videoSource = 5;
        }
        EventBus.getDefault().post(
                new MinePageStatisticEvent.VideoCacheEvent(1, videoSource,
                        videoInfo.getDisplayName(), "", videoInfo.getMimeType(),
                        videoInfo.getSize(),""));
        playLocalVideo(videoInfo);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults);
        // Passes the results and this activity, which implements i.a.a.b_2.a_2, to i.a.a.b_2.a.
        i.a.a.b_2.a(
                requestCode,
                permissions,
                grantResults,
                this);
    }

    @Override
    public void a(int requestCode, List<String> perms) {
        // Starts a fresh load through the presenter, whatever the request code and list.
        LocalVideoPresenter.getInstance().loadVideos(this);
    }

    @Override
    public void b(int requestCode, List<String> perms) {
        // Logs the request code and list size, then passes a message, two button labels, a cancel
        // listener that shows the storage toast, and the list to i.a.a.b_2.a.
        Logger2.debug(tag, "onPermissionsDenied:" + requestCode + ":" + perms.size());

        DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CustomToast.makeText(LocalVideoActivity.this,
                        R.string.deny_permission_storage,
                        Toast.LENGTH_SHORT).show();
            }
        };

        i.a.a.b_2.a(this, getString(R.string.rationale_ask_again),
                R.string.setting, R.string.cancel, cancelButtonListener, perms);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从系统设置页返回
        if (requestCode == 16061) {
            // On request code 16061, checks the storage read permission again: it reloads the list
            // when i.a.a.b_2.a returns true and otherwise shows the denied toast.
            boolean permissionGranted = i.a.a.b_2.a(this, STORAGE_PERMISSION);
            if (permissionGranted) {
                LocalVideoPresenter.getInstance().loadVideos(this);
            } else {
                CustomToast.makeText(this, R.string.deny_permission_storage,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initListeners() {
        if (listView != null) {
            listView.setOnItemClickListener(this);
        }

        if (actionButton != null) {
            // Logs a mode statistic event and opens the file chooser.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.debug(tag, "onClick!");
                    EventBus.getDefault().post(new MinePageStatisticEvent.ModeEvent(1));
                    Intent intent = new Intent(LocalVideoActivity.this, FileChooserActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void showEmpty() {
        // Only refreshes the current adapter if one has been built; the data itself is not
        // replaced.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    static int STORAGE_REQUEST_CODE = 1001;
    /**
     * Permission checked by onActivityResult when returning with request code 16061.
     */
    static String STORAGE_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;

    @Override
    public void restoreState(Bundle info) {
        // Opens the preview screen with the given bundle, under the same extras that
        // playLocalVideo uses.
        Intent intent = new Intent(this, VideoPreviewDetailActivity.class);
        intent.putExtra("localVideoDetail", info);
        intent.putExtra("isLocalVideo", true);
        startActivity(intent);
    }

    private void playLocalVideo(LocalVideoInfo localVideoInfo) {
        String videoPath = localVideoInfo.getPath();
        if (videoPath == null) {
            Logger2.debug(tag, " LocalVideoModeSelectActivity: switchToUnityActivity videoPath is null!");
        } else {
            String finalVideoPath = videoPath;
            if (finalVideoPath.charAt(0) == '/') {
                finalVideoPath = finalVideoPath.substring(1);
            }
            final String playUrl = "file:///" + finalVideoPath;

            Intent intent = new Intent(this, VideoPreviewDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("localVideoUrl", playUrl);
            bundle.putString("localVideoName", localVideoInfo.getDisplayName());
            File mFile = new File(videoPath);
            // The saved video type is keyed by play URL plus the file's last-modified time, so a
            // changed file falls back to NORMAL_2D. A missing file gives lastModified 0.
            String type = PreferenceHelper.getInstance().getStringOrDefault(playUrl + mFile.lastModified(), "NORMAL_2D");
            bundle.putString("localVideoType", type);
            intent.putExtra("localVideoDetail", bundle);
            intent.putExtra("isLocalVideo", true);

            startActivity(intent);
        }
    }
}

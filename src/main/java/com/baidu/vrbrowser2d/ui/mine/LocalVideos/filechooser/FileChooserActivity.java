/*
 * Lets the user browse external storage from its root, showing video files and folders, opening
 * folders and playing videos. updateFileItems rebuilds the one fileItems list in place; the
 * adapter wraps that same list, so a notify is enough to refresh the view. Entering a folder
 * stores the current scroll position in scrollPositions under the folder's path. navigateUp drops
 * the child's entry, loads the parent and restores the parent's saved position. The back key and
 * the on-screen back control both go through navigateUp, which finishes the activity at the root.
 * Playing a video, from a row tap or the play button, builds a LocalVideoInfo, passes it to
 * LocalVideoPresenter and posts a statistics event on EventBus.
 */
package com.baidu.vrbrowser2d.ui.mine.LocalVideos.filechooser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.adapter.CommonAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity2;
import com.baidu.vrbrowser2d.ui.mine.LocalVideos.LocalVideoInfo;
import com.baidu.vrbrowser2d.ui.mine.LocalVideos.LocalVideoModeSelectActivity;
import com.baidu.vrbrowser2d.ui.mine.LocalVideos.LocalVideoPresenter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FileChooserActivity extends BaseActivity2 {

    private static final String TAG = "FileChooserActivity";

    /**
     * These three views form the back control; updateFileItems disables and greys it at the root.
     */
    private View backFolderView;
    private TextView backFolderButton;
    private TextView backFolderText;
    /**
     * Same list instance for every folder; the adapter keeps a reference, so clearing and
     * refilling it plus notifyDataSetChanged updates the screen.
     */
    private ArrayList<FileInfo> fileItems;
    private ListView fileListView;
    private String currentPath;
    private String rootPath;
    private FileListAdapter adapter;
    /**
     * Scroll state per folder path, saved when leaving a folder downward and read when coming back
     * up.
     */
    private final HashMap<String, ScrollPosition> scrollPositions = new HashMap<String, ScrollPosition>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root is the external storage directory; navigateUp never goes above it because it
        // finishes the activity there instead.
        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        backFolderView = findViewById(R.id.imgBackFolder);
        backFolderButton = (TextView) findViewById(R.id.btnBackFolder);
        backFolderText = (TextView) findViewById(R.id.tvBackFolder);
        backFolderView.setOnClickListener(backClickListener);
        fileListView = (ListView) findViewById(R.id.lvFileChooser);
        fileListView.setOnItemClickListener(itemClickListener);
        // updateFileItems runs before any adapter exists here, so its notify step is skipped on
        // this first call.
        showDirectory(rootPath);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.filechooser_show;
    }

    @Override
    protected int getAppBarLayoutId() {
        return R.layout.file_chooser_appbar;
    }

    /**
     * Builds a new adapter over fileItems; later folder changes reuse it through updateFileItems.
     */
    private void showDirectory(String filePath) {
        updateFileItems(filePath);
        adapter = new FileListAdapter(FileChooserActivity.this, fileItems, R.layout.file_chooser_list_item);
        fileListView.setAdapter(adapter);
    }

    // Folders without visible files go last; the rest are ordered by name, ignoring case.
    class FileInfoComparator implements Comparator {

        /**
         * Raw Comparator, so both arguments are cast to FileInfo.
         */
        public int compare(Object o, Object o1) {
            return compareFileInfo((FileInfo) o, (FileInfo) o1);
        }

        /**
         * Folders "Music" (0 entries) and "album" (3 entries) give album first; "Movies" and
         * "clips" both non-empty give clips first by lowercase name; two empty folders also fall
         * back to name order.
         */
        public int compareFileInfo(FileInfo first, FileInfo second) {
            int result = 0;
            if (first.getVisibleFileCount() == 0 && second.getVisibleFileCount() != 0) {
                result = 1;
            } else if (second.getVisibleFileCount() == 0 && first.getVisibleFileCount() != 0) {
                result = -1;
            } else {
                String name1 = first.getName().toLowerCase();
                String name2 = second.getName().toLowerCase();
                result = name1.compareTo(name2);
            }
            return result;
        }
    }

    private void updateFileItems(String filePath) {
        Logger2.debug(TAG, "updateFileItems begin");
        // currentPath changes before anything else, so callers reading it afterwards see the new
        // folder.
        currentPath = filePath;
        if (currentPath.equals(rootPath)) {
            backFolderView.setClickable(false);
            backFolderButton.setBackgroundResource(R.drawable.file_chooser_back_folder_disable);
            backFolderText.setTextColor(getResources().getColor(R.color.color_545960_text_p1));
        } else {
            backFolderView.setClickable(true);
            backFolderButton.setBackgroundResource(R.drawable.file_chooser_back_folder_nomal);
            backFolderText.setTextColor(getResources().getColor(R.color.color_EAEEF4_text_p0));
        }
        if (fileItems == null) {
            fileItems = new ArrayList<FileInfo>();
        }

        if (!fileItems.isEmpty()) {
            fileItems.clear();
        }

        Logger2.debug("BaseStatActivity", "updateFileItems step1");
        // listFiles returns null when the path is not a readable directory; the list then stays
        // empty and the adapter is still notified.
        final File[] files = listFiles(filePath);
        if (files != null) {
            Logger2.debug("BaseStatActivity", "updateFileItems step2");
            ArrayList<FileInfo> videoFileItems = new ArrayList<FileInfo>();
            for (File file : files) {
                if (file != null) {
                    // Only video files and directories are listed; any other file is skipped.
                    if (file.isFile() && isVideoFile(file.getName())) {
                        FileInfo item = new FileInfo(
                                file.getAbsolutePath(),
                                file.getName(),
                                getVideoSize(file),
                                0,
                                file.isDirectory()
                        );
                        videoFileItems.add(item);
                    } else if (file.isDirectory()) {
                        // Counts video files and subfolders directly inside, not recursively: a
                        // folder holding a.mp4, notes.txt and sub/ gets 2. A folder whose contents
                        // cannot be read is left out.
                        File[] visibleFiles = file.listFiles(new VisibleFileFilter());
                        if (visibleFiles != null) {
                            int fileCount = visibleFiles.length;
                            FileInfo item = new FileInfo(
                                    file.getAbsolutePath(),
                                    file.getName(),
                                    0,
                                    fileCount,
                                    file.isDirectory()
                            );
                            fileItems.add(item);
                        }
                    }
                }
            }

            Logger2.debug("BaseStatActivity", "updateFileItems step3");
            final FileInfoComparator comparator = new FileInfoComparator();
            // Only folders are sorted; video files keep the order File.listFiles returned, which
            // has no guaranteed order.
            Collections.sort(fileItems, comparator);
            // Video files are listed before the sorted folders.
            fileItems.addAll(0, videoFileItems);

            if (adapter != null) {
                adapter.notifyDataSetChanged();
                // Scrolls to the top of the new folder; navigateUp may override this with a saved
                // position afterwards.
                fileListView.setSelection(0);
            }
            Logger2.debug("BaseStatActivity", "updateFileItems end");
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private File[] listFiles(String path) {
        File file = new File(path);
        return file.listFiles();
    }

    /**
     * Counts video files and subfolders directly inside, the same rule as VisibleFileFilter; a
     * file or an empty or unreadable folder gives 0.
     */
    private int countVisibleFiles(File file, boolean isRecursive) {
        int result = 0;
        if (file.isDirectory() && file.listFiles() != null && file.listFiles().length > 0) {
            for (File f : file.listFiles()) {
                if (f.isFile() && isVideoFile(f.getName())) {
                    result++;
                } else if (f.isDirectory()) {
                    result++;
                }
            }
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The back key is always consumed here, so the default back handling never runs;
        // navigateUp decides between going up and finishing.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            navigateUp();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private boolean isVideoFile(String fileName) {
        return LocalVideoPresenter.getInstance().isVideoFile(fileName);
    }

    /**
     * Order matters: the child's entry is removed while currentPath still names it, then
     * updateFileItems switches currentPath to the parent, whose saved position is then looked up.
     * The parent's entry stays in the map.
     */
    public void navigateUp() {
        if (!currentPath.equals(rootPath)) {
            File thisFile = new File(currentPath);
            String parentFilePath = thisFile.getParent();
            if (scrollPositions.containsKey(currentPath)) {
                scrollPositions.remove(currentPath);
            }
            updateFileItems(parentFilePath);
            if (scrollPositions.containsKey(currentPath)) {
                ScrollPosition dirPos = scrollPositions.get(currentPath);
                fileListView.setSelectionFromTop(dirPos.position, dirPos.offsetFromTop);
            }
        } else {
            finish();
        }
    }

    public class FileListAdapter extends CommonAdapter<FileInfo> {

        FileListAdapter(Context context, List<FileInfo> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void convert(ViewHolder holder, final FileInfo item) {

            final ImageView image = (ImageView) holder.findView(R.id.local_video_thumbNail);
            image.setTag(item.getPath());
            ImageButton ibVideoPlay = (ImageButton) holder.findView(R.id.local_video_play_btn);
            TextView tvName = (TextView) holder.findView(R.id.local_video_name);
            TextView tvSize = (TextView) holder.findView(R.id.local_video_size);
            if (item.isDirectory()) {
                image.setImageResource(R.drawable.file_chooser_folder);
                ibVideoPlay.setVisibility(View.GONE);
                tvName.setText(item.getName());
                // Shows the folder's direct entry count followed by a text label.
                String videoSize = item.getVisibleFileCount() + "个文件";
                tvSize.setText(videoSize);
            } else {
                if (isVideoFile(item.getName())) {
                    image.setImageResource(R.drawable.file_chooser_video);
                    ibVideoPlay.setVisibility(View.VISIBLE);
                    // A new listener is set on every bind because the row view is reused for other
                    // items.
                    ibVideoPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Logger2.debug("BaseStatActivity", "play btn clicked!");
                            File file = new File(item.getPath());
                            // Built the same way as in itemClickListener, so both play paths pass
                            // identical data.
                            LocalVideoInfo localVideoInfo =  new LocalVideoInfo(
                                    0,
                                    item.getName(),
                                    "",
                                    "",
                                    item.getName(),
                                    "",
                                    item.getPath(),
                                    item.getSize(),
                                    0,
                                    file.lastModified());
                            LocalVideoPresenter.getInstance().playVideo(FileChooserActivity.this, localVideoInfo);
                            LocalVideoPresenter.getInstance().addVideoFolder(FileChooserActivity.this, localVideoInfo);

                            reportPlayEvent(item);
                        }
                    });
                    final String videoNameWithPostfix = item.getName();
                    // "clip.mp4" shows as "clip"; a name such as ".hidden", with its only dot at
                    // index 0, or with no dot, is shown in full.
                    int indexDot = videoNameWithPostfix.lastIndexOf(".");
                    if (indexDot > 0 && indexDot < videoNameWithPostfix.length()) {
                        final String strNameWithoutPostfix = videoNameWithPostfix.substring(0, indexDot);
                        tvName.setText(strNameWithoutPostfix);
                    } else {
                        tvName.setText(videoNameWithPostfix);
                    }
                    tvSize.setText(FileHelper.formatFileSize(item.getSize()));
                }
            }
        }
    }

    private void showToast(int videoPlayInternalError) {
        Toast.makeText(FileChooserActivity.this, videoPlayInternalError, Toast.LENGTH_SHORT).show();
    }

    private void reportPlayEvent(FileInfo item) {
        int videoSource = LocalVideoInfo.classifySource(item.getPath());
        // classifySource returns -1 when it gives no match, and that is reported as 6.
        videoSource = videoSource == -1 ? 6 : videoSource;

        final String videoName = item.getName();
        String videoType = "";
        if (!TextUtils.isEmpty(videoName)) {
            // The type keeps the dot: "clip.mp4" gives ".mp4".
            videoType = videoName.substring(videoName.lastIndexOf("."));
        }
        EventBus.getDefault().post(
                new MinePageStatisticEvent.VideoCacheEvent(
                        2,
                        videoSource,
                        videoName,
                        "",
                        videoType,
                        item.getSize(),
                        item.getPath()));
    }

    /**
     * Launches LocalVideoModeSelectActivity with the path, name and source code; videoFolder gets
     * the same full file path as videoPath. Type and size are added only when the name has a dot,
     * and size only for an existing video file.
     */
    private void playVideo(String videoPath, String videoName) {
        Intent intent = new Intent(FileChooserActivity.this, LocalVideoModeSelectActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("videoName", videoName);
        int videoSource = LocalVideoInfo.classifySource(videoPath);
        videoSource = videoSource == -1 ? 6 : videoSource;
        intent.putExtra("videoSource", videoSource);
        intent.putExtra("videoFolder", videoPath);
        if (videoName != null && videoName.contains(".")) {
            intent.putExtra("videoType", videoName.substring(videoName.lastIndexOf(".")));
            File file = new File(videoPath);
            if (file.isFile() && isVideoFile(file.getName())) {
                intent.putExtra("videoSize", getVideoSize(file));
            }
        }
        startActivity(intent);
    }

    /**
     * Playlist files ending in ".m3u8" get their size from LocalVideoPresenter.getM3u8Size; if
     * that throws, the plain file size is used instead.
     */
    private static long getVideoSize(File file) {
        long size;
        if (file.getName().endsWith(".m3u8")) {
            try {
                size = LocalVideoPresenter.getM3u8Size(file.getPath());
            } catch (Exception e) {
                size = LocalVideoPresenter.getFileSize(file);
                e.printStackTrace();
            }
        } else {
            size = LocalVideoPresenter.getFileSize(file);
        }
        return size;
    }

    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBackFolder) {
                navigateUp();
            }
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Items come from the adapter, so the position maps straight into fileItems.
            FileInfo item = (FileInfo) adapterView.getAdapter().getItem(position);
            if (item.isDirectory()) {
                // An empty folder is not entered; only a toast is shown.
                if (item.getVisibleFileCount() == 0) {
                    showToast(R.string.empty_dir);
                } else {
                    // Saved before updateFileItems changes currentPath. The first visible row's
                    // top gives a pixel offset, so setSelectionFromTop in navigateUp returns to
                    // the exact scroll spot.
                    scrollPositions.put(currentPath, new ScrollPosition(
                            fileListView.getFirstVisiblePosition(),
                            fileListView.getChildAt(0).getTop()));
                    updateFileItems(item.getPath());
                }
            } else if (isVideoFile(item.getName())) {
                File file = new File(item.getPath());
                LocalVideoInfo localVideoInfo = new LocalVideoInfo(
                        0,
                        item.getName(),
                        "",
                        "",
                        item.getName(),
                        "",
                        item.getPath(),
                        item.getSize(),
                        0,
                        file.lastModified());
                LocalVideoPresenter.getInstance().playVideo(FileChooserActivity.this, localVideoInfo);
                LocalVideoPresenter.getInstance().addVideoFolder(FileChooserActivity.this, localVideoInfo);
                reportPlayEvent(item);
            }
        }
    };

    /**
     * Index of the first visible row and its top edge in pixels relative to the list.
     */
    public class ScrollPosition {
        int position;
        int offsetFromTop;
        public ScrollPosition(int p, int o) {
            position = p;
            offsetFromTop = o;
        }
    }

    /**
     * Accepts video files and every directory, hidden ones included, so folder counts include
     * subfolders with no videos.
     */
    class VisibleFileFilter implements FileFilter {

        public boolean accept(File file) {

            return (file.isFile() && isVideoFile(file.getName()) || file.isDirectory());
        }
    }


    /**
     * Immutable row data: fileSize is 0 for folders and visibleFileCount is 0 for video files.
     */
    public class FileInfo {
        private final String filePath;
        private final String fileName;
        private final long fileSize;
        private final int visibleFileCount;
        private final boolean isDirectory;

        public FileInfo(String filePath, String fileName, long fileSize, int visibleFileCount, boolean isDirectory) {
            this.filePath = filePath;
            this.fileName = fileName;
            this.fileSize = fileSize;
            this.visibleFileCount = visibleFileCount;
            this.isDirectory = isDirectory;
        }

        String getName() {
            return fileName;
        }

        String getPath() {
            return filePath;
        }

        int getVisibleFileCount() {
            return visibleFileCount;
        }

        boolean isDirectory() {
            return isDirectory;
        }

        long getSize() {
            return fileSize;
        }
    }
}

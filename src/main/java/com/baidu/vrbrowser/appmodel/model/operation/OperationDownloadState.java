/*
 * Tracks one operation's segment download, one segment at a time. The caller sets the segment
 * list, then builds the current segment's URL and local path from the shared index, advancing it
 * until hasMoreSegments turns false. The status short follows the attached DownloadTask: 0 at
 * construction, 1 once a task is set or resumed, 3 after a pause.
 */
package com.baidu.vrbrowser.appmodel.model.operation;

import com.baidu.vrbrowser.common.bean.ConfigBean;
import com.baidu.vrbrowser.download.DownloadTask;
import com.baidu.vrbrowser.utils.hlsserver.m3u8.data.Segment;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class OperationDownloadState {

    private DownloadTask downloadTask;
    private List<Segment> segments;
    public boolean segmentStarted = false;

    private final String saveDir;
    private final String urlPrefix;
    private final ConfigBean operationInfo;

    private int segmentIndex = 0; /* 当前片段索引 */
    private short taskStatus;

    public OperationDownloadState(String saveDir, String urlPrefix, ConfigBean operationInfo) {
        this.saveDir = saveDir;
        this.urlPrefix = urlPrefix;
        this.operationInfo = operationInfo;
        this.taskStatus = 0;
    }

    public short getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(short status) {
        this.taskStatus = status;
    }

    /**
     * Requires setSegments first. The index starts at 0, so with 3 segments this turns false after
     * the third advanceSegmentIndex call.
     */
    public boolean hasMoreSegments() {
        return segmentIndex != segments.size();
    }

    public void advanceSegmentIndex() {
        ++segmentIndex;
    }

    public int getSegmentIndex() {
        return segmentIndex;
    }

    public void setSegments(List segments) {
        this.segments = segments;
    }

    public void setDownloadTask(DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
        this.taskStatus = 1;
    }

    public DownloadTask getDownloadTask() {
        return downloadTask;
    }

    public ConfigBean getOperationInfo() {
        return operationInfo;
    }

    public String getSegmentUrl() {
        // The URI is joined with a slash, so prefix p and URI 1.ts give p/1.ts.
        return urlPrefix + "/" + segments.get(segmentIndex).getUri();
    }

    public String getSegmentPath() {
        String path = saveDir + "/" + segments.get(segmentIndex).getUri();
        // Canonical paths resolve "..", so a URI such as ../x.ts resolves outside saveDir and
        // throws instead of writing there.
        if (!isInsideDir(new File(saveDir + "/"), new File(path))) {
            throw new IllegalArgumentException("segment path outside save directory: " + path);
        }
        return path;
    }

    private static boolean isInsideDir(File dir, File target) {
        try {
            String dirPath = dir.getCanonicalPath();
            // The trailing separator stops a directory /a/save from matching /a/saved/x. An
            // IOException counts as outside.
            if (!dirPath.endsWith(File.separator)) {
                dirPath += File.separator;
            }
            return target.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    public void resume() {
        // With no task attached, the status is left unchanged.
        if (downloadTask != null) {
            downloadTask.resume();
            taskStatus = 1;
        }
    }

    public void pause() {
        if (downloadTask != null) {
            downloadTask.pause();
            taskStatus = 3;
        }
    }
}

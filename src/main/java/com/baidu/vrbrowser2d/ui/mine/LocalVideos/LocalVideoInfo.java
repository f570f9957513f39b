/*
 * Holds the metadata of one local video and gives it an identity and an order. Two objects are
 * equal when their paths match ignoring case, and the hash is built to agree with that. compareTo
 * sorts newest lastModified first, and classifySource maps a path to a numeric source code by
 * folder.
 */
package com.baidu.vrbrowser2d.ui.mine.LocalVideos;

import android.text.TextUtils;

public class LocalVideoInfo implements Comparable {

	private int videoId;
	private String title;
	private String album;
	private String artist;
	private String displayName;
	private String mimeType;
	private String path;
	private long size;
	private long duration;
	private long lastModified;

	public LocalVideoInfo() {
	}

	public LocalVideoInfo(int videoId, String title, String album,
			String artist, String displayName, String mimeType, String path,
			long size, long duration, long lastModified) {
		this.videoId = videoId;
		this.title = title;
		this.album = album;
		this.artist = artist;
		this.displayName = displayName;
		this.mimeType = mimeType;
		this.path = path;
		this.size = size;
		this.duration = duration;
		this.lastModified = lastModified;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	/**
	 * Checks substrings in a fixed order and the first match wins, so the code is 1 to 4, or -1
	 * for a null or empty path or no match. For example, "/storage/emulated/0/Download/a.mp4"
	 * gives 4. Because contains is used, the folder may appear anywhere in the path.
	 */
	public static int classifySource(String videoPath) {
		int ret = -1;

		if (!TextUtils.isEmpty(videoPath)) {

			if (videoPath.contains("/storage/emulated/0/BaiduNetdisk")) {
				ret = 1;
			} else if (videoPath.contains("/storage/emulated/0/Android/obb/com.xunlei.downloadprovider")) {
				ret = 2;
			} else if (videoPath.contains("/storage/emulated/0/Movies")) {
				ret = 3;
			} else if (videoPath.contains("/storage/emulated/0/Download")) {
				ret = 4;
			}
		}

		return ret;
	}

	// newest first
	@Override
	public int compareTo(Object another) {

		// The argument must be a LocalVideoInfo, or the cast throws ClassCastException. The
		// difference is reduced to -1, 0 or 1 below rather than cast to int. For example, this=200
		// and another=100 gives -100, then -1, so the newer item sorts first.
		long result = ((LocalVideoInfo) another).getLastModified() - lastModified;

		return result > 0 ? 1 : result == 0 ? 0 : -1;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		LocalVideoInfo that = (LocalVideoInfo) o;

		// Both objects need a non-null path. A null path here throws NullPointerException.
		return path.equalsIgnoreCase(that.path);

	}

	@Override
	public int hashCode() {
		// Same 31-multiplier scheme as String.hashCode, but each char is folded through
		// toUpperCase then toLowerCase, as equalsIgnoreCase compares. So "/A.mp4" and "/a.mp4"
		// hash alike, as equals requires.
		int h = 0;
		for (int i = 0; i < path.length(); i++) {
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(path.charAt(i)));
		}
		return h;
	}
}

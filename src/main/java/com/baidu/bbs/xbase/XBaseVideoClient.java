/*
 * Keeps a fullscreen-video flag and a list of observers, and forwards each video event to every
 * registered observer in the order they were added. XBaseView calls the on* methods from its
 * MediaPlayer listeners, and it sets the flag when it enters or leaves fullscreen playback.
 */
package com.baidu.bbs.xbase;

import java.util.ArrayList;

/**
 * 页面 HTML5 视频的事件分发：XBaseView 播放全屏视频时回调这里，再转给各个观察者。
 */
public class XBaseVideoClient {

    private static final String TAG = "XBaseVideoClient";

    public static interface XBaseVideoClientObserver {
        void onVideoPrepared();
        void onVideoCompletion();
        void onVideoError(int error);
        void onVideoStarted();
        void onVideoPaused();
    }

    /**
     * Duplicates are allowed: an observer added twice is notified twice, and removeObserver drops
     * one occurrence.
     */
    private ArrayList<XBaseVideoClientObserver> mObserverList = new ArrayList<XBaseVideoClientObserver>();

    /**
     * 视频是否正在全屏播放（画面画在视频纹理上）
     */
    private boolean mIsFullscreenVideo = false;

    public XBaseVideoClient(XBaseView view) {
    }

    public void addObserver(XBaseVideoClientObserver observer) {
        mObserverList.add(observer);
    }

    public void removeObserver(XBaseVideoClientObserver observer) {
        mObserverList.remove(observer);
    }

    public boolean getIsFullscreenVideo() {
        return mIsFullscreenVideo;
    }

    /**
     * Only records the state; no observer is notified.
     */
    public void setIsFullscreenVideo(boolean isFullscreenVideo) {
        LogUtils.i(TAG, "setIsFullscreenVideo: " + isFullscreenVideo);
        mIsFullscreenVideo = isFullscreenVideo;
    }

    public void onVideoPrepared() {
        for (int i = 0; i < mObserverList.size(); i++) {
            mObserverList.get(i).onVideoPrepared();
        }
    }

    public void onVideoCompletion() {
        for (int i = 0; i < mObserverList.size(); i++) {
            mObserverList.get(i).onVideoCompletion();
        }
    }

    public void onVideoError(int error) {
        // The code is MediaPlayer's what value, or MEDIA_ERROR_UNKNOWN when XBaseView fails to set
        // up playback.
        LogUtils.i(TAG, "onVideoError: " + error);
        for (int i = 0; i < mObserverList.size(); i++) {
            mObserverList.get(i).onVideoError(error);
        }
    }

    public void onVideoStarted() {
        for (int i = 0; i < mObserverList.size(); i++) {
            mObserverList.get(i).onVideoStarted();
        }
    }

    public void onVideoPaused() {
        for (int i = 0; i < mObserverList.size(); i++) {
            mObserverList.get(i).onVideoPaused();
        }
    }
}

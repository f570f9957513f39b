/*
 * Collects one playback session's metrics in fields, then sends them all as one map through the
 * shared Reporter singleton. init clears state, reads the SDK version from the app's manifest
 * meta-data and initialises Reporter. During playback the player calls setters, the add counters
 * and updateSamplingData. reportAllData works out the real play time, keys every value by its
 * DataReporter item id, sends the map and then resets. Because reset also clears the init flag,
 * init must be called again before each later report; reporting without it only logs an error.
 */
package com.baidu.vr.vrplayer3d;

import static com.baidu.vr.vrplayer3d.DataReporter.*;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.baidu.vr.vrbase.report.Reporter;

import java.util.HashMap;
import java.util.Map;

public class ReportUtils {
    private static final String TAG = "ReportUtils";

    /**
     * Set only at the end of init and cleared by reset. reset runs at the end of every
     * reportAllData, so each successful report needs a fresh init.
     */
    private boolean mIsInited = false;
    private Activity mActivity;
    private int mVersionCode = 0;
    /**
     * Filled from manifest meta-data in init, and passed to Reporter.init. It stays null when the
     * key or the meta-data is missing.
     */
    private String mVersionName = "";
    private int mPlayerType; // 播放器类型
    private int mInteractiveMode; // 交互模式
    private int mDisplayMode; // 播放模式
    private int mSourceType; // 来源
    private int mViewType; // 视频视图类型
    private int mProjectionMode; // 投影模式
    private String mPlayUrl; // 视频链接
    private int mVideoDuration = 0; // 视频时长
    private int mVideoWidth;
    private int mVideoHeight;
    private int mErrorCode = 0; // 错误码
    private int mDetailedErrorCode = 0; // 详尽错误代码
    private long mFirstLoadCost = 0; // 首次加载时长
    private long mSeekLoadAllCost = 0; // seek的总加载时长
    private long mSeekAllCost = 0; // seek开销的总时长
    private int mSeekCount = 0; // seek操作的次数
    private long mAvgDownloadSpeed = 0; // 平均下载速度
    /**
     * -1 means no speed has been sampled yet. The first non-negative sample replaces it, and
     * reportAllData sends 0 in its place.
     */
    private long mMaxDownloadSpeed = -1; // 最大下载速度
    private long mMinDownloadSpeed = -1; // 最小下载速度
    private int mAvgOutputFps = 0; // 平均输出帧率
    private long mAvgBitRate = 0; // 平均码率
    private long mRealPlayTime = 0; // 实际播放时长 全部播放时长 - 所有缓冲时长 - 所有seek加载时长 = 真实播放时长
    private int mBufferCount = 0; // 播放过程中的缓冲次数
    private long mBufferAllTime = 0; // 播放过程中总共的缓冲时长
    private String mVideoName = "";
    private float mPlayPercentageWhenExit = 0.0f;
    /**
     * Sent under the start-play-time id, while mDurationOfUse goes under the video-play-time id.
     */
    private long mEnterSdkTime = 0;
    private long mDurationOfUse = 0;
    private int mExitMode = -1;
    private int mPauseCount = 0;
    private int mAvgDecodeFps = 0;
    private int mAvgRenderFps = 0;
    private float mAvgRenderLoopTime = 0.0f;
    /**
     * mSamplingCount counts every sample, while mSamplingSpeedCount counts only samples with a
     * non-negative download speed. This keeps the speed average apart from samples without a
     * speed.
     */
    private int mSamplingCount = 0;
    private int mSamplingSpeedCount = 0;
    private long mDownloadSpeedSum = 0;
    private float mOutputFpsSum = 0.0f;
    private float mDecodeFpsSum = 0.0f;
    private float mRenderFpsSum = 0.0f;
    private float mRenderLoopTimeSum = 0.0f;
    private long mBitRateSum = 0;
    /**
     * The total from which buffering and seek loading are subtracted to get the real play time.
     */
    private long mPlayingAllTime = 0; // 全部播放时长
    private String mHttpUrl = "";
    private int mHttpCode = 0;
    private int mHttpError = 0;
    private String mRemoteIp = "";
    private int mTcpFamily = 0;
    private int mRemotePort = 0;
    private int mTcpError = 0;
    private int mDecodeError = 0;
    private int mDecoderInit = -1;

    private float mAvgFramesPerSecond = 0.0f;

    private static final int SERVICE_ID = 10400;
    private static final int SOFT_ID = 159;

    /**
     * reset runs first so a reused instance drops the previous session's values. mActivity must be
     * stored before the version lookups, because getApplicationInfo reads it. mIsInited is set
     * only after Reporter.init returns.
     */
    void init(Activity activity) {
        reset();
        mActivity = activity;

        mVersionCode = getVersionCode("vrplayer3dSdkVersionCode");
        mVersionName = getVersionName("vrplayer3dSdkVersionName");

        // Reporter gets the application context rather than the activity, the fixed soft and
        // service ids, and the version name, which may be null.
        Reporter.getInstance().init(activity.getApplicationContext(), getSoftId(), getServiceId(), mVersionName);
        mIsInited = true;
    }

    /**
     * Restores per-session defaults: -1 for the mode and type fields, 0 for the source type, and
     * empty strings for text. It also clears mIsInited. mActivity and the version fields are left
     * as they are.
     */
    private void reset() {
        mPlayerType = -1;
        mInteractiveMode = -1;
        mDisplayMode = -1;
        mSourceType = 0;
        mViewType = -1;
        mProjectionMode = -1;
        mPlayUrl = "";
        mVideoDuration = 0;
        mVideoWidth = 0;
        mVideoHeight = 0;
        mErrorCode = 0;
        mDetailedErrorCode = 0;
        mFirstLoadCost = 0;
        mSeekLoadAllCost = 0;
        mSeekAllCost = 0;
        mSeekCount = 0;
        mAvgDownloadSpeed = 0;
        mMaxDownloadSpeed = -1;
        mMinDownloadSpeed = -1;
        mAvgOutputFps = 0;
        mAvgBitRate = 0;
        mRealPlayTime = 0;
        mBufferCount = 0;
        mBufferAllTime = 0;
        mVideoName = "";
        mPlayPercentageWhenExit = 0.0f;
        mEnterSdkTime = 0;
        mDurationOfUse = 0;
        mExitMode = -1;
        mPauseCount = 0;
        mAvgDecodeFps = 0;
        mAvgRenderFps = 0;
        mAvgRenderLoopTime = 0.0f;
        mAvgFramesPerSecond = 0.0f;
        mSamplingCount = 0;
        mSamplingSpeedCount = 0;
        mDownloadSpeedSum = 0;
        mOutputFpsSum = 0.0f;
        mDecodeFpsSum = 0.0f;
        mRenderFpsSum = 0.0f;
        mRenderLoopTimeSum = 0.0f;
        mBitRateSum = 0;
        mPlayingAllTime = 0;
        mHttpUrl = "";
        mHttpCode = 0;
        mHttpError = 0;
        mRemoteIp = "";
        mTcpFamily = 0;
        mRemotePort = 0;
        mTcpError = 0;
        mDecodeError = 0;
        mDecoderInit = -1;
        mIsInited = false;
    }

    /**
     * Returns null when there is no meta-data, and getString also returns null when the key is
     * absent.
     */
    private String getVersionName(String key) {
        Bundle metaData = getMetaData();
        if (metaData != null) {
            return metaData.getString(key);
        } else {
            return null;
        }
    }

    /**
     * Returns 0 when there is no meta-data; Bundle.getInt also returns 0 for a missing key.
     */
    private int getVersionCode(String key) {
        Bundle metaData = getMetaData();
        if (metaData != null) {
            return metaData.getInt(key);
        } else {
            return 0;
        }
    }

    /**
     * On NameNotFoundException it logs the error and returns null, which getMetaData passes on as
     * a null bundle.
     */
    private ApplicationInfo getApplicationInfo() {
        PackageManager packageManager = mActivity.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "PackageManager.NameNotFoundException : " + e.toString());
        }

        return applicationInfo;
    }

    private Bundle getMetaData() {
        ApplicationInfo applicationInfo = getApplicationInfo();
        Bundle metaData = null;

        if (applicationInfo != null) {
            metaData = applicationInfo.metaData;
        }
        return metaData;
    }

    private int getSoftId() {
        return SOFT_ID;
    }

    private int getServiceId() {
        return SERVICE_ID;
    }

    void setPlayerType(int playerType) {
        mPlayerType = playerType;
    }

    void setInteractiveMode(int interactiveMode) {
        mInteractiveMode = interactiveMode;
    }

    void setDisplayMode(int displayMode) {
        mDisplayMode = displayMode;
    }

    void setSourceType(int sourceType) {
        mSourceType = sourceType;
    }

    void setViewType(int viewType) {
        mViewType = viewType;
    }

    void setProjectionMode(int projectionMode) {
        mProjectionMode = projectionMode;
    }

    void setPlayUrl(String playUrl) {
        mPlayUrl = playUrl;
    }

    void setVideoDuration(int videoDuration) {
        mVideoDuration = videoDuration;
    }

    void setAvgFramesPerSecond(float avgFramesPerSecond) {
        mAvgFramesPerSecond = avgFramesPerSecond;
        LogUtils.d(TAG, "mAvgFramesPerSecond:" + mAvgFramesPerSecond);
    }

    void setVideoWidth(int videoWidth) {
        mVideoWidth = videoWidth;
    }

    void setVideoHeight(int videoHeight) {
        mVideoHeight = videoHeight;
    }

    void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    void setDetailedErrorCode(int detailedErrorCode) {
        mDetailedErrorCode = detailedErrorCode;
    }

    void setFirstLoadCost(long firstLoadCost) {
        mFirstLoadCost = firstLoadCost;
    }

    /**
     * Accumulates across all seeks until reset. The total is also subtracted from the playing time
     * in calculateRealPlayTime.
     */
    void addSeekLoadAllCost(long seekLoadCost) {
        mSeekLoadAllCost += seekLoadCost;
    }

    void addSeekAllCost(long seekCost) {
        mSeekAllCost += seekCost;
    }

    void addSeekCount() {
        mSeekCount++;
    }

    /**
     * Folds one periodic sample into running sums and recomputes every average at once. The
     * counter is incremented before dividing, so the divisor is at least 1. For example, speeds
     * 100, -1 and 300 give a speed count of 2, a sum of 400, an average of 200, a maximum of 300
     * and a minimum of 100, while mSamplingCount is 3.
     */
    void updateSamplingData(long downloadSpeed, long bitRate, float outputFps,
                            float decodeFps, float renderFps, float renderLoopTime) {
        mSamplingCount++;

        // A negative speed skips only the speed statistics; the other values in the same sample
        // are still summed.
        if (downloadSpeed >= 0) {
            mSamplingSpeedCount++;

            mDownloadSpeedSum += downloadSpeed;
            // The -1 sentinel means the first real speed always becomes both maximum and minimum.
            if (mMaxDownloadSpeed == -1) {
                mMaxDownloadSpeed = downloadSpeed;
            } else if (mMaxDownloadSpeed < downloadSpeed) {
                mMaxDownloadSpeed = downloadSpeed;
            }

            if (mMinDownloadSpeed == -1) {
                mMinDownloadSpeed = downloadSpeed;
            } else if (mMinDownloadSpeed > downloadSpeed) {
                mMinDownloadSpeed = downloadSpeed;
            }

            // Integer division: a sum of 401 over 2 samples gives 200.
            mAvgDownloadSpeed = mDownloadSpeedSum / mSamplingSpeedCount;
        }

        mOutputFpsSum += outputFps;
        mDecodeFpsSum += decodeFps;
        mRenderFpsSum += renderFps;
        mRenderLoopTimeSum += renderLoopTime;
        mBitRateSum += bitRate;

        // The cast binds to the sum before the division, so the result is an integer quotient of
        // the truncated sum. For example, 59.9 over 2 samples gives 59 / 2 = 29.
        mAvgOutputFps = (int) mOutputFpsSum / mSamplingCount;
        mAvgDecodeFps = (int) mDecodeFpsSum / mSamplingCount;
        mAvgRenderFps = (int) mRenderFpsSum / mSamplingCount;
        // The render loop average stays a float division, and the bitrate average below is a long
        // integer division.
        mAvgRenderLoopTime = mRenderLoopTimeSum / mSamplingCount;
        mAvgBitRate = mBitRateSum / mSamplingCount;
    }

    void setPlayingAllTime(long playingAllTime) {
        mPlayingAllTime = playingAllTime;
    }

    void setHttpUrl(String httpUrl) {
        mHttpUrl = httpUrl;
    }

    void setHttpCode(int httpCode) {
        mHttpCode = httpCode;
    }

    void setHttpError(int httpError) {
        mHttpError = httpError;
    }

    void setTcpFamily(int tcpFamily) {
        mTcpFamily = tcpFamily;
    }

    void setRemoteIp(String remoteIp) {
        mRemoteIp = remoteIp;
    }

    void setRemotePort(int remotePort) {
        mRemotePort = remotePort;
    }

    void setTcpError(int tcpError) {
        mTcpError = tcpError;
    }

    void setDecodeError(int decodeError) {
        mDecodeError = decodeError;
    }

    void setDecoderInit(int decoderInit) {
        mDecoderInit = decoderInit;
    }

    /**
     * For example, 60000 playing, minus 5000 buffering, minus 2000 seek loading gives 53000. A
     * negative result is clamped to 0.
     */
    private void calculateRealPlayTime() {
        mRealPlayTime = mPlayingAllTime - mBufferAllTime - mSeekLoadAllCost;

        mRealPlayTime = mRealPlayTime > 0 ? mRealPlayTime : 0;
    }

    void addBufferCount() {
        mBufferCount++;
    }

    /**
     * Buffered time accumulates until reset, and calculateRealPlayTime subtracts it from the
     * playing time.
     */
    void addBufferTime(long bufferTime) {
        mBufferAllTime += bufferTime;
    }

    void setVideoName(String videoName) {
        mVideoName = videoName;
        LogUtils.d(TAG, "setVideoName mVideoName:" + mVideoName);
    }

    void setPlayPercentageWhenExit(float playPercentageWhenExit) {
        mPlayPercentageWhenExit = playPercentageWhenExit;
    }

    void setEnterSdkTime(long enterSdkTime) {
        mEnterSdkTime = enterSdkTime;
    }

    void setDurationOfUse(long durationOfUse) {
        mDurationOfUse = durationOfUse;
    }

    void setExitMode(int exitMode) {
        mExitMode = exitMode;
    }

    void addPauseCount() {
        mPauseCount++;
    }

    /**
     * Runs calculateRealPlayTime first, so the real play time reflects the latest playing, buffer
     * and seek totals. Each key is the item id in decimal, such as "22" for the real play time.
     */
    void reportAllData() {
        if (mIsInited) {
            calculateRealPlayTime();

            LogUtils.d(TAG, "mVideoName:" + mVideoName);
            Map<String, Object> reportMap = new HashMap<String, Object>();
            reportMap.put(Integer.toString(REPORT_KID_PLAYER_TYPE), mPlayerType);
            reportMap.put(Integer.toString(REPORT_KID_SOURCE_TYPE), mSourceType);
            reportMap.put(Integer.toString(REPORT_KID_PLAY_URL), mPlayUrl);
            reportMap.put(Integer.toString(REPORT_KID_VIDEO_DURATION), mVideoDuration);
            reportMap.put(Integer.toString(REPORT_KID_VIDEO_WIDTH), mVideoWidth);
            reportMap.put(Integer.toString(REPORT_KID_VIDEO_HEIGHT), mVideoHeight);
            reportMap.put(Integer.toString(REPORT_KID_ERROR_CODE), mErrorCode);
            reportMap.put(Integer.toString(REPORT_KID_DETAILED_ERROR_CODE), mDetailedErrorCode);
            reportMap.put(Integer.toString(REPORT_KID_FIRST_LOAD_COST), mFirstLoadCost);
            reportMap.put(Integer.toString(REPORT_KID_SEEK_LOAD_ALL_COST), mSeekLoadAllCost);
            reportMap.put(Integer.toString(REPORT_KID_SEEK_ALL_COST), mSeekAllCost);
            reportMap.put(Integer.toString(REPORT_KID_SEEK_COUNT), mSeekCount);
            reportMap.put(Integer.toString(REPORT_KID_AVG_DOWNLOAD_SPEED), mAvgDownloadSpeed);
            // The -1 sentinel is sent as 0 when no valid speed was ever sampled.
            reportMap.put(Integer.toString(REPORT_KID_MAX_DOWNLOAD_SPEED), mMaxDownloadSpeed == -1 ? 0 : mMaxDownloadSpeed);
            reportMap.put(Integer.toString(REPORT_KID_MIN_DOWNLOAD_SPEED), mMinDownloadSpeed == -1 ? 0 : mMinDownloadSpeed);
            reportMap.put(Integer.toString(REPORT_KID_AVG_OUTPUT_FPS), mAvgOutputFps);
            reportMap.put(Integer.toString(REPORT_KID_AVG_BITRATE), mAvgBitRate);
            reportMap.put(Integer.toString(REPORT_KID_REAL_PLAY_TIME), mRealPlayTime);
            reportMap.put(Integer.toString(REPORT_KID_BUFFER_COUNT), mBufferCount);
            reportMap.put(Integer.toString(REPORT_KID_BUFFER_TIME), mBufferAllTime);
            reportMap.put(Integer.toString(REPORT_KID_VIDEO_NAME), mVideoName);
            reportMap.put(Integer.toString(REPORT_KID_PLAY_PERCENTAGE_WHEN_EXIT), mPlayPercentageWhenExit);
            reportMap.put(Integer.toString(REPORT_KID_START_PLAY_TIME), mEnterSdkTime);
            reportMap.put(Integer.toString(REPORT_KID_VIDEO_PLAY_TIME), mDurationOfUse);
            reportMap.put(Integer.toString(REPORT_KID_EXIT_MODE), mExitMode);
            reportMap.put(Integer.toString(REPORT_KID_PAUSE_COUNT), mPauseCount);
            reportMap.put(Integer.toString(REPORT_KID_AVG_DECODE_FPS), mAvgDecodeFps);
            reportMap.put(Integer.toString(REPORT_KID_AVG_RENDER_FPS), mAvgRenderFps);
            reportMap.put(Integer.toString(REPORT_KID_AVG_RENDER_LOOP_TIME), mAvgRenderLoopTime);
            reportMap.put(Integer.toString(REPORT_KID_AVG_FRAMES_PER_SECOND), mAvgFramesPerSecond);
            reportMap.put(Integer.toString(REPORT_KID_HTTP_URL), mHttpUrl);
            reportMap.put(Integer.toString(REPORT_KID_HTTP_CODE), mHttpCode);
            reportMap.put(Integer.toString(REPORT_KID_HTTP_ERROR), mHttpError);
            reportMap.put(Integer.toString(REPORT_KID_REMOTE_IP), mRemoteIp);
            reportMap.put(Integer.toString(REPORT_KID_REMOTE_PORT), mRemotePort);
            reportMap.put(Integer.toString(REPORT_KID_TCP_FAMILY), mTcpFamily);
            reportMap.put(Integer.toString(REPORT_KID_TCP_ERROR), mTcpError);
            reportMap.put(Integer.toString(REPORT_KID_MEDIA_INFO_VIDEO_DECODE_ERROR), mDecodeError);
            reportMap.put(Integer.toString(REPORT_KID_MEDIA_INFO_VIDEO_DECODER_INIT), mDecoderInit);

            LogUtils.d(TAG, "reportMap:" + reportMap);
            Reporter.getInstance().report(REPORT_MID_PLAY, reportMap);

            // Clears all values and the init flag, so the same session cannot be sent twice, and a
            // later report needs init again.
            reset();
        } else {
            LogUtils.e(TAG, "ReporterInstance not init");
        }
    }
}

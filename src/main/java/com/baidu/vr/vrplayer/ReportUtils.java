/*
 * Collects one playback session's statistics in fields that the player fills through setters,
 * counters and periodic samples, then sends them all as a single map through Reporter. init must
 * run first: it resets the fields, reads version data from the manifest meta data, initialises
 * Reporter and sets mIsInited, without which reportAllData only logs an error. updateSamplingData
 * keeps running sums and recomputes every average on each sample. reportAllData derives the real
 * play time, maps each field to a numeric string key, reports, and resets for the next session
 * while staying initialised.
 */
package com.baidu.vr.vrplayer;

import android.app.Activity;

import com.baidu.vr.vrbase.report.Reporter;

import java.util.HashMap;
import java.util.Map;

public class ReportUtils {
	/**
	 * Log tag for the LogUtils calls in this class.
	 */
	private static final String TAG = "ReportUtils";
	/**
	 * Handed to Reporter.init through getServiceId.
	 */
	private static final int SERVICE_ID = 10400;
	/**
	 * Handed to Reporter.init through getSoftId.
	 */
	private static final int SOFT_ID = 158;

	// 接入方activity
	private Activity mActivity;

	/**
	 * Set only by init and never cleared here, so one init covers every later report.
	 */
	private boolean mIsInited = false;

	/**
	 * Filled by init from manifest meta data; 0 when the key is absent.
	 */
	private int mVersionCode = 0;
	/**
	 * Passed to Reporter.init; null when the meta data lacks the version name key.
	 */
	private String mVersionName = "";

	// 播放器类型PlayerType
	private int mPlayerType;

	// 交互模式InteractiveMode
	private int mInteractiveMode;

	// 屏幕类别DisplayMode
	private int mDisplayMode;

	// 来源SourceType
	private int mSourceType;

	// 视图类型ViewType
	private int mViewType;

	// 投影模式
	private int mProjectionMode;

	// 播放的地址
	private String mPlayUrl;

	// 视频总时长
	private int mVideoDuration;

	// 视频宽度
	private int mVideoWidth;
	// 视频高度
	private int mVideoHeight;

	// 错误码
	private int mErrorCode;

	// 详细错误码
	private int mDetailedErrorCode;

	// 首次加载耗时
	private long mFirstLoadCost;

	// 所有seek缓存耗时，
	private long mSeekLoadAllCost;

	// seek的总耗时
	private long mSeekAllCost;

	// seek的次数
	private int mSeekCount;

	// 平均下载速度
	private long mAvgDownloadSpeed;

	// 最大下载速度
	private long mMaxDownloadSpeed;

	// 最小下载速度
	private long mMinDownloadSpeed;

	// 平均输出fps
	private float mAvgOutputFps;

	/**
	 * Set from outside rather than from samples and sent as a float under key 34.
	 */
	private float mAvgFramesPerSecond;// 平均帧率

	// 平均码率
	private long mAvgBitRate;

	// 实际播放时间(总播放时间-缓存总时间-seek缓存总时间)
	private long mRealPlayTime;

	// 视频缓存次数
	private int mBufferCount;

	// 所有缓存时间
	private long mBufferAllTime;

	// 视频文件名
	private String mVideoName;

	// 退出时所播放的百分比
	private float mPlayPercentageWhenExit;

	// 进入SDK时间
	private long mEnterSdkTime;

	// 使用时间
	private long mDurationOfUse;

	// 退出方式ExitMode
	private int mExitMode;

	// 暂停次数
	private int mPauseCount;

	// 平均解码fps
	private float mAvgDecodeFps;

	// 平均上屏渲染fps
	private float mAvgRenderFps;

	// 平均渲染绘制循环耗时
	private float mAvgRenderLoopTime;

	// 下载采样次数
	private int mSamplingSpeedCount;

	// 采样次数
	private int mSamplingCount;

	// 逐渐增加，动态的下载速度的总值，后续用于计算均值
	private long mDownloadSpeedSum;

	// 逐渐增加，动态的输出帧率的总值，后续用于计算均值
	private float mOutputFpsSum;

	// 逐渐增加，动态的解码帧率的总值，后续用于计算均值
	private float mDecodeFpsSum;

	// 逐渐增加，动态的渲染帧率的总值，后续用于计算均值
	private float mRenderFpsSum;

	// 逐渐增加，动态的渲染耗时总值，后续用于计算均值
	private float mRenderLoopTimeSum;

	// 逐渐增加，动态的码率总值，后续用于计算均值
	private long mBitRateSum;

	// 总播放时间
	private long mPlayingAllTime;

	// Http url
	private String mHttpUrl;

	// Http返回码
	private int mHttpCode;

	// Http错误码
	private int mHttpError;

	// Tcp 远端 IP
	private String mRemoteIp;

	// Tcp family，连接成功后的类型
	private int mTcpFamily;

	// Tcp的端口号
	private int mRemotePort;

	// Tcp错误码
	private int mTcpError;

	// 解码失败时的错误码
	private int mDecodeError;

	// 解码器的初始化结果
	private int mDecoderInit;

	// 是否是重连
	private int mIsRestart;

	/**
	 * The activity must be non-null, because its application context is read right away. Calling
	 * init again wipes whatever has been collected so far.
	 */
	void init(Activity activity) {
		reset();

		mActivity = activity;

		mVersionCode = Utils.getVersionCode(mActivity
				.getApplicationContext());
		mVersionName = Utils.getVersionName(mActivity
				.getApplicationContext());

		Reporter.getInstance()
				.init(activity.getApplicationContext(), getSoftId(),
						getServiceId(), mVersionName);
		mIsInited = true;
	}

	/**
	 * Restores per-session defaults. -1 marks a mode, exit mode or decoder result as not yet set,
	 * and -1 download speeds mean "no sample yet". mActivity, the version fields and mIsInited are
	 * left alone.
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
		// The -1 sentinels let updateSamplingData take the first valid speed as both max and min,
		// and reportAllData sends 0 if no speed ever arrived.
		mMaxDownloadSpeed = -1;
		mMinDownloadSpeed = -1;
		mAvgOutputFps = 0;
		mAvgFramesPerSecond = 0;
		mAvgBitRate = 0;
		mRealPlayTime = 0;
		mBufferCount = 0;
		mBufferAllTime = 0;
		mVideoName = "";
		mPlayPercentageWhenExit = 0;
		mEnterSdkTime = 0;
		mDurationOfUse = 0;
		mExitMode = -1;
		mPauseCount = 0;

		mAvgDecodeFps = 0;
		mAvgRenderFps = 0;
		mAvgRenderLoopTime = 0;
		mSamplingCount = 0;
		mSamplingSpeedCount = 0;

		mDownloadSpeedSum = 0;
		mOutputFpsSum = 0;
		mDecodeFpsSum = 0;
		mRenderFpsSum = 0;
		mRenderLoopTimeSum = 0;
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
		mIsRestart = 0;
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

	void setAvgFramesPerSecond(float f) {
		mAvgFramesPerSecond = f;
		LogUtils.d(TAG, "mAvgFramesPerSecond:" + f);
	}

	void setVideoWidth(int width) {
		mVideoWidth = width;
	}

	void setVideoHeight(int height) {
		mVideoHeight = height;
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
	 * Summed over all seeks, then subtracted from total play time in calculateRealPlayTime.
	 */
	void addSeekLoadAllCost(long seekLoadAllCost) {
		mSeekLoadAllCost += seekLoadAllCost;
	}

	void addSeekAllCost(long seekAllCost) {
		mSeekAllCost += seekAllCost;
	}

	void addSeekCount() {
		++mSeekCount;
	}

	/**
	 * Each call counts one sample for the fps, render-time and bitrate averages. A negative
	 * downloadSpeed is left out of the speed statistics only.
	 */
	void updateSamplingData(long downloadSpeed, long bitRate,
			float dynOutputFps, float dynDecodeFps, float dynRenderFps,
			float dynRenderLoopTime) {
		++mSamplingCount;

		// 下载速度
		if (downloadSpeed >= 0) {
			// Separate counter so the speed average divides only by valid samples. Example: speeds
			// 100, -1, 200 give mSamplingSpeedCount 2, sum 300, average 150, while mSamplingCount
			// is 3.
			++mSamplingSpeedCount;
			mDownloadSpeedSum += downloadSpeed;
			// While the sentinel is still -1, the first valid speed becomes the maximum.
			if (mMaxDownloadSpeed == -1) {
				mMaxDownloadSpeed = downloadSpeed;
			} else if (mMaxDownloadSpeed < downloadSpeed) {
				mMaxDownloadSpeed = downloadSpeed;
			}

			// The same sentinel rule for the minimum. Example: 100 then 200 leaves min 100 and max
			// 200.
			if (mMinDownloadSpeed == -1) {
				mMinDownloadSpeed = downloadSpeed;
			} else if (mMinDownloadSpeed > downloadSpeed) {
				mMinDownloadSpeed = downloadSpeed;
			}

			// Long division truncates: a sum of 301 over 2 samples gives 150.
			mAvgDownloadSpeed = mDownloadSpeedSum / mSamplingSpeedCount;
		}

		// 累加各项采样值
		mOutputFpsSum += dynOutputFps;
		mDecodeFpsSum += dynDecodeFps;
		mRenderFpsSum += dynRenderFps;
		mRenderLoopTimeSum += dynRenderLoopTime;

		// bitRate is added even when negative, unlike downloadSpeed.
		mBitRateSum += bitRate;

		// 根据总和以及采样次数，计算对应的均值
		mAvgOutputFps = mOutputFpsSum / mSamplingCount;

		mAvgDecodeFps = mDecodeFpsSum / mSamplingCount;
		mAvgRenderFps = mRenderFpsSum / mSamplingCount;
		mAvgRenderLoopTime = mRenderLoopTimeSum / mSamplingCount;
		// Long division, so the bitrate average truncates like the speed average.
		mAvgBitRate = mBitRateSum / mSamplingCount;

	}

	/**
	 * Total play time, from which buffer and seek-load time are subtracted.
	 */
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
	 * Real play time is total minus buffering minus seek loading, clamped at zero. Example: 10000
	 * - 1500 - 500 = 8000. With 9000 of buffering and 2000 of seek loading the result is -1000,
	 * which becomes 0.
	 */
	private void calculateRealPlayTime() {
		// 实际播放时间
		mRealPlayTime = mPlayingAllTime - mBufferAllTime
				- mSeekLoadAllCost;
		if (mRealPlayTime < 0) {
			mRealPlayTime = 0;
		}

	}

	/**
	 * Sent under key 23. Its total time accumulates separately in addBufferTime.
	 */
	void addBufferCount() {
		++mBufferCount;
	}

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

	void setDurationOfUse(long duration) {
		mDurationOfUse = duration;
	}

	void setExitMode(int exitMode) {
		mExitMode = exitMode;
	}

	void addPauseCount() {
		++mPauseCount;
	}

	/**
	 * Stored as 1 or 0 so it goes into the map as an int under key 69.
	 */
	void setRestart(boolean isRestart) {
		mIsRestart = isRestart ? 1 : 0;
	}

	/**
	 * The map is keyed by decimal strings, "1" to "34" and "60" to "69", and autoboxing wraps the
	 * primitives. After Reporter.report the fields are reset.
	 */
	@SuppressWarnings("boxing")
	void reportAllData() {
		// Without init nothing is sent and nothing is reset, so the values keep accumulating.
		if (mIsInited) {

			// 需要计算的数据先进行一次计算
			calculateRealPlayTime();

			Map<String, Object> reportMap = new HashMap<String, Object>();

			reportMap.put(Integer.toString(1), mPlayerType);
			reportMap.put(Integer.toString(2), mInteractiveMode);
			reportMap.put(Integer.toString(3), mDisplayMode);
			reportMap.put(Integer.toString(4), mSourceType);
			reportMap.put(Integer.toString(5), mViewType);
			reportMap.put(Integer.toString(6), mProjectionMode);
			reportMap.put(Integer.toString(7), mPlayUrl);

			reportMap.put(Integer.toString(8), mVideoDuration);
			reportMap.put(Integer.toString(9), mVideoWidth);
			reportMap.put(Integer.toString(10), mVideoHeight);
			reportMap.put(Integer.toString(11), mErrorCode);
			reportMap.put(Integer.toString(12), mDetailedErrorCode);

			reportMap.put(Integer.toString(13), mFirstLoadCost);
			reportMap.put(Integer.toString(14), mSeekLoadAllCost);
			reportMap.put(Integer.toString(15), mSeekAllCost);
			reportMap.put(Integer.toString(16), mSeekCount);
			reportMap.put(Integer.toString(17), mAvgDownloadSpeed);
			// Both branches are long, so the value is boxed as a Long, and 0 replaces the
			// no-sample sentinel.
			reportMap.put(Integer.toString(18),
					mMaxDownloadSpeed == -1 ? 0L : mMaxDownloadSpeed);
			reportMap.put(Integer.toString(19),
					mMinDownloadSpeed == -1 ? 0L : mMinDownloadSpeed);
			// Truncated to int: an average of 29.7 is sent as 29. Keys 31 and 32 do the same,
			// while key 33 stays a float.
			reportMap.put(Integer.toString(20), (int)mAvgOutputFps);
			reportMap.put(Integer.toString(21), mAvgBitRate);
			reportMap.put(Integer.toString(22), mRealPlayTime);
			reportMap.put(Integer.toString(23), mBufferCount);
			reportMap.put(Integer.toString(24), mBufferAllTime);
			reportMap.put(Integer.toString(25), mVideoName);
			reportMap.put(Integer.toString(26), mPlayPercentageWhenExit);
			reportMap.put(Integer.toString(27), mEnterSdkTime);
			reportMap.put(Integer.toString(28), mDurationOfUse);
			reportMap.put(Integer.toString(29), mExitMode);
			reportMap.put(Integer.toString(30), mPauseCount);
			reportMap.put(Integer.toString(31), (int)mAvgDecodeFps);
			reportMap.put(Integer.toString(32), (int)mAvgRenderFps);
			reportMap.put(Integer.toString(33), mAvgRenderLoopTime);
			
			reportMap.put(Integer.toString(34), mAvgFramesPerSecond);

			reportMap.put(Integer.toString(60), mHttpUrl);
			reportMap.put(Integer.toString(61), mHttpCode);
			reportMap.put(Integer.toString(62), mHttpError);
			reportMap.put(Integer.toString(63), mRemoteIp);
			reportMap.put(Integer.toString(64), mRemotePort);
			reportMap.put(Integer.toString(65), mTcpFamily);
			reportMap.put(Integer.toString(66), mTcpError);
			reportMap.put(Integer.toString(67), mDecodeError);
			reportMap.put(Integer.toString(68), mDecoderInit);
			reportMap.put(Integer.toString(69), mIsRestart);

			// 上报播放信息
			LogUtils.d(TAG, "reportMap:" + reportMap.toString());
			Reporter.getInstance().report(2452, reportMap);

			// Clears the session so the next playback starts from defaults. mIsInited stays true,
			// so no new init is needed.
			reset();
		} else {
			// Reached when reportAllData runs before init.
			LogUtils.e(TAG, "ReporterInstance not init");
		}
	}
}

/*
 * Measures frame rate and average per-frame work time over windows of just over one second. The
 * caller wraps each frame in start() then stop(). stop() counts the frame and adds its
 * start-to-stop time. When more than 1000 ms have passed since the window opened, it publishes
 * both figures and opens a new window.
 */
package com.baidu.vr.vrplayer3d;

public class Fps {

    private static final long kFpsCalcInterval = 1000;

    private String tag = this.getClass().getSimpleName();

    private long mLastCalcTimestamp = 0;
    private int mFrameCount = 0;
    private long mLastStartTimestamp = 0;
    private long mTotalLoopTime = 0;
    private float mFps =  0.0f;
    private float mAvgLoopTime = 0.0f;

    public void start() {
        mLastStartTimestamp = System.currentTimeMillis();
    }

    public void stop() {
        long thisTime = System.currentTimeMillis();
        // The first stop() only opens the window, so getFps and getLoopTime return 0 until a full
        // window has closed.
        if (mLastCalcTimestamp == 0) {
            mLastCalcTimestamp = thisTime;
        } else {
            if (thisTime - mLastCalcTimestamp > kFpsCalcInterval) {
                // For example, 45 frames over 1500 ms gives 45 * 1000 / 1500 = 30 fps. The frame
                // that closes a window is counted in the next one, because the count is reset
                // before the increment below.
                mFps = mFrameCount * 1000f / (thisTime - mLastCalcTimestamp);
                if (mFrameCount > 0) {
                    mAvgLoopTime = mTotalLoopTime * 1.0f / mFrameCount;
                }
                mFrameCount = 0;
                mLastCalcTimestamp = thisTime;
                mTotalLoopTime = 0;
            }
        }
        mFrameCount++;

        long frameTime = thisTime - mLastStartTimestamp;
        mTotalLoopTime += frameTime;
    }

    public float getFps() {
        return mFps;
    }

    public float getLoopTime() {
        return mAvgLoopTime;
    }
}

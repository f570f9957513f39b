package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for SwipeToLoadLayout's SwipeRefreshHeaderLayout (served only by JitPack), under the
 * obfuscated names its subclasses override: a() = onRefresh, b() = onPrepare,
 * a(int, boolean, boolean) = onMove, c() = onRelease, d() = onComplete, e() = onReset.
 * SwipeToLoadLayout calls them on its header as the pull goes on.
 */
public class g_2 extends FrameLayout {

    public g_2(Context context) {
        super(context);
    }

    public g_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public g_2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void a() {
    }

    public void b() {
    }

    public void a(int y, boolean isComplete, boolean automatic) {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }
}

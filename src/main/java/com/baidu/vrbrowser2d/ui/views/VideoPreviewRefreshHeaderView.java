/*
 * Header that fades its loading layout in as the pull distance passes through a band centred on
 * the header. Sizes are read in onFinishInflate, and the override taking a distance sets the alpha
 * only while the pull is not complete.
 */
package com.baidu.vrbrowser2d.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.aspsine.swipetoloadlayout.g_2;
import com.baidu.vrbrowser2d.R;

public class VideoPreviewRefreshHeaderView extends g_2 {

    int headerHeight;
    int loadingHeight;
    LinearLayout loadingLayout;

    public VideoPreviewRefreshHeaderView(Context context) {
        this(context, null);
    }

    public VideoPreviewRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPreviewRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        headerHeight = getResources().getDimensionPixelOffset(R.dimen.refresh_header_height);
        loadingHeight = getResources().getDimensionPixelOffset(R.dimen.video_preview_refresh_loading_height);
    }

    @Override
    public void e() {
    }


    @Override
    public void a(int y, boolean complete, boolean automatic) {
        if (!complete) {
            // Example with headerHeight 100 and loadingHeight 40: below 30 the alpha is 0, at 50
            // it is (50 - 30) / 40 = 0.5, and from 70 up it is 1.
            if (y < (headerHeight - loadingHeight) / 2) {
                loadingLayout.setAlpha(0);
            } else if (y < (headerHeight + loadingHeight) / 2) {
                loadingLayout.setAlpha((y - (headerHeight - loadingHeight) / 2) * 1.0f / loadingHeight);
            } else {
                loadingLayout.setAlpha(1);
            }
        }
    }
}

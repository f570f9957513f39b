/*
 * Shows a panorama feed card, with a network thumbnail laid over a VrImageView that renders the
 * panorama bitmap. A tap on either view goes to presenter.onCreate(). showVrImage configures and
 * starts the VR view, and when its bitmap-loaded callback fires, startVrAnimation fades the
 * thumbnail out over one second and leaves its alpha at zero. activate/onResume start the VR view
 * and deactivate/onPause pause it. onDetach pauses it and cancels a running fade, onAttach makes
 * the thumbnail opaque again, and onDestroy destroys the VR view. The stored title is read only by
 * log messages.
 */
package com.baidu.vrbrowser2d.ui.feeds.view.holder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vr.vrplayer.VrImageView;
import com.baidu.vr.vrplayer.VrView;
import com.baidu.vrbrowser.common.bean.feed.FeedBean;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.utils.annotation.InjectConstructor;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.feeds.view.FeedItemView;
import com.baidu.vrbrowser2d.ui.views.CustomToast;
import com.baidu.vrbrowser2d.utils.NavigateRouter;
import com.vincestyling.netroid.image.NetworkImageView;

public class PanoramaFeedViewHolder extends BaseFeedViewHolder implements FeedItemView {
    private static final String TAG = "PanoramaFeedViewHolder";

    /**
     * Fade length in milliseconds, handed to fadeView by startVrAnimation.
     */
    private static final int ANIMATION_DURATION = 1000;

    /**
     * The fade currently tracked, so a new fade or onDetach can cancel it; it stays null until the
     * first bitmap-loaded callback.
     */
    private AlphaAnimation fadeAnimation = null;
    /**
     * Last value passed to setTitle; only the debug logs read it.
     */
    private String title = "";

    private final NetworkImageView thumbnailView;
    private final VrImageView vrImageView;

    @InjectConstructor
    public PanoramaFeedViewHolder(View itemView) {
        super(itemView);
        thumbnailView = d(R.id.img);
        // Both the thumbnail and the VR view send a tap to the same presenter call, so a tap acts
        // the same before and after the fade.
        thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onCreate();
            }
        });
        vrImageView = d(R.id.vrImageView);
        // VrView has its own listener type, which receives the MotionEvent instead of a View.
        vrImageView.setOnClickListener(new VrView.OnClickListener() {
            @Override
            public void onClick(MotionEvent motionEvent) {
                presenter.onCreate();
            }
        });
    }

    @Override
    public void onAttach() {
        Logger2.debug(TAG, String.format("onAttach-title=%s", title));
        if (null != thumbnailView) {
            // A finished fade leaves the thumbnail at alpha 0 (see onAnimationEnd), so reattaching
            // makes it visible again until the next loaded bitmap fades it.
            thumbnailView.setAlpha(1.0f);
        }

    }

    @Override
    public void onDetach() {
        Logger2.debug(TAG, String.format("onDetach-title=%s", title));
        if (null != vrImageView) {
            // Pausing stops VR rendering while detached, and cancelling stops a fade that is still
            // running.
            vrImageView.pause();
        }
        if (null != fadeAnimation) {
            fadeAnimation.cancel();
        }
    }

    @Override
    public void loadThumbnail(String url) {
        // A null or empty URL starts no request, so the view keeps its current image.
        if (null != url && !url.isEmpty()) {
            RequestManager.getInstance().displayNetworkImage(url, thumbnailView,
                    R.drawable.normal_feed_default, R.drawable.normal_feed_default);
        }
    }

    @Override
    public void setTitle(String titleStr) {
        title = titleStr;
        String titleFormat = wrapText(titleStr, 12);
        ((TextView) d(R.id.title)).setText(titleFormat);
    }

    @Override
    public void setLabel(String labelStr) {
        // INVISIBLE rather than GONE keeps the label's space in the layout when the label is null
        // or empty.
        d(R.id.label).setVisibility(TextUtils.isEmpty(labelStr) ? View.INVISIBLE : View.VISIBLE);
        ((TextView) d(R.id.label)).setText(labelStr);
    }

    @Override
    public void adjustImageSize() {
        if (null != thumbnailView) {
            DisplayMetrics dm = p().getContext().getResources().getDisplayMetrics();
            ViewGroup.LayoutParams layoutParams = thumbnailView.getLayoutParams();
            // Integer arithmetic, multiplying first: a 1080 px wide screen gives 1080 × 20 =
            // 21600, then / 36 = 600 px. A width of 0 or 1 gives 0, and then the current height is
            // kept.
            int h = dm.widthPixels * 20 / 36;
            if (0 != h) {
                layoutParams.height = h;
            }
            thumbnailView.setLayoutParams(layoutParams);
            if (null != vrImageView) {
                // The VR view gets the same LayoutParams object, so it takes the thumbnail's
                // height and sits under it.
                vrImageView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void showVrImage(Bitmap bitmap, FeedBean.CameraAngle cameraAngle) {
        Logger2.debug(TAG, String.format("showVrImage-title=%s", title));
        if (null != vrImageView && null != bitmap) {
            vrImageView.init(4, 101, 201, 2);
            vrImageView.setPreserveGLThreadOnDetach(true);
            if (null != bitmap) {
                vrImageView.setBitmap(bitmap);
            }
            // Without a camera angle from the feed, the view starts with pitch, yaw and roll all
            // at zero.
            if (null != cameraAngle) {
                vrImageView.setCameraAngle(cameraAngle.pitch, cameraAngle.yaw, cameraAngle.roll);
            } else {
                vrImageView.setCameraAngle(0.0f, 0.0f, 0.0f);
            }
            vrImageView.start();
            // The fade starts from this callback, not right after start(), so the thumbnail covers
            // the VR view until the bitmap is reported as loaded.
            vrImageView.setOnBitmapLoadedListener(new VrImageView.OnBitmapLoadedListener() {
                @Override
                public void onBitmapLoaded() {
                    Logger2.debug(TAG, String.format("onBitmapLoaded-title=%s", title));
                    startVrAnimation();
                }
            });
        }
    }

    /**
     * Runs a 1.0 → 0.0 alpha animation on targetView, first cancelling the previous one so that
     * fadeAnimation tracks a single fade. A null view or a negative duration changes nothing, and
     * the old fadeAnimation is kept.
     */
    private void fadeView(View targetView, int mDuration) {
        if (targetView != null && mDuration >= 0) {
            if (null != fadeAnimation) {
                fadeAnimation.cancel();
            }
            fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeAnimation.setDuration(mDuration);
            // Fill-after keeps the transparent last frame instead of snapping back to opaque.
            fadeAnimation.setFillAfter(true);
            targetView.startAnimation(fadeAnimation);
        }
    }

    private void startVrAnimation() {
        Logger2.debug(TAG, String.format("startVrAnimation-title=%s", title));
        fadeView(thumbnailView, ANIMATION_DURATION);
        // onAnimationEnd also sets the view's own alpha to 0, so the thumbnail stays hidden even
        // apart from the fill-after state; only onAttach sets it back to 1.
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logger2.debug(TAG, String.format("onAnimationEnd-title=%s", title));
                if (null != thumbnailView) {
                    thumbnailView.setAlpha(0.0f);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public Resources getResources2() {
        return this.vrImageView.getContext().getResources();
    }

    @Override
    public void showConnectionError() {
        Context context = p().getContext();
        CustomToast.makeText(context, R.string.connection_fail_tips,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void navigateToUrl(String reportUrl, Bundle bundle) {
        Context context = p().getContext();
        NavigateRouter.navigate(context, reportUrl, bundle);
    }

    /**
     * One start/pause switch shared by activate/deactivate and onResume/onPause, so both list
     * visibility and the host lifecycle control VR rendering.
     */
    private void setVrActive(boolean active) {
        if (null != vrImageView) {
            if (active) {
                vrImageView.start();
            } else {
                vrImageView.pause();
            }
        }
    }

    @Override
    public void activate() {
        super.activate();
        Logger2.debug(TAG, String.format("activate-title=%s", title));
        setVrActive(true);
    }

    @Override
    public void deactivate() {
        super.deactivate();
        Logger2.debug(TAG, String.format("deactivate-title=%s", title));
        setVrActive(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger2.debug(TAG, String.format("onPause-title=%s", title));
        setVrActive(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.debug(TAG, String.format("onResume-title=%s", title));
        setVrActive(true);
    }

    @Override
    public void onDestroy() {
        // Unlike onPause, this calls destroy on the VR view rather than pausing it.
        super.onDestroy();
        Logger2.debug(TAG, String.format("onDestroy-title=%s", title));
        if (null != vrImageView) {
            vrImageView.destroy();
        }
    }
}

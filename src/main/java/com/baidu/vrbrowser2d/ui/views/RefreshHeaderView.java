/*
 * Header view that swaps its text and a GIF loading indicator as the reported pull distance
 * changes. The constructor loads the three texts and the header height from resources, and
 * onFinishInflate looks up the text and GIF views. The override taking a distance shows the
 * release text past headerHeight and the pull text below it, while the no-argument overrides
 * either show the GIF with the loading text or hide and stop it and restore the pull text. The
 * public setters replace the texts used by the next update.
 */
package com.baidu.vrbrowser2d.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.g_2;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser2d.R;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class RefreshHeaderView extends g_2 {

    private GifImageView loadingGif;
    private TextView loadingTextView;

    private boolean isOverHeight = false;

    private String pullDownText;
    private String releaseText;
    private String loadingText;

    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;
    private int headerHeight;

    public RefreshHeaderView(Context context) {
        this(context, null);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        pullDownText = getResources().getText(R.string.loading_new_down_new).toString();
        releaseText = getResources().getText(R.string.loading_new_release).toString();
        loadingText = getResources().getText(R.string.loading_new).toString();
        // Threshold that the pull distance is compared with to choose between the pull text and
        // the release text.
        headerHeight = getResources().getDimensionPixelOffset(R.dimen.refresh_header_height);

        rotateUpAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_up);
        rotateDownAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_down);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingTextView = (TextView) findViewById(R.id.loading_new_text);
        loadingGif = (GifImageView) findViewById(R.id.loading_new);
        // Any exception from the cast or the call is swallowed, so inflation continues even if the
        // view holds no GifDrawable.
        try {
            if(null != loadingGif) {
                GifDrawable drawable = (GifDrawable)loadingGif.getDrawable();
                if (null != drawable) {
                    drawable.a(0);
                }
            }
        }catch (Exception e){}

    }

    @Override
    public void a() {
        // Shows and starts the GIF and switches to the loading text; this requires onFinishInflate
        // to have found both views.
        loadingGif.setVisibility(View.VISIBLE);
        GifDrawable drawable = (GifDrawable)loadingGif.getDrawable();
        if(null != drawable) {
            drawable.start();
        }
        loadingTextView.setText(loadingText);

    }

    @Override
    public void b() {
        Logger2.debug("TwitterRefreshHeader", "onPrepare()");
    }

    @Override
    public void a(int y, boolean complete, boolean automatic) {
        if(!complete) {
            // While not complete, the GIF stays hidden and only the text follows the distance.
            loadingGif.setVisibility(View.GONE);
            // A distance exactly equal to headerHeight matches neither branch and leaves the
            // current text unchanged.
            if (y > headerHeight) {
                loadingTextView.setText(releaseText);
                if (!isOverHeight) {
                    isOverHeight = true;
                }
            } else if (y < headerHeight) {
                if (isOverHeight) {
                    isOverHeight = false;
                }
                loadingTextView.setText(pullDownText);
            }
        }
    }

    @Override
    public void c() {
        Logger2.debug("TwitterRefreshHeader", "onRelease()");
    }

    @Override
    public void d() {
        isOverHeight = false;
    }

    @Override
    public void e() {
        // Reverses the loading display: hides and stops the GIF and puts back the pull text.
        isOverHeight = false;
        loadingGif.setVisibility(View.GONE);
        GifDrawable drawable = (GifDrawable)loadingGif.getDrawable();
        if(null != drawable) {
            drawable.stop();
        }
        loadingTextView.setText(pullDownText);
    }

    /**
     * Changes only the stored string; it appears the next time that text is set.
     */
    public void setRefreshTxtLoading(String refreshTxtLoading) {
        this.loadingText = refreshTxtLoading;
    }

    public void setRefreshTxtRelease(String refreshTxtRelease) {
        this.releaseText = refreshTxtRelease;
    }

    public void setRefreshTxtTip(String refreshTxtTip) {
        this.pullDownText = refreshTxtTip;
    }

}

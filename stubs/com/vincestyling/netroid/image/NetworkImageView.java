// Stand-in for Netroid's NetworkImageView (com.vincestyling.netroid, not served): an ImageView that
// shows the bitmap at a URL through the image loader; a(url, loader) = setImageUrl.
package com.vincestyling.netroid.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.d.f_2;

/**
 * Loads as soon as a url is set, with no size limit (0, 0), and never cancels on detach, whereas
 * NetworkImageView waits for layout to fit the bitmap to its size and cancels when detached from
 * the window.
 */
public class NetworkImageView extends ImageView {
    private String url;
    private int defaultImageId;
    private int errorImageId;
    private Request<Bitmap> pending;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultImageResId(int defaultImage) {
        defaultImageId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        errorImageId = errorImage;
    }

    /** setImageUrl: a null or empty url, or no loader, shows the default image */
    public void a(final String url, f_2 loader) {
        this.url = url;
        if (pending != null) {
            pending.i();
            pending = null;
        }
        if (url == null || url.isEmpty() || loader == null) {
            showResource(defaultImageId);
            return;
        }
        pending = loader.a(url, new f_2.d_2() {
            @Override
            public void a(Bitmap bitmap, boolean isImmediate) {
                if (!url.equals(NetworkImageView.this.url)) {
                    return;
                }
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                } else {
                    showResource(defaultImageId);
                }
            }

            @Override
            public void a(NetroidError error) {
                if (url.equals(NetworkImageView.this.url)) {
                    showResource(errorImageId);
                }
            }
        }, 0, 0);
    }

    private void showResource(int resId) {
        if (resId != 0) {
            setImageResource(resId);
        } else {
            setImageBitmap(null);
        }
    }
}

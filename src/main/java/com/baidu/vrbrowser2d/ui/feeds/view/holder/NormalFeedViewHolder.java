/*
 * Shows a single feed entry as a thumbnail with a title and an optional label, which the presenter
 * fills in through the FeedsNavigation calls. Tapping the thumbnail calls the presenter's
 * onCreate. adjustImageHeight scales the image height to the screen width.
 */
package com.baidu.vrbrowser2d.ui.feeds.view.holder;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.utils.annotation.InjectConstructor;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.feeds.view.FeedsNavigation;
import com.baidu.vrbrowser2d.ui.views.CustomToast;
import com.baidu.vrbrowser2d.utils.NavigateRouter;
import com.vincestyling.netroid.image.NetworkImageView;

public class NormalFeedViewHolder extends BaseFeedViewHolder implements FeedsNavigation {
    private final NetworkImageView thumbImage;

    @InjectConstructor
    public NormalFeedViewHolder(View view) {
        super(view);

        thumbImage = (NetworkImageView)d(R.id.img);
        thumbImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                presenter.onCreate();
            }
        });
    }

    // overrides for FeedsNavigation
    @Override
    public void loadThumbnail(String url) {
        // Null or empty URLs are skipped, leaving the image showing whatever it showed before.
        if(!(url == null || url.isEmpty())) {
            RequestManager.getInstance().displayNetworkImage(url, thumbImage, R.drawable.normal_feed_default, R.drawable.normal_feed_default);
        }
    }

    @Override
    public void setTitle(String title) {
        // Titles longer than 12 characters are split onto two lines at their midpoint. A null or
        // empty title sets the text to null.
        String text = wrapText(title, 12);
        TextView tvTitle = (TextView)d(R.id.title);
        tvTitle.setText(text);
    }

    @Override
    public void setLabel(String label) {
        // A null or empty label hides the view with INVISIBLE, which keeps its space, but the text
        // is still set.
        d(R.id.label).setVisibility(TextUtils.isEmpty(label) ? View.INVISIBLE : View.VISIBLE);
        TextView tvLabel = (TextView)d(R.id.label);
        tvLabel.setText(label);
    }

    @Override
    public void adjustImageHeight() {
        if(thumbImage != null) {
            DisplayMetrics dm = p().getContext().getResources().getDisplayMetrics();
            ViewGroup.LayoutParams lp = thumbImage.getLayoutParams();

            // Multiplying before dividing keeps integer precision: 1080 px gives 21600 / 36 = 600.
            // The result is 0 only for widths of 0 or 1 px, and then the existing height is kept.
            int height = dm.widthPixels * 20 / 36;
            if(height != 0) {
                lp.height = height;
            }

            thumbImage.setLayoutParams(lp);
        }
    }

    @Override
    public void showConnectionError() {
        Context context = p().getContext();
        CustomToast.makeText(context, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void openUrlWithExtras(String url, Bundle params) {
        Context context = p().getContext();
        NavigateRouter.navigate(context, url, params);
    }
}

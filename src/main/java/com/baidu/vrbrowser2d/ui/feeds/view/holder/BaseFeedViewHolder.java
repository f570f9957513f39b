/*
 * Base holder for feed rows. A static factory picks the concrete subclass for a FeedType.
 * Subclasses share the presenter link, a Toast helper and a title-wrapping helper. setPresenter
 * attaches a presenter and also registers this holder as that presenter's view. The lifecycle
 * hooks are empty defaults.
 */
package com.baidu.vrbrowser2d.ui.feeds.view.holder;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.b.a.a.a.e_2;
import com.baidu.vrbrowser.common.bean.feed.FeedType;
import com.baidu.vrbrowser2d.ui.feeds.presenter.FeedPresenter;
import com.baidu.vrbrowser2d.ui.feeds.view.ItemSelectionListener;

import java.lang.reflect.Constructor;

public class BaseFeedViewHolder extends e_2 implements ItemSelectionListener {
    protected FeedPresenter presenter;

    // indexed by FeedType ordinal
    private static final Class[] holderClasses = {
            NormalFeedViewHolder.class,
            BannerViewHolder.class,
            TopicHeaderViewHolder.class,
            HorizontalFeedViewHolder.class,
            LiveFeedViewHolder.class,
            PanoramaFeedViewHolder.class
    };

    protected BaseFeedViewHolder(View view) {
        super(view);
    }

    public static BaseFeedViewHolder create(View view, FeedType type) {
        BaseFeedViewHolder holderInstance = null;
        try {
            // Each listed class needs a public constructor that takes only a View. Any failure is
            // caught and printed, and the method returns null. Failures include a null type, an
            // ordinal past the end of the array and a constructor that throws.
            Constructor constructor = holderClasses[type.ordinal()].getConstructor(View.class);
            holderInstance = (BaseFeedViewHolder)constructor.newInstance(view);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return holderInstance;
    }

    public void onHide() {}
    public void onShow() {}
    public void activate() {}
    public void deactivate() {}
    public void onDestroy() {}

    public void onResume() {}
    public void onPause() {}

    @Override
    public void onItemSelected(int resId, boolean longLength) {
        int duration = Toast.LENGTH_SHORT;
        if(longLength) {
            duration = Toast.LENGTH_LONG;
        }

        Context context = p().getContext();
        Toast toast = Toast.makeText(context, context.getString(resId), duration);
        toast.show();
    }

    protected String wrapText(String source, int threshold) {
        String text = null;
        // Null and empty input both return null. Only one newline is ever inserted, at the
        // midpoint, so a 15-character source with threshold 12 becomes 7 characters, a newline,
        // then 8.
        if(source != null && !source.isEmpty()) {
            text = source;
            int len = text.length();

            if (len > threshold) {
                StringBuilder sb = new StringBuilder(text);
                sb.insert(len / 2, '\n');
                text = sb.toString();
            }
        }

        return text;
    }

    public void setPresenter(FeedPresenter presenter) {
        // Passing null first makes the current presenter drop this view and then clears the field.
        // A non-null presenter is stored and given this holder as its view.
        if(presenter == null) {
            this.presenter.setView(null);
            this.presenter = presenter;
        }
        else {
            this.presenter = presenter;
            this.presenter.setView(this);
        }
    }

    public FeedPresenter getPresenter() {
        return presenter;
    }
}

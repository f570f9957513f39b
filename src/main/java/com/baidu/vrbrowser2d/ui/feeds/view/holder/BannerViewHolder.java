/*
 * Sizes and wires the banner pager when onAction runs. Its height comes from the screen width
 * minus padding on both sides, scaled by a fixed ratio. It is then tagged and given the holder's
 * presenter, cast to ImageAdsPresenter.
 */
package com.baidu.vrbrowser2d.ui.feeds.view.holder;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.utils.annotation.InjectConstructor;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.feeds.presenter.ImageAdsPresenter;
import com.baidu.vrbrowser2d.ui.feeds.view.ActionListener;
import com.baidu.vrbrowser2d.ui.feeds.view.BannerViewPager;

public class BannerViewHolder extends BaseFeedViewHolder implements ActionListener {
    @InjectConstructor
    public BannerViewHolder(View view) {
        super(view);
    }

    @Override
    public void onAction() {
        BannerViewPager banner = (BannerViewPager) p().findViewById(R.id.banner_pager);
        ViewGroup.LayoutParams lp = banner.getLayoutParams();

        DisplayMetrics dm = p().getContext().getResources().getDisplayMetrics();
        float padding = p().getContext().getResources().getDimension(R.dimen.banner_padding);
        // The int cast binds before the multiplication, so fractional padding is truncated first:
        // 15.75 px of padding removes 15 * 2 = 30 px.
        int width = dm.widthPixels - (int) padding * 2;
        // A 1000 px width gives 1000 * 146.7 / 344 = 426.45, which is truncated to 426 px.
        int height = (int)(width * 146.7 / 344);

        lp.height = height;

        Logger2.debug("banner", "width: "
                + String.valueOf(width)
                + ", height: "
                + String.valueOf(height));
        banner.setLayoutParams(lp);
        banner.setTag("banner");

        banner.setPresenter((ImageAdsPresenter)presenter);
    }
}

/*
 * Shows a paged grid of brand cards and opens a brand's detail screen when a card is tapped. The
 * activity builds a presenter that hands itself back to this view, then supplies the grid's
 * adapter, click listener and spacing to the common grid base. A tap finds the card's view holder,
 * which passes its bound bean to the presenter's onVideoDetail. The presenter builds a bundle and
 * calls openPlayer, which starts the detail activity with that bundle.
 */
package com.baidu.vrbrowser2d.ui.brandzone.brandtype;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.b.a.a.a.c_2;
import com.b.a.a.a.e_2;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.brandzone.branddetail.BrandTypeDetailActivity;
import com.baidu.vrbrowser2d.ui.home.commongrid.CommonGridActivity;
import com.baidu.vrbrowser2d.ui.home.commongrid.CommonGridAdapter;
import com.baidu.vrbrowser2d.ui.views.CircleImageView;
import com.baidu.vrbrowser2d.ui.views.recyclerview.RecyclerContract;
import com.baidu.vrbrowser2d.ui.views.recyclerview.RecyclerFrameLayout;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.List;

public class BrandTypeActivity extends CommonGridActivity implements BrandTypeContract.View2 {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate runs first so the base grid is set up before a presenter is attached to
        // it.
        super.onCreate(savedInstanceState);
        // The new presenter is not stored here; its constructor calls setPresenter on this view,
        // which is the only link kept to it.
        new BrandTypePresenter(this);
        // Posts an empty-title event through the presenter as soon as the screen is created.
        presenter.onDetach();
    }

    @Override
    protected c_2<VideoDetailBean> createAdapter() {
        // Starts with no data; rows arrive later through the data loader passed to setDataLoader.
        return new BrandTypeAdapter(R.layout.brand_type_item, null);
    }

    @Override
    protected RecyclerFrameLayout.OnItemClickListener createItemClickListener() {
        return new RecyclerFrameLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The cast holds because the adapter creates only BrandViewHolder instances. The
                // clicked row must be laid out, since this lookup returns null for a position with
                // no attached view.
                BrandViewHolder holder = (BrandViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
                holder.openVideo(BrandTypeActivity.this);
            }
        };
    }

    @Override
    protected int getSpacing() {
        // The same horizontal spacing value is used for the grid's item gaps.
        return getResources().getDimensionPixelSize(R.dimen.brand_type_recyclerview_spacing_hor);
    }

    /**
     * Adapter that creates BrandViewHolder rows and fills each one from a VideoDetailBean.
     */
    class BrandTypeAdapter extends CommonGridAdapter {
        public BrandTypeAdapter(int layoutResId, List<VideoDetailBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected e_2 a(ViewGroup parent, int layoutResId) {
            // Wraps the view built by a(layoutResId, parent) so that each row gets the bind and
            // openVideo behaviour.
            return new BrandViewHolder(a(layoutResId, parent));
        }

        @Override
        protected void a(e_2 baseViewHolder, VideoDetailBean videoDetailBean) {
            // The holder always comes from the factory method above, so this cast cannot mismatch.
            BrandViewHolder videoHolder = (BrandViewHolder) baseViewHolder;
            videoHolder.bind(videoDetailBean);
        }
    }

    class BrandViewHolder extends e_2 {
        /**
         * Bean from the most recent bind; openVideo sends this value, so a recycled holder opens
         * whatever it currently shows.
         */
        private VideoDetailBean videoBean;

        public BrandViewHolder(View view) {
            super(view);
        }

        public void bind(VideoDetailBean videoDetailBean) {
            videoBean = videoDetailBean;
            final NetworkImageView imgBig = (NetworkImageView) d(R.id.img);
            // Keep the cover image at a 160:89 aspect ratio once its width is known
            imgBig.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = imgBig.getLayoutParams();
                    layoutParams.height = imgBig.getWidth() * 89 / 160;
                    imgBig.setLayoutParams(layoutParams);
                }
            });
            CircleImageView imgSma = (CircleImageView) d(R.id.logo);
            TextView tvCount = (TextView) d(R.id.count);
            TextView tvBrandDesc = (TextView) d(R.id.brand_desc);
            TextView tvBrandName = (TextView) d(R.id.brand_name);

            // Only the first URL of each thumbnail list is shown; a null url shows the default
            // cover. The logo list needs at least one entry or get(0) throws.
            String thumbnail = null != videoDetailBean.getBigThumbnails() && videoDetailBean.getBigThumbnails().size() > 0 ? videoDetailBean.getBigThumbnails().get(0) : null;
            RequestManager.getInstance().displayNetworkImage(thumbnail, imgBig, R.mipmap.video_grid_view_default_icon, R.mipmap.video_grid_view_default_icon);
            RequestManager.getInstance().displayImage(videoDetailBean.getSmallThumbnails().get(0), imgSma, R.mipmap.video_grid_view_default_icon, R.mipmap.video_grid_view_default_icon);
            // Shows the video count followed by a fixed unit suffix.
            tvCount.setText(videoDetailBean.getVideoCount() + "部");
            tvBrandDesc.setText(videoDetailBean.getDesc());
            tvBrandName.setText(videoDetailBean.getName());

        }

        public void openVideo(Activity activity) {
            // The presenter turns the bean into a bundle and calls back openPlayer on this
            // activity.
            BrandTypeActivity.this.presenter.onVideoDetail(videoBean);
        }
    }

    @Override
    public void setDataLoader(RecyclerContract.DataLoader dataLoader) {
        super.setDataLoader(dataLoader);
        ((BrandTypeAdapter) adapter).setDataLoader(dataLoader);
    }

    @Override
    public void openPlayer(Bundle bundle) {
        // The bundle carries the brand type and the source code set by the presenter's
        // onVideoDetail.
        Intent intent = new Intent(this, BrandTypeDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}

/*
 * Shows picture items in a grid and hands a chosen item to the player. onCreate runs the common
 * grid setup, then creates a PicGridPresenter, whose constructor registers itself back on this
 * activity, then passes it the topic name and id from the intent. PicGridAdapter binds each
 * VideoDetailBean into a PicViewHolder. A click finds the holder at its position, checks the
 * network and either shows a toast or asks the presenter for the item's detail. The presenter then
 * calls openPlayer, which posts a launch event.
 */
package com.baidu.vrbrowser2d.ui.home.picgrid;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.b.a.a.a.e_2;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.unityentry.UnityLaunchEvent;
import com.baidu.vrbrowser2d.ui.home.commongrid.CommonGridActivity;
import com.baidu.vrbrowser2d.ui.home.commongrid.CommonGridAdapter;
import com.baidu.vrbrowser2d.ui.views.CustomToast;
import com.baidu.vrbrowser2d.ui.views.recyclerview.RecyclerFrameLayout;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PicGridActivity extends CommonGridActivity implements PicGridContract.PicGridViewContract {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate runs first so the common grid setup is in place before the presenter is
        // created and used.
        super.onCreate(savedInstanceState);
        new PicGridPresenter(this);
        if (getIntent() != null) {
            String strSubjectFrom = getIntent().getStringExtra("topic_subject");
            int subjectIdFrom = getTopicIdExtra();
            presenter.setSubjectFrom(strSubjectFrom, subjectIdFrom);
            Logger2.debug("CommonGridActivity", String.format("strSubjectFrom=%s, subjectIdFrom=%d", strSubjectFrom, subjectIdFrom));
        }
    }

    @Override
    protected com.b.a.a.a.c_2 createAdapter() {
        // The adapter starts with a null data list.
        return new PicGridAdapter(R.layout.pic_grid_item, null);
    }

    @Override
    protected RecyclerFrameLayout.OnItemClickListener createItemClickListener() {
        return new RecyclerFrameLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The holder is cast to PicViewHolder because PicGridAdapter creates only that
                // holder type.
                PicViewHolder picViewHolder = (PicViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
                picViewHolder.onItemClick(PicGridActivity.this);
            }
        };
    }

    @Override
    public void openPlayer(Bundle bundle) {
        // The event carries this activity, the presenter's bundle and kPic as the source, for
        // whoever subscribes to UnityLaunchEvent.
        EventBus.getDefault().post(new UnityLaunchEvent(this, bundle, CommonStatisticEvent.EnterUnity.Source.kPic));
    }

    /**
     * 提示网络连接失败
     */
    public void showConnectionFailTips() {
        CustomToast.makeText(this, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
    }

    class PicViewHolder extends e_2 {
        /**
         * Kept from the last bind so that a later click can pass the same bean to the presenter.
         */
        private VideoDetailBean videoDetail;

        public PicViewHolder(View view) {
            super(view);
        }

        public void bindVideo(VideoDetailBean videoDetail) {
            this.videoDetail = videoDetail;

            final NetworkImageView img = (NetworkImageView) d(R.id.pic_image);
            // The resize is posted so the width is read after layout; read during binding, the
            // width may still be zero.
            img.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams p = img.getLayoutParams();
                    // Height is width × 89 / 160 in integer math, for example a width of 320 px
                    // gives 178 px, and 321 px gives 178 as well.
                    p.height = img.getWidth() * 89 / 160;
                    img.setLayoutParams(p);
                }
            });
            // Only the first entry of getBigThumbnails() is shown. The same default icon is passed
            // for both drawable arguments, and shown alone when there is no entry.
            if (null != videoDetail.getBigThumbnails() && videoDetail.getBigThumbnails().size() > 0) {
                RequestManager.getInstance().displayImage(videoDetail.getBigThumbnails().get(0), img,
                        R.drawable.video_grid_view_default_icon, R.drawable.video_grid_view_default_icon);
            } else {
                img.setImageResource(R.drawable.video_grid_view_default_icon);
            }

            a(R.id.pic_desc, videoDetail.getDesc());
        }

        public void onItemClick(Activity activity) {
            // With no connection only the toast is shown, and the presenter is never asked for the
            // detail.
            if (!NetworkUtils.isNetworkConnected()) {
                showConnectionFailTips();
            } else {
                presenter.onVideoDetail(videoDetail);
            }
        }
    }

    /**
     * Makes only PicViewHolder instances and binds each VideoDetailBean through bindVideo, which
     * the click listener's cast relies on.
     */
    class PicGridAdapter extends CommonGridAdapter {
        public PicGridAdapter(int layoutResId, List<VideoDetailBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected e_2 a(ViewGroup parent, int layoutResId) {
            return new PicViewHolder(a(layoutResId, parent));
        }

        @Override
        protected void a(e_2 baseViewHolder, VideoDetailBean videoDetailBean) {
            ((PicViewHolder) baseViewHolder).bindVideo(videoDetailBean);
        }
    }

}

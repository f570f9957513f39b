/*
 * Shows a grid of videos on top of CommonGridActivity. onCreate creates VideoGridPresenterImpl,
 * which registers itself through setPresenter, then passes the "topic_subject" extra and the topic
 * id to setSubjectFrom. createAdapter supplies VideoGridAdapter, whose rows are
 * VideoGridViewHolder instances that bind each VideoDetailBean and keep it for clicks. A row click
 * finds the holder at that position and calls play, which hands the kept bean to the presenter's
 * onVideoDetail. The presenter then calls back openPlayer with a Bundle, or showConnectionError
 * when offline, and openPlayer adds the ids of the listed videos before starting
 * VideoPreviewDetailActivity.
 */
package com.baidu.vrbrowser2d.ui.home.videogrid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.a.a.c_2;
import com.b.a.a.a.e_2;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.home.commongrid.CommonGridActivity;
import com.baidu.vrbrowser2d.ui.home.commongrid.CommonGridAdapter;
import com.baidu.vrbrowser2d.ui.video.VideoPreviewDetailActivity;
import com.baidu.vrbrowser2d.ui.views.CustomToast;
import com.baidu.vrbrowser2d.ui.views.recyclerview.RecyclerFrameLayout;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class VideoGridActivity extends CommonGridActivity implements VideoGridContract.VideoGridView {
    private final static String TAG3 = "VideoGridActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The new presenter calls setPresenter on this activity from its constructor, before
        // setSubjectFrom below is reached.
        new VideoGridPresenterImpl(this);

        if(getIntent() != null) {
            String strSubjectFrom = getIntent().getStringExtra("topic_subject");
            int subjectIdFrom = getTopicIdExtra();
            presenter.setSubjectFrom(strSubjectFrom, subjectIdFrom);
            Logger2.debug(TAG3, String.format("strSubjectFrom=%s, subjectIdFrom=%d", strSubjectFrom, subjectIdFrom));
        }
    }

    @Override
    protected c_2 createAdapter() {
        // Starts with null data; VideoGridAdapter creates a VideoGridViewHolder for each row so
        // that bind and play are available.
        return new VideoGridAdapter(R.layout.video_video_tag_grid_item, null);
    }

    @Override
    protected RecyclerFrameLayout.OnItemClickListener createItemClickListener() {
        return new RecyclerFrameLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The holder is looked up by layout position at click time, and play reads the
                // bean stored by that holder's last bind.
                VideoGridViewHolder videoViewHolder = (VideoGridViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
                videoViewHolder.play(VideoGridActivity.this);
            }
        };
    }

    @Override
    public void openPlayer(Bundle bundle) {
        Intent intent = new Intent(this, VideoPreviewDetailActivity.class);

        ArrayList<Integer> idList = new ArrayList<>();
        // Ids are taken in the order of the list h() returns, so the detail page receives the
        // whole grid's id list next to the single video in the bundle.
        for (VideoDetailBean videoDetailBean : (List<VideoDetailBean>) adapter.h()) {
            idList.add(videoDetailBean.getId());
        }
        intent.putExtra("videoIdList", idList);
        // The presenter's bundle carries videoId, sortId, pageFrom and videoName, and is added
        // after videoIdList.
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void showConnectionError() {
        CustomToast.makeText(this, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
    }

    public class VideoGridViewHolder extends e_2 {
        /**
         * Set on each bind and read by play, so a click reports the video the holder shows at that
         * moment.
         */
        private VideoDetailBean video;
        public VideoGridViewHolder(View view) {
            super(view);
        }

        public void bind(VideoDetailBean videoDetailBean) {
            video = videoDetailBean;

            final NetworkImageView img = (NetworkImageView) d(R.id.video_video_image);
            // Posted so the width is read after layout, since reading it during bind could give 0.
            // The height becomes width * 89 / 160 in integer math; for example, 320 px wide gives
            // 178 px.
            img.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
                    layoutParams.height = img.getWidth() * 89 / 160;
                    img.setLayoutParams(layoutParams);
                }
            });
            // A video without a big thumbnail passes a null url, which shows the default icon.
            String thumbnail = null != videoDetailBean.getBigThumbnails() && videoDetailBean.getBigThumbnails().size() > 0 ? videoDetailBean.getBigThumbnails().get(0) : null;
            RequestManager.getInstance().displayNetworkImage(thumbnail, img,
                    R.drawable.video_grid_view_default_icon, R.drawable.video_grid_view_default_icon);

            TextView tvType = (TextView) d(R.id.video_video_type_tag);
            // A missing type or NORMAL_2D hides the tag with GONE.
            if (TextUtils.isEmpty(videoDetailBean.getType()) || videoDetailBean.getType().equals("NORMAL_2D")) {
                tvType.setVisibility(View.GONE);
            } else {
                tvType.setVisibility(View.VISIBLE);
                String strType = "";
                final String type = videoDetailBean.getType();
                // The LR and TB variants share a label, and FULL_2D gets its own. Any other type
                // leaves strType empty, so the tag becomes INVISIBLE, keeping its space but
                // showing nothing.
                switch (type) {
                    case "NORMAL_3D_LR":
                    case "NORMAL_3D_TB" :
                        strType = "3D";
                        break;
                    case "FULL_3D_LR":
                    case "FULL_3D_TB" :
                        strType = "3D全景";
                        break;
                    case "FULL_2D":
                        strType = "全景";
                        break;
                }
                tvType.setText(strType);
                tvType.setVisibility(strType.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            }

            TextView tvPoint = (TextView) d(R.id.video_video_point_tag);
            if (TextUtils.isEmpty(videoDetailBean.getScore())) {
                tvPoint.setVisibility(View.GONE);
            } else {
                tvPoint.setVisibility(View.VISIBLE);
                String pt = videoDetailBean.getScore();
                // Pads single-character scores and "10" with ".0": "8" becomes "8.0" and "10"
                // becomes "10.0", while "8.5" and other multi-character scores stay as they are.
                if (pt != null && (pt.length() == 1 || pt.equals("10"))) {
                    pt = pt + ".0";
                }
                tvPoint.setText(pt);
            }

            TextView name = (TextView) d(R.id.video_video_name);
            name.setText(videoDetailBean.getName());

            TextView desc = (TextView) d(R.id.video_video_short_desc);
            desc.setText(videoDetailBean.getDesc());
        }

        /**
         * Hands the bean from the last bind to the presenter, which checks the network and then
         * calls openPlayer or showConnectionError.
         */
        public void play(Activity activity) {
            presenter.onVideoDetail(video);
        }
    }

    class VideoGridAdapter extends CommonGridAdapter {
        public VideoGridAdapter(int layoutResId, List<VideoDetailBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected e_2 a(ViewGroup parent, int viewType) {
            // Wraps the inflated row in VideoGridViewHolder so the bind override below can cast to
            // it.
            return new VideoGridViewHolder(a(viewType, parent));
        }

        /**
         * The cast holds because the create override above returns only VideoGridViewHolder.
         */
        @Override
        protected void a(e_2 baseViewHolder, VideoDetailBean videoDetailBean) {
            ((VideoGridViewHolder) baseViewHolder).bind(videoDetailBean);
        }
    }

}

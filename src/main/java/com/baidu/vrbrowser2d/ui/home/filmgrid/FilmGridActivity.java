/*
 * Three-column film grid built on the common grid screen. onCreate builds the presenter after the
 * base setup, and the presenter wires itself in through setPresenter; onCreate then records the
 * source subject and topic id from the intent. Each view holder shows the first big thumbnail, a
 * type tag, a score tag and the name, and forwards taps to the presenter. The presenter answers
 * with openPlayer or showConnectionError. The adapter also receives the data loader, so a short
 * filtered page triggers another load.
 */
package com.baidu.vrbrowser2d.ui.home.filmgrid;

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
import com.baidu.vrbrowser2d.ui.views.recyclerview.RecyclerContract;
import com.baidu.vrbrowser2d.ui.views.recyclerview.RecyclerFrameLayout;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class FilmGridActivity extends CommonGridActivity implements FilmGridContract.FilmGridView {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, because the constructor calls setPresenter, which uses
        // recyclerFrame.
        final FilmGridPresenterImpl presenter = new FilmGridPresenterImpl(this);
        if (getIntent() != null) {//存入来源信息
            String strSubjectFrom = getIntent().getStringExtra("topic_subject");
            // -1 when topic_id is absent, which the presenter treats as having no source topic.
            int subjectIdFrom = getTopicIdExtra();
            // Set after loading has already started; the values are read only when an item is
            // opened.
            presenter.setSubjectFrom(strSubjectFrom, subjectIdFrom);
            Logger2.debug(TAG2, String.format("strSubjectFrom=%s, subjectIdFrom=%d", strSubjectFrom, subjectIdFrom));
        }
    }

    @Override
    protected c_2<VideoDetailBean> createAdapter() {
        return new FilmGridAdapter(R.layout.video_video_tag_grid_item, null);
    }

    @Override
    protected RecyclerFrameLayout.OnItemClickListener createItemClickListener() {
        return new RecyclerFrameLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Looks up the holder at the tapped layout position and lets it open the video it
                // last bound.
                final FilmViewHolder viewHolder = (FilmViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
                viewHolder.openDetail(FilmGridActivity.this);
            }
        };
    }

    @Override
    protected int getColumnCount() {
        // Three columns select the wide spacing and a page size of 18.
        return 3;
    }

    @Override
    public void setDataLoader(RecyclerContract.DataLoader dataLoader) {
        super.setDataLoader(dataLoader);
        ((FilmGridAdapter) adapter).setDataLoader(dataLoader);
    }

    @Override
    public void openPlayer(Bundle bundle) {
        Intent intent = new Intent(this, VideoPreviewDetailActivity.class);
        ArrayList<Integer> ids = new ArrayList<>();
        // Collects the id of each item from adapter.h() into videoIdList, then adds the
        // presenter's bundle extras.
        for (VideoDetailBean item : adapter.h()) {
            ids.add(item.getId());
        }
        intent.putExtra("videoIdList", ids);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void showConnectionError() {
        CustomToast.makeText(this, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
    }

    public class FilmViewHolder extends e_2 {
        /**
         * Item from the most recent bind; openDetail hands it to the presenter.
         */
        private VideoDetailBean video;

        public FilmViewHolder(View view) {
            super(view);
        }

        public void bind(VideoDetailBean item) {
            this.video = item;

            // Without a thumbnail a null url shows the default icon.
            NetworkImageView img = d(R.id.video_video_image);
            //九宫格头图只取第1张
            String thumbnail = null != item.getBigThumbnails() && item.getBigThumbnails().size() > 0 ? item.getBigThumbnails().get(0) : null;
            RequestManager.getInstance().displayNetworkImage(thumbnail, img, R.mipmap.video_grid_view_default_icon, R.mipmap.video_grid_view_default_icon);

            //  视频类型标签
            TextView tvTypeTag = d(R.id.video_video_type_tag);
            // Blank or NORMAL_2D hides the tag, and other types map to a label, so FULL_3D_TB
            // shows "3D全景"; a type not listed leaves the label empty, which also hides the tag.
            if (TextUtils.isEmpty(item.getType()) || item.getType().equals("NORMAL_2D")) {
                tvTypeTag.setVisibility(View.GONE);
            } else {
                tvTypeTag.setVisibility(View.VISIBLE);
                String videoType = "";
                switch (item.getType()) {
                    case "FULL_2D":
                        videoType = "全景";
                        break;
                    case "FULL_3D_LR":
                    case "FULL_3D_TB":
                        videoType = "3D全景";
                        break;
                    case "NORMAL_3D_LR":
                    case "NORMAL_3D_TB":
                        videoType = "3D";
                }
                if (videoType.equals("")) {
                    tvTypeTag.setVisibility(View.GONE);
                } else {
                    tvTypeTag.setText(videoType);
                }
            }
            //  分数标签
            TextView tvPointTag = d(R.id.video_video_point_tag);
            if (TextUtils.isEmpty(item.getScore())) {
                tvPointTag.setVisibility(View.GONE);
            } else {
                tvPointTag.setVisibility(View.VISIBLE);
                String pt = item.getScore();
                // One-character scores and "10" get ".0" appended, so "8" shows "8.0" and "10"
                // shows "10.0", while "8.5" is left unchanged.
                if (pt != null && (pt.length() == 1 || pt.equals("10"))) {
                    pt += ".0";
                }
                tvPointTag.setText(pt);
            }

            //  影片名
            TextView name = d(R.id.video_video_name);
            name.setText(item.getName());
            //  影片描述
            TextView desc = d(R.id.video_video_short_desc);
            // The short description is always hidden in this grid.
            desc.setVisibility(View.GONE);
        }

        public void openDetail(Activity activity) {
            // The presenter checks the network before deciding between the error toast and opening
            // the player.
            presenter.onVideoDetail(video);
        }
    }

    class FilmGridAdapter extends CommonGridAdapter {
        public FilmGridAdapter(int layoutResId, List<VideoDetailBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected e_2 a(ViewGroup parent, int layoutResId) {
            // Wraps the view from a(layoutResId, parent) in a FilmViewHolder; the click listener
            // and the bind override both cast to this type.
            return new FilmViewHolder(a(layoutResId, parent));
        }

        @Override
        protected void a(e_2 helper, VideoDetailBean item) {
            ((FilmViewHolder) helper).bind(item);
        }
    }
}

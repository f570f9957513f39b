/*
 * Shows a paged grid of video entries on the common grid screen, with each card sized from its
 * measured width and labelled with a decoded name and a play count. onCreate builds the presenter,
 * which registers itself on this view in its constructor, and then passes it any topic subject and
 * id from the launching intent. A card tap checks connectivity and asks the presenter for the
 * video detail. The presenter then calls openPlayer, which posts a launch event on the EventBus.
 * The data loader set on this view is forwarded to the adapter too, so both share one loader.
 */
package com.baidu.vrbrowser2d.ui.home.zhibogrid;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.b.a.a.a.c_2;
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
import com.baidu.vrbrowser2d.ui.views.recyclerview.RecyclerContract;
import com.baidu.vrbrowser2d.ui.views.recyclerview.RecyclerFrameLayout;
import com.vincestyling.netroid.image.NetworkImageView;

import java.net.URLDecoder;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ZhiboGridActivity extends CommonGridActivity implements ZhiboGridContract.ZhiboGridView {

    private static final String TAG = "ZhiboGridActivity";

    private String subjectFrom;
    /**
     * Starts at -1 and is overwritten in onCreate from the intent whenever one exists.
     */
    private int subjectIdFrom = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 创建presenter，并由其绑定到本视图
        new ZhiboGridPresenterImpl(this);

        // Subject and id are pushed to the presenter whenever an intent exists, so a play can
        // later be reported against the topic it was reached from.
        if (getIntent() != null) { //来自于专题页面
            subjectFrom = getIntent().getStringExtra("topic_subject");
            subjectIdFrom = getTopicIdExtra();
            presenter.setSubjectFrom(subjectFrom, subjectIdFrom);
            Logger2.debug(TAG, String.format("strSubjectFrom=%s, subjectIdFrom=%d",
                    subjectFrom, subjectIdFrom));
        }
    }

    @Override
    protected c_2 createAdapter() {
        // Passing null data starts the adapter with no rows.
        return new ZhiboGridAdapter(R.layout.zhibo_grid_item, null);
    }

    @Override
    protected RecyclerFrameLayout.OnItemClickListener createItemClickListener() {
        return new RecyclerFrameLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The holder is cast without a check, so every row here must come from
                // ZhiboGridAdapter, which only creates ZhiboViewHolder.
                ZhiboViewHolder zhiboViewHolder = (ZhiboViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
                zhiboViewHolder.onPlayClick(ZhiboGridActivity.this);
            }
        };
    }

    @Override
    protected int getSpacing() {
        return getResources().getDimensionPixelSize(R.dimen.common_grid_recyclerview_narrow_spacing_hor);
    }

    @Override
    public void setDataLoader(RecyclerContract.DataLoader dataLoader) {
        // The adapter gets the same loader as the base view, so both work from one data source.
        super.setDataLoader(dataLoader);
        ((ZhiboGridAdapter)adapter).setDataLoader(dataLoader);
    }

    @Override
    public void openPlayer(Bundle bundle) {
        // The bundle built by the presenter goes out in a UnityLaunchEvent tagged with the kZhibo
        // source, and the subscriber to that event does the actual launch.
        EventBus.getDefault().post(new UnityLaunchEvent(this, bundle, CommonStatisticEvent.EnterUnity.Source.kZhibo));
    }

    public void showConnectionFailTips() {
        CustomToast.makeText(this, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
    }

    /**
     * Its holder factory wraps each inflated item view in ZhiboViewHolder, and its bind step hands
     * the item to bindVideo.
     */
    class ZhiboGridAdapter extends CommonGridAdapter {
        public ZhiboGridAdapter(int layoutResId, List<VideoDetailBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected e_2 a(ViewGroup parent, int viewType) {
            return new ZhiboViewHolder(a(viewType, parent));
        }

        @Override
        protected void a(e_2 helper, VideoDetailBean item) {
            ((ZhiboViewHolder)helper).bindVideo(item);
        }
    }

    class ZhiboViewHolder extends e_2 {
        private VideoDetailBean videoDetail;

        public ZhiboViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Keeps the entry so a later tap can pass it to the presenter.
         */
        public void bindVideo(final VideoDetailBean videoDetail) {
            this.videoDetail = videoDetail;

            // 设置图片显示区域的尺寸
            final NetworkImageView img = (NetworkImageView) d(R.id.zhibo_image);
            // Posted so it runs after layout, when getWidth is known, because before layout the
            // width can still be 0. Height is width*89/160 in integer pixels, so 320 px wide gives
            // 178 px tall.
            img.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams lp = img.getLayoutParams();
                    lp.height = img.getWidth() * 89 / 160;
                    img.setLayoutParams(lp);
                }
            });

            // The big thumbnail is optional; without one the default icon is shown.
            if (null != videoDetail.getBigThumbnails() && videoDetail.getBigThumbnails().size() > 0) {
                RequestManager.getInstance().displayImage(videoDetail.getBigThumbnails().get(0), img,
                        R.mipmap.video_grid_view_default_icon, R.mipmap.video_grid_view_default_icon);
            } else {
                img.setImageResource(R.mipmap.video_grid_view_default_icon);
            }

            String actorName;
            // Names may arrive URL-encoded: "a%20b" becomes "a b", and a plus sign becomes a
            // space. If decoding throws, for example on a malformed percent sequence, the raw name
            // is shown.
            try {
                actorName = URLDecoder.decode(videoDetail.getName(), "utf-8");
            } catch(Exception e) {
                actorName = videoDetail.getName();
            }
            a(R.id.zhibo_actor_name, actorName);
            a(R.id.zhibo_play_count, String.valueOf(videoDetail.getPlayCount()));
        }

        public void onPlayClick(Activity activity) {
            // With no network the tap ends at a toast and the presenter is never called.
            if(!NetworkUtils.isNetworkConnected()) {
                showConnectionFailTips();
                return;
            }
            presenter.onVideoDetail(videoDetail);
        }
    }
}

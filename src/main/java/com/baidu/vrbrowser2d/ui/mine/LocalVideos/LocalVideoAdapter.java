/*
 * Binds each LocalVideoInfo to one row of a list layout, given per row by CommonAdapter through
 * convert. The thumbnail is loaded asynchronously and is keyed by the video path. The play button
 * first posts a statistics event and then hands the item to LocalVideoPresenter. The display name
 * is split into a base name and a dot suffix, and the size is formatted by FileHelper. The
 * adapterSource given to the constructor goes into every play event and picks the fallback source
 * code.
 */
package com.baidu.vrbrowser2d.ui.mine.LocalVideos;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.sw.library.adapter.CommonAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser2d.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LocalVideoAdapter extends CommonAdapter<LocalVideoInfo> {
    /**
     * Source code of the screen using this adapter. It is sent as the first value of each
     * VideoCacheEvent, and the value 2 changes the fallback videoSource.
     */
    private final int adapterSource;
    /**
     * Context kept for the play click. LocalVideoPresenter.playVideo needs it when a row's button
     * is pressed.
     */
    private final Context context2;

    public LocalVideoAdapter(int adapterSource, Context context, List<LocalVideoInfo> mDatas, int mLayoutId) {
        super(context, mDatas, mLayoutId);
        this.context2 = context;
        this.adapterSource = adapterSource;
    }

    @Override
    public void convert(ViewHolder holder, final LocalVideoInfo item) {
        ImageView imageView = (ImageView) holder.findView(R.id.local_video_thumbNail);
        if (imageView != null) {
            // The path tag lets the async callback check that this view still shows the same item
            // after it has been recycled for another row.
            imageView.setTag(item.getPath());
            // Resets to the placeholder first so a recycled view doesn't keep showing the previous
            // item's thumbnail while the new one loads at 270x180.
            imageView.setImageResource(R.mipmap.video_grid_view_default_icon);
            VideoThumbnailLoader2.getInstance().loadThumbnail(item.getPath(), imageView, 270, 180, new VideoThumbnailLoader2.ThumbnailListener() {
                @Override
                public void onThumbnailLoaded(String path, ImageView iv, Bitmap bitmap) {
                    String viewPath = (String) iv.getTag();
                    if (bitmap != null) {
                        // A result for a path that no longer matches the tag is dropped, so a late
                        // bitmap can't land on the wrong row.
                        if (viewPath != null && viewPath.equals(path)) {
                            iv.setImageBitmap(bitmap);
                        }
                    } else if (viewPath != null && viewPath.equals(path)) {
                        // A failed load shows the placeholder, again only if the view still
                        // belongs to this path.
                        iv.setImageResource(R.mipmap.video_grid_view_default_icon);
                    }
                }
            });
        }
        ImageButton play = (ImageButton) holder.findView(R.id.local_video_play_btn);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 来源 1.网盘  2.迅雷 3.影视目录 4.Download
                int videoSource = LocalVideoInfo.classifySource(item.getPath());

                // classifySource returns -1 when the path matches none of its four folders. The
                // code then falls back to 6 when adapterSource is 2, and to 5 otherwise.
                if (videoSource == -1) {
                    if (adapterSource == 2) {
                        videoSource = 6;
                    } else {
                        videoSource = 5;
                    }
                }

                // The statistics event is posted before playback starts, with empty strings in two
                // of its fields.
                EventBus.getDefault().post(new MinePageStatisticEvent.VideoCacheEvent(adapterSource, videoSource,
                        item.getDisplayName(), "", item.getMimeType(), item.getSize(), ""));

                LocalVideoPresenter.getInstance().playVideo(context2, item);
            }
        });

        String videoNameWithPostfix = item.getDisplayName();

        // With a null or empty display name, both name views are left as they were.
        if (!TextUtils.isEmpty(videoNameWithPostfix)) {
            int indexDot = videoNameWithPostfix.lastIndexOf(".");
            // indexDot > 0 keeps names that start with a dot, such as ".mp4", in the else branch.
            // For "movie.part1.mp4" indexDot is 11, giving "movie.part1" and ".mp4".
            if (indexDot > 0 && indexDot < videoNameWithPostfix.length()) {
                String strDotPostfix = videoNameWithPostfix.substring(indexDot, videoNameWithPostfix.length());
                String strNameWithoutPostfix = videoNameWithPostfix.substring(0, indexDot);

                TextView nameText = (TextView) holder.findView(R.id.local_video_name);
                nameText.setText(strNameWithoutPostfix);
                TextView dotPostfix = (TextView) holder.findView(R.id.local_video_dot_postfix);
                dotPostfix.setText(strDotPostfix);
            } else {
                // No dot, or only a leading dot, so the whole name is shown and the suffix view is
                // cleared.
                TextView nameText = (TextView) holder.findView(R.id.local_video_name);
                nameText.setText(videoNameWithPostfix);
                TextView dotPostfix = (TextView) holder.findView(R.id.local_video_dot_postfix);
                dotPostfix.setText("");
            }
        }

        TextView sizeText = (TextView) holder.findView(R.id.local_video_size);
        String sizeInMb = FileHelper.formatFileSize(item.getSize());
        sizeText.setText(sizeInMb);
    }
}

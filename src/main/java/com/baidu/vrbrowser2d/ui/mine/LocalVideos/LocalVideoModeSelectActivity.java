/*
 * Lets the user pick how a local video is shown, then starts playback. Video details arrive as
 * intent extras. A large thumbnail is loaded, with a second loader as fallback that uses a muted
 * IjkMediaPlayer. A grid offers six modes, and the last mode chosen for the path is restored from
 * preferences. Play opens LandscapeSwitchGuideActivity with a JSON "param" extra, saves the mode
 * under the video path and posts a statistics event. The result callback shows a toast on a play
 * error, and onDestroy releases the preview player.
 */
package com.baidu.vrbrowser2d.ui.mine.LocalVideos;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity;
import com.baidu.vrbrowser2d.ui.landscape.LandscapeSwitchGuideActivity;
import com.baidu.vrbrowser2d.ui.views.CustomToast;
import com.baidu.sw.library.adapter.CommonAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.Logger2;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class LocalVideoModeSelectActivity extends BaseActivity {

    /**
     * Mode values equal the grid positions of modeNames, so a clicked position is used directly as
     * the mode.
     */
    private static final short MODE_2D = 0;
    private static final short MODE_3D_LR = 1;
    private static final short MODE_3D_TB = 2;
    private static final short MODE_FULL_2D = 3;
    private static final short MODE_FULL_LR = 4;
    private static final short MODE_FULL_TB = 5;

    private ImageButton closeButton = null;
    private ImageView thumbnailView = null;
    private ImageView modeImage = null;
    private GridView modeGrid = null;
    private Button playButton = null;

    private IjkMediaPlayer previewPlayer = null;

    /**
     * Labels shown in the grid. Their order must match the MODE_ constants.
     */
    private final String modeNames[] = {"2D", "3D左右", "3D上下", "全景", "全景左右", "全景上下"};
    /**
     * Shared between the click handlers, getPlayType and ModeAdapter, which highlights the row at
     * this position.
     */
    private int selectedMode = MODE_2D;

    private ModeAdapter modeAdapter = null;
    private String videoPath = null;
    private String videoName = null;
    private String videoType = null;
    private long videoSize = 0;
    private int videoSource = 0;
    private String videoFolder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_video_mode_select_activity);


        closeButton = (ImageButton) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalVideoModeSelectActivity.this.finish();
            }
        });

        Intent intent = getIntent();
        this.videoPath = intent.getStringExtra("videoPath");
        this.videoName = intent.getStringExtra("videoName");
        // Defaults to -1 when the caller gives no source. The value is passed unchanged into the
        // play event.
        this.videoSource = intent.getIntExtra("videoSource", -1);
        this.videoFolder = intent.getStringExtra("videoFolder");
        this.videoType = intent.getStringExtra("videoType");
        this.videoSize = intent.getLongExtra("videoSize", 0);

        this.thumbnailView = (ImageView) findViewById(R.id.local_video_thumbNail_big);
        // Must run before the thumbnail request, because the fallback loader below is handed
        // previewPlayer.
        initPlayer();
        VideoThumbnailLoader2.getInstance().loadThumbnail(videoPath, thumbnailView, 720, 399, new VideoThumbnailLoader2.ThumbnailListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void onThumbnailLoaded(String path, ImageView iv, Bitmap bitmap) {
                // isDestroyed needs API 17, hence the TargetApi annotation. The check drops
                // results that arrive after the activity is gone.
                if (!LocalVideoModeSelectActivity.this.isDestroyed()) {
                    if (bitmap != null) {
                        iv.setImageBitmap(bitmap);
                    } else {
                        // Fallback loader, given the preview player and two size pairs, 720x399
                        // and 270x180. If it also returns no bitmap, the detail default icon is
                        // shown.
                        VideoThumbnailLoader.getInstance().loadThumbnail(previewPlayer, videoPath, thumbnailView,
                                720, 399, 270, 180, new VideoThumbnailLoader.ThumbnailListener() {
                                    @Override
                                    public void onThumbnailLoaded(String path, ImageView iv, Bitmap bitmap) {
                                        if (!LocalVideoModeSelectActivity.this.isDestroyed()) {
                                            if (bitmap != null) {
                                                iv.setImageBitmap(bitmap);
                                            } else {
                                                iv.setImageResource(R.mipmap.video_detial_default_icon);
                                            }
                                        }
                                    }
                                });
                        iv.setImageResource(R.mipmap.video_detial_default_icon);
                    }
                }
            }
        });



        this.modeImage = (ImageView) findViewById(R.id.video_mode_image);
        this.modeGrid = (GridView) findViewById(R.id.gv_video_modes);
        modeAdapter = new ModeAdapter(LocalVideoModeSelectActivity.this, Arrays.asList(modeNames), R.layout
                .mine_local_video_modes_list_item);

        modeGrid.setAdapter(modeAdapter);

        modeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position becomes the mode. notifyDataSetChanged rebinds the rows so
                // the highlight moves, and the preview image follows.
                LocalVideoModeSelectActivity.this.selectedMode = position;
                modeAdapter.notifyDataSetChanged();
                updateModeImage(position);
            }
        });

        // The per-video mode is stored under the video path as the key. Only a mode other than 2D
        // refreshes the grid and image here, so for 2D the layout's own image stays.
        selectedMode = PreferenceHelper.getInstance().getInt(this.videoPath);
        if (selectedMode != MODE_2D) {
            modeAdapter.notifyDataSetChanged();
            updateModeImage(selectedMode);
        }


        // 播放按钮
        playButton = (Button) findViewById(R.id.local_video_mode_activity_play_btn);

        playButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // Launch comes first, then the mode is saved and the event posted. The event
                // reports selectedMode + 1, so 2D is reported as 1. If selectedMode is -1, only
                // the toast is shown.
                if (selectedMode != -1) {

                    launchPlayer();

                    PreferenceHelper.getInstance().putInt(videoPath, selectedMode);

                    EventBus.getDefault().post(new MinePageStatisticEvent.VideoPlayEvent(selectedMode + 1, videoName,
                            "", videoType, videoSize, videoSource, videoFolder));
                } else {
                    CustomToast.makeText(LocalVideoModeSelectActivity.this, R.string.choose_one_video_mode_at_least ,
                            Toast
                            .LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * Shows the preview picture for a mode. Any value outside 0 to 5 leaves the current
     * background.
     */
    private void updateModeImage(int position) {
        switch (position) {
            case MODE_2D:
                modeImage.setBackgroundResource(R.mipmap.video_mode_2d);
                break;
            case MODE_3D_LR:
                modeImage.setBackgroundResource(R.mipmap.video_mode_3d_lr);
                break;
            case MODE_3D_TB:
                modeImage.setBackgroundResource(R.mipmap.video_mode_3d_tb);
                break;
            case MODE_FULL_2D:
                modeImage.setBackgroundResource(R.mipmap.video_mode_full);
                break;
            case MODE_FULL_LR:
                modeImage.setBackgroundResource(R.mipmap.video_mode_full_lr);
                break;
            case MODE_FULL_TB:
                modeImage.setBackgroundResource(R.mipmap.video_mode_full_tb);
                break;
            default:
                break;
        }
    }

    /**
     * Builds {"scene":"VideoScene","name":…,"type":…,"Local":[{"playUrl":path}]} and passes it as
     * a string extra named "param", with request code 0. With a null path it only logs and
     * returns, but the click handler still saves the mode and posts the event.
     */
    private void launchPlayer() {

        if (videoPath == null) {
            Logger2.debug("BaseStatActivity", " LocalVideoModeSelectActivity: switchToUnityActivity videoPath is null!");
            return;
        }


        Intent intent = new Intent(this, LandscapeSwitchGuideActivity.class);

        JsonObject jsonObject = new JsonObject();


        jsonObject.addProperty("scene", "VideoScene");

        String videoName = this.videoName;
        jsonObject.addProperty("name", videoName);

        String playtype = getPlayType();
        jsonObject.addProperty("type", playtype);

        JsonArray jsonArray = new JsonArray();
        JsonObject jsonLocal = new JsonObject();
        String playUrl = videoPath;

        jsonLocal.addProperty("playUrl", playUrl);
        try {
            jsonArray.add(jsonLocal);

        } catch (Exception e) {
            e.printStackTrace();
        }

        jsonObject.add("Local", jsonArray);
        intent.putExtra("param", jsonObject.toString());

        Logger2.debug("LocalVideoModeSelectActivity", "switchToUnityActivity jsonObject = " +
                jsonObject.toString());

        startActivityForResult(intent, 0);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with data is checked. A missing playErrorCode reads as -1 and shows no
        // toast, and any other result code is ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (data != null) {
                    int playErrorCode = data.getIntExtra("playErrorCode", -1);

                    if (playErrorCode != -1) {
                        CustomToast.makeText(this ,R.string.play_error, Toast.LENGTH_SHORT).show();

                    }
                }
                break;
        }
    }

    /**
     * Maps selectedMode to the player type string in the JSON. Any unknown mode yields "".
     */
    private String getPlayType() {
        String strtype = "";
        switch (selectedMode) {
            case MODE_2D:
                strtype = "NORMAL_2D";
                break;
            case MODE_3D_LR:
                strtype = "NORMAL_3D_LR";

                break;
            case MODE_3D_TB:
                strtype = "NORMAL_3D_TB";

                break;
            case MODE_FULL_2D:
                strtype = "FULL_2D";

                break;
            case MODE_FULL_LR:
                strtype = "FULL_3D_LR";

                break;
            case MODE_FULL_TB:
                strtype = "FULL_3D_TB";

                break;
            default:
                break;
        }
        return strtype;
    }

    /**
     * The preview player is muted with volume 0 on both channels, and its player option
     * "mediacodec" is set to 0. It is only used by the thumbnail fallback.
     */
    private void initPlayer() {

        previewPlayer = new IjkMediaPlayer();

        previewPlayer.setVolume(0, 0);

        previewPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy and set to null, so the player isn't released a second
        // time.
        if (previewPlayer != null) {
            previewPlayer.release();
            previewPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Non-static inner class so convert can read the activity's selectedMode and resources.
     */
    class ModeAdapter extends CommonAdapter<String> {

        public ModeAdapter(Context context, List<String> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void convert(ViewHolder holder, String item) {
            TextView tvMode = (TextView) holder.findView(R.id.tv_mode);
            tvMode.setText(item);
            // The row whose position equals selectedMode gets the selected text colour and
            // background, and every other row gets the unselected ones.
            tvMode.setTextColor(getResources().getColor(selectedMode == holder.getPosition() ? R.color
                    .color_222427_Background : R.color.color_EAEEF4_text_p0));
            holder.findView(R.id.mode_item_container)
                    .setBackgroundResource(selectedMode == holder.getPosition() ? R.drawable.select_phone_setting_button_state
                            : R.drawable.unselect_phone_setting_button_state);
        }
    }
}

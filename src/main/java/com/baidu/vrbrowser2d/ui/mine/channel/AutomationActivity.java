/*
 * Debug screen whose four buttons each write one of two boolean preference flags,
 * OPEN_VIDEO_RECOMMEND or OPEN_FEED_PANORAMA, with an on and an off button per flag, then show a
 * long toast confirming the change. The screen only writes these flags and never reads them back,
 * so it shows no current state.
 */
package com.baidu.vrbrowser2d.ui.mine.channel;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.vrbrowser.utils.b.PreferenceKeys;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity2;

public class AutomationActivity extends BaseActivity2 {

    /**
     * The layout must contain all four button ids looked up in onCreate, otherwise findViewById
     * returns null and the setOnClickListener call after it throws.
     */
    @Override
    protected int getContentLayoutId() {
        return R.layout.mine_channel_automation_act;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Button closeRecommend = (Button) findViewById(R.id.close_video_recommend);
        closeRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click overwrites the stored value, so repeated clicks change nothing and
                // the last button pressed decides the flag.
                PreferenceHelper.getInstance().putBoolean(PreferenceKeys.OPEN_VIDEO_RECOMMEND, false);
                Toast.makeText(AutomationActivity.this, "已关闭视频推荐功能!", Toast.LENGTH_LONG).show();
            }
        });

        Button openRecommend = (Button) findViewById(R.id.open_video_recommend);
        openRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceHelper.getInstance().putBoolean(PreferenceKeys.OPEN_VIDEO_RECOMMEND, true);
                Toast.makeText(AutomationActivity.this, "已开启视频推荐功能!", Toast.LENGTH_LONG).show();
            }
        });

        // The feed panorama pair works exactly like the video recommend pair above, but under its
        // own key.
        Button closeFeedPanorama = (Button) findViewById(R.id.close_feed_panorama);
        closeFeedPanorama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceHelper.getInstance().putBoolean(PreferenceKeys.OPEN_FEED_PANORAMA, false);
                Toast.makeText(AutomationActivity.this, "已关闭feed全景功能!", Toast.LENGTH_LONG).show();
            }
        });

        Button openFeedPanorama = (Button) findViewById(R.id.open_feed_panorama);
        openFeedPanorama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceHelper.getInstance().putBoolean(PreferenceKeys.OPEN_FEED_PANORAMA, true);
                Toast.makeText(AutomationActivity.this, "已开启feed全景功能!", Toast.LENGTH_LONG).show();
            }
        });
    }
}

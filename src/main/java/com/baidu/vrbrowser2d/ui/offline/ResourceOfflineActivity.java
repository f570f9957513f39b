/*
 * Shows the page for a resource that cannot be opened, swapping in the no-network panel when the
 * launching intent sets "NoNetWork", and titles the app bar from the "videoName" extra.
 */
package com.baidu.vrbrowser2d.ui.offline;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.sapi2.base.utils.TextUtil;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity2;

public class ResourceOfflineActivity extends BaseActivity2 {

    boolean isNoNetwork = false;

    @Override
    protected int getContentLayoutId() {
        return R.layout.resource_offline_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String barTitle = getIntent().getStringExtra("videoName");
        isNoNetwork = getIntent().getBooleanExtra("NoNetWork", false);
        // Both panels come from the content layout; only this branch hides the offline panel and
        // shows the no-network one.
        if (isNoNetwork) {
            LinearLayout offlineLayout = (LinearLayout) findViewById(R.id.video_offline);
            LinearLayout nonetworkLayout = (LinearLayout) findViewById(R.id.video_no_network);
            offlineLayout.setVisibility(View.GONE);
            nonetworkLayout.setVisibility(View.VISIBLE);
        }

        // A null, empty or whitespace-only name falls back to a fixed title, so the bar is never
        // left blank.
        if (!TextUtil.isNullOrEmptyWithTrim(barTitle))
            setAppBarTitle(barTitle);
        else {
            barTitle = "未知资源";
            setAppBarTitle(barTitle);
        }
    }
}

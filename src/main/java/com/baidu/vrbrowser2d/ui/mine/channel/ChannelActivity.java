/*
 * Host screen for the channel debug menu: it puts a ChannelFragment into the content frame,
 * creating one only when none exists, and binds a new ChannelPresenter to it.
 */
package com.baidu.vrbrowser2d.ui.mine.channel;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity2;
import com.baidu.vrbrowser2d.utils.FragmentUtils;

public class ChannelActivity extends BaseActivity2 {

    @Override
    protected int getContentLayoutId() {
        return R.layout.mine_channel_act;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a recreation the fragment manager restores the fragment on its own, so adding a
        // new one here would stack a second copy.
        ChannelFragment channelFragment = (ChannelFragment) getSupportFragmentManager().findFragmentById(R.id.channel_content_frame);
        if (channelFragment == null) {
            channelFragment = ChannelFragment.newInstance();
            FragmentUtils.addFragment(getSupportFragmentManager(), channelFragment, R.id.channel_content_frame);
        }

        // Holds no reference itself; the presenter stays reachable through the fragment, which it
        // registers with in its constructor.
        new ChannelPresenter(channelFragment);
    }
}

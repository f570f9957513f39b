/*
 * Screen that hosts the short-link decoding fragment in its frame and wires a fresh presenter to
 * it. The short link arrives as an intent extra and is passed to the fragment through its
 * arguments, so the fragment can prefill its input field.
 */
package com.baidu.vrbrowser2d.ui.mine.share;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity2;
import com.baidu.vrbrowser2d.utils.FragmentUtils;

public class ShareActivity extends BaseActivity2 {

    private String shortLinkUrl;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shortLinkUrl = getIntent().getStringExtra("shortLinkUrl");

        // Reuses a fragment already in the frame, such as one the fragment manager restored, so a
        // new fragment is added only when none is there.
        ShareManager shareFragment = (ShareManager) getSupportFragmentManager().findFragmentById(R.id.mine_share_frame);
        if (shareFragment == null) {
            shareFragment = new ShareManager();
            Bundle bundle = new Bundle();
            bundle.putString("shortLinkUrl", shortLinkUrl);
            shareFragment.setArguments(bundle);
            FragmentUtils.addFragmentAllowingStateLoss(getSupportFragmentManager(), shareFragment, R.id.mine_share_frame);
        }
        // Created on every onCreate, even for a reused fragment; the constructor registers itself
        // through setPresenter, and the fragment's reference is what keeps it reachable.
        new SharePresenter(shareFragment);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.mine_share_act;
    }

}

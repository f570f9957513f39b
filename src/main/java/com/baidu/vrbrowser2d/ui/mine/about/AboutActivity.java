/*
 * Shows the about screen inside a single content frame. On create it reuses the fragment already
 * in that frame, for example after recreation, or adds a new one. It then builds a presenter,
 * whose constructor attaches itself to that fragment.
 */
package com.baidu.vrbrowser2d.ui.mine.about;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity2;
import com.baidu.vrbrowser2d.utils.FragmentUtils;

public class AboutActivity extends BaseActivity2 {

    public static final String TAG = "AboutActivity";

    @Override
    protected int getContentLayoutId() {
        return R.layout.mine_about_us_act;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AboutFragment aboutFragment = (AboutFragment) getSupportFragmentManager().findFragmentById(R.id.about_us_content_frame);
        if (aboutFragment == null) {
            aboutFragment = AboutFragment.newInstance();
            FragmentUtils.addFragment(getSupportFragmentManager(), aboutFragment, R.id.about_us_content_frame);
        }
        // The fragment's onCreateView and onResume both call the presenter, so it is attached here
        // in onCreate. A restored fragment also gets a fresh presenter this way.
        new AboutPresenter(aboutFragment);
    }

}

/*
 * Hosts the site grid fragment in its container and hides that fragment's own title bar each time
 * the activity starts.
 */
package com.baidu.vrbrowser2d.ui.home.sitegrid;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity2;

public class SiteGridActivity extends BaseActivity2 {

    /**
     * Set in onCreate, either to a restored fragment or to a new one, and read in onStart.
     */
    private SiteGridFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = this.getSupportFragmentManager();
        // The fragment is looked up by tag first, so a fragment restored after recreation is
        // reused rather than added twice. A new one is added only when none is found.
        fragment = (SiteGridFragment) fm.findFragmentByTag("site_grid_fragment");
        if (fragment == null) {
            fragment = new SiteGridFragment();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(R.id.container, fragment, "site_grid_fragment");
            fragmentTransaction.show(fragment);
            // commitAllowingStateLoss lets the add go through even if the activity's state has
            // already been saved.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_site_grid;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start. If the fragment's titleBar is still null, the call has no effect.
        fragment.setTitleBarVisible(false);
    }
}

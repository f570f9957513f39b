/*
 * Hosts the settings fragment in the activity layout and wires a new presenter to it on every
 * creation. The presenter's constructor registers itself with the fragment, so the fragment must
 * exist before the presenter is built.
 */
package com.baidu.vrbrowser2d.ui.mine.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity2;
import com.baidu.vrbrowser2d.utils.FragmentUtils;

public class SettingActivity extends BaseActivity2 {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // After recreation the fragment manager already holds the restored fragment, so a new one
        // is added only when none is found.
        SettingFragment settingFragment = (SettingFragment)getSupportFragmentManager().findFragmentById(R.id.setting_content_frame);
        if (settingFragment == null) {
            settingFragment = SettingFragment.newInstance();
            // Add the fragment to the layout
            FragmentUtils.addFragment(getSupportFragmentManager(),
                    settingFragment, R.id.setting_content_frame);
        }

        // Create the presenter
        new SettingPresenter(settingFragment);
    }

    @Override
    protected int getContentLayoutId() {

        return R.layout.mine_setting_act;
    }
}

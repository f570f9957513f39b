package com.baidu.vrbrowser2d.ui.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.sw.library.base.BaseFragment;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.constant.AppConst;

/**
 * 应用页（主页 tab "appTab"）：“推荐”与“已下载”两个子页
 */
public class AppFragment extends BaseFragment {
    private final AppRecommendFragment gridView = new AppRecommendFragment();
    private final AppListFragment listView = new AppListFragment();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.app_tab_layout, container, false);
        ViewPager viewPager = (ViewPager) root.findViewById(R.id.app_viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? gridView : listView;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? AppConst.recommendLabel : AppConst.downloadedLabel;
            }
        });
        ((TabLayout) root.findViewById(R.id.app_tabs)).setupWithViewPager(viewPager);
        return root;
    }
}

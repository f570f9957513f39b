/*
 * Builds the tabbed pager of per-category video grids for the 3D page. When the view is created,
 * it reads the category names from the VideoPresenter singleton. For each name it creates one
 * VideoTagGridFragment, passing the title, the index and the page name as arguments, and adds a
 * matching tab. It then hands the fragment list to the presenter and clears it again in onDestroy.
 * A state pager adapter serves those pre-built fragments to the ViewPager. A tab listener moves
 * the pager, posts a statistics event, and asks the selected grid to show its offline view when
 * there is no connection.
 */
package com.baidu.vrbrowser2d.ui.video;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.bean.PageConfigBean;
import com.baidu.vrbrowser.common.videolist.VideoListConfig;
import com.baidu.vrbrowser.report.events.VideoPageStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser2d.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoTagFragment extends android.support.v4.app.Fragment implements VideoContract.TabView {
    private static final String TAG = "VideoVideoTagFragment";
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Category names from the page info; they are both the tab labels and the pager titles.
     */
    private List<String> categoryTitles;
    /**
     * Built in the same order as the titles, so a tab position, a pager position and the
     * fragment's tagId all refer to the same category.
     */
    private List<VideoTagGridFragment> tagFragments;
    private TagPagerAdapter pagerAdapter;

    @Override
    public void setPresenter(VideoContract.Presenter presenter) {
        attachPresenter(presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_video_tag_fragment, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.video_video_viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.video_video_tabs);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Null page info leaves the titles and the fragment list unset, so the adapter reports
        // zero pages.
        PageConfigBean.PageInfo pageNameBean = VideoPresenter.getInstance().getPageInfo(VideoListConfig.PageType.k3DPage);
        if (pageNameBean != null) {
            categoryTitles = pageNameBean.categoryNames;
            tagFragments = new ArrayList<>();
            if (categoryTitles != null && !categoryTitles.isEmpty()) {
                for (int i = 0; i < categoryTitles.size(); i++) {
                    VideoTagGridFragment tagFragment = new VideoTagGridFragment();
                    Bundle bundle = new Bundle();
                    // These keys are read back in VideoTagGridFragment.onCreate; tagId is the loop
                    // index i, so the third tab gets tagId 2.
                    bundle.putString("requestTag", categoryTitles.get(i));
                    bundle.putInt("tagId", i);
                    bundle.putString("VRor3D", pageNameBean.pageName);
                    tagFragment.setArguments(bundle);
                    tagFragments.add(tagFragment);
                    tabLayout.addTab(tabLayout.newTab().setText(categoryTitles.get(i)));
                }
            } else {
                Logger2.error(TAG, String.format("tagTitles exception! pageName=%s", pageNameBean.pageName));
            }
        }
        // Lets the presenter reach every grid fragment; the value is null when no page info was
        // found.
        VideoPresenter.getInstance().setVideoTagFragments(tagFragments);

        pagerAdapter = new TagPagerAdapter(getChildFragmentManager(), tagFragments, categoryTitles);
        viewPager.setAdapter(pagerAdapter);
        // Fills the tab strip from the adapter's page titles, so the tabs follow the titles list.
        tabLayout.setupWithViewPager(viewPager);
        if (tabLayout != null) {
            tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                    Logger2.debug(TAG, "onTabSelected: " + tab.getText());
                    EventBus.getDefault().post(new VideoPageStatisticEvent.VideoTypeTag(VideoPageStatisticEvent.VideoType
                            .VideoType_video, tab.getText().toString()));
                    if (!NetworkUtils.isNetworkConnected()) {
                        // getPosition indexes tagFragments directly, which relies on the tabs and
                        // fragments being built in the same order.
                        tagFragments.get(tab.getPosition()).showNetworkFailed();
                    }
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        // Drops the presenter's reference before teardown so it stops calling into this screen's
        // grids.
        VideoPresenter.getInstance().setVideoTagFragments(null);
        super.onDestroy();
    }

    public void attachPresenter(VideoContract.Presenter p) {

    }

    /**
     * Returns pre-built fragments instead of creating them in getItem; the state adapter may
     * destroy off-screen ones and later ask for the same instance again.
     */
    private class TagPagerAdapter extends FragmentStatePagerAdapter {
        private final List<VideoTagGridFragment> fragments;
        private final List<String> titles;

        public TagPagerAdapter(FragmentManager fm, List<VideoTagGridFragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            Logger2.debug(TAG, "current position is" + position);
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // A null list gives zero pages instead of throwing.
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Null when there are no titles; otherwise the position must be within the titles
            // list.
            return titles != null && !titles.isEmpty() ? titles.get(position) : null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    @Override
    public void scrollToFirstTab() {
        // Guards calls that arrive before onCreateView has run.
        if (viewPager != null)
            viewPager.setCurrentItem(0);
    }

    /**
     * 展示网络连接失败提示
     */
    @Override
    public void showConnectionError() {
        // getActivity is null once the fragment is detached, and in that case no toast is shown.
        Context context = getActivity();
        if (context != null) {
            Toast.makeText(context, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Builds the panoramic page's inner tabs: one PanoramicTagBaseFragment for each category name in
 * the presenter's page info for kVRPage. Each fragment gets its category name, its index as tagId
 * and the page name as arguments. The same ordered list goes to the presenter and to a
 * FragmentStatePagerAdapter, so tab position, list index and tagId all match. Selecting a tab
 * posts a statistics event and, when offline, asks that tab's fragment to show its network error;
 * onDestroy clears the presenter's list.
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

/**
 * The TabView callbacks let the presenter show a connection toast and return to the first tab.
 */
public class PanoramicTagFragment extends Fragment implements VideoContract.TabView {

    private static final String LOG_TAG = "VideoPanoramicTagFragment";

    private ViewPager viewPager;
    private PanoramicPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private List<String> categoryNames;
    private List<PanoramicTagBaseFragment> tagFragments;

    public PanoramicTagFragment() {
    }

    @Override
    public void setPresenter(VideoContract.Presenter presenter) {
        bindPresenter(presenter);
    }

    public void bindPresenter(VideoContract.Presenter presenter) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.video_panoramic_tag_fragment, container, false);

        viewPager = (ViewPager)root.findViewById(R.id.video_panoramic_viewpager);

        tabLayout = (TabLayout) root.findViewById(R.id.video_panoramic_tabs);

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PageConfigBean.PageInfo pageNameBean = VideoPresenter.getInstance().getPageInfo(VideoListConfig.PageType.kVRPage);
        // Always a new list, so when page info or names are missing the presenter and adapter get
        // an empty list, not null, and the pager has no pages.
        tagFragments = new ArrayList<>();
        if(pageNameBean != null) {
            // If page info is null, categoryNames keeps its earlier value, which is null on first
            // creation; getPageTitle allows for that.
            categoryNames = pageNameBean.categoryNames;

            if(categoryNames != null && !categoryNames.isEmpty()) {
                for (int i = 0; i < categoryNames.size(); i++) {

                    PanoramicTagBaseFragment tagFragment = new PanoramicTagBaseFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("requestTag", categoryNames.get(i));
                    // The loop index becomes the tagId, which keeps it equal to the fragment's
                    // position in tagFragments and in the pager.
                    bundle.putInt("tagId", i);
                    bundle.putString("VRor3D", pageNameBean.pageName);
                    tagFragment.setArguments(bundle);

                    tagFragments.add(tagFragment);
                    // setupWithViewPager below fills the tab strip again from the adapter's page
                    // titles.
                    tabLayout.addTab(tabLayout.newTab().setText(categoryNames.get(i)));
                }
            } else {
                Logger2.error(LOG_TAG, String.format("tagTitles exception! pageName=%s", pageNameBean.pageName));
            }
        }

        // The presenter receives the same list the adapter pages through.
        VideoPresenter.getInstance().setVrTagFragments(tagFragments);

        pagerAdapter = new PanoramicPagerAdapter(getChildFragmentManager(), tagFragments, categoryNames);

        // Set up the ViewPager with the sections adapter.
        viewPager.setAdapter(pagerAdapter);

        // Attach the viewPager to the tab strip
        tabLayout.setupWithViewPager(viewPager);

        if(tabLayout != null) {
            // This setter replaces the listener installed by setupWithViewPager. Extending
            // ViewPagerOnTabSelectedListener and calling super keeps tab taps switching pages.
            tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                    Logger2.debug(LOG_TAG, "onTabSelected: " + tab.getText());
                    EventBus.getDefault().post(new VideoPageStatisticEvent.VideoTypeTag(VideoPageStatisticEvent.VideoType.VideoType_Panoramic, tab.getText().toString()));
                    if(!NetworkUtils.isNetworkConnected()) {
                        // The tab position indexes tagFragments directly, which works because tabs
                        // and list share one order.
                        tagFragments.get(tab.getPosition()).showNetworkError();
                    }
                }
            });
        }
    }

    @Override
    public void showConnectionError() {
        Context context = getActivity();
        if (context != null) {
            Toast.makeText(context, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void scrollToFirstTab() {
        // Does nothing before onCreateView has found the pager.
        if(viewPager != null)
            viewPager.setCurrentItem(0);
    }

    /**
     * Serves pages from the prebuilt list, so getItem hands back the same instance for a position
     * each time.
     */
    private class PanoramicPagerAdapter extends FragmentStatePagerAdapter {
        private final List<String> titles;
        private final List<PanoramicTagBaseFragment> fragments;

        public PanoramicPagerAdapter(FragmentManager fragmentManager, List<PanoramicTagBaseFragment> fragments, List<String> titles) {
            super(fragmentManager);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            Logger2.debug(LOG_TAG, "current position is" + position);
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns null titles when names are null or empty; otherwise titles must have an
            // entry for every fragment position.
            return titles != null && !titles.isEmpty() ? titles.get(position) : null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Only delegates to the base class.
            super.destroyItem(container, position, object);
        }
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so the presenter no longer holds these tag fragments.
        VideoPresenter.getInstance().setVrTagFragments(null);
        super.onDestroy();
    }
}

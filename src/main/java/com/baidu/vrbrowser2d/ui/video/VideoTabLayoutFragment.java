/*
 * Hosts the top-level video screen: a search button plus a ViewPager of outer tabs built from the
 * presenter's tag names. Position 0 becomes a PanoramicTagFragment and position 1 a
 * VideoTagFragment; no other name gets a page. The instance is retained across configuration
 * changes, and the two pages are handed to the presenter through attachTabViews before the pager
 * sees them. setCurrentTab holds a requested position until the pager exists.
 */
package com.baidu.vrbrowser2d.ui.video;

import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.sw.library.base.BaseFragment;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.sw.library.utils.SystemUtils;
import com.baidu.vrbrowser.report.events.SearchStatisticEvent;
import com.baidu.vrbrowser.report.events.VideoPageStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.search.SearchActivity;
import com.baidu.vrbrowser2d.ui.views.CustomToast;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoTabLayoutFragment extends BaseFragment {

    private static final String LOG_TAG = "VideoTabLayoutFragment";

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageButton searchButton;
    private TabPagerAdapter pagerAdapter;
    private List<String> tabNames;
    private List<Fragment> fragments;
    /**
     * Tab requested while viewPager was null; onViewCreated applies it as its last step.
     */
    private int pendingPosition = 0;
    private PanoramicTagFragment panoramicFragment;
    private VideoTagFragment listFragment;

    public VideoTabLayoutFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this object and its fields across configuration changes, while the view is still
        // rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The video list cache is saved whenever the page leaves the screen.
        VideoPresenter.getInstance().saveVideoListCache();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.video_tab_layout, container, false);

        // Top padding equal to the status bar height keeps the content below the status bar.
        root.setPadding(0, SystemUtils.getStatusBarHeight(getActivity()), 0, 0);

        viewPager = (ViewPager)root.findViewById(R.id.video_viewpager);

        tabLayout = (TabLayout) root.findViewById(R.id.video_tabs);

        searchButton = (ImageButton) root.findViewById(R.id.btn_video_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline, only a toast is shown and search does not open.
                if(!NetworkUtils.isNetworkConnected()) {
                    CustomToast.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("searchFrom", 2);
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                // Posted on every tap, whether or not search opened.
                EventBus.getDefault().post(new SearchStatisticEvent.SearchTabEvent(SearchStatisticEvent.TabType.TabType_Video));
            }
        });

        return root;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The config refresh is requested before the tag names are read; its boolean result is not
        // used.
        VideoPresenter.getInstance().refreshConfigIfUpdated();

        tabNames = VideoPresenter.getInstance().getTagNames();
        fragments = new ArrayList<>();

        if(tabNames != null && !tabNames.isEmpty()) {
            for (int i = 0; i < tabNames.size(); i++) {
                // Only indexes 0 and 1 create pages, but every name adds a tab. Names [A, B, C]
                // give three tabs here and two pages, since getCount returns fragments.size().
                switch (i){
                    case 0:
                    {
                        panoramicFragment = new PanoramicTagFragment();
                        fragments.add(panoramicFragment);
                    }
                        break;
                    case 1:
                    {
                        listFragment = new VideoTagFragment();
                        fragments.add(listFragment);
                    }
                        break;
                    default:
                        break;
                }

                tabLayout.addTab(tabLayout.newTab().setText(tabNames.get(i)));
            }
        }

        // After a rotation the child manager brings the old pages back and the pager shows those,
        // so they take the place of the new ones, for the presenter too.
        List<Fragment> restoredPages = getChildFragmentManager().getFragments();
        if (restoredPages != null) {
            for (Fragment page : restoredPages) {
                // The size checks keep a restored page from replacing a slot that was never
                // created for the current tag names.
                if (page instanceof PanoramicTagFragment && fragments.size() > 0) {
                    panoramicFragment = (PanoramicTagFragment) page;
                    fragments.set(0, page);
                } else if (page instanceof VideoTagFragment && fragments.size() > 1) {
                    listFragment = (VideoTagFragment) page;
                    fragments.set(1, page);
                }
            }
        }

        // Either argument is null when there were fewer tag names than its position needs.
        VideoPresenter.getInstance().attachTabViews(panoramicFragment, listFragment);

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, tabNames);

        // Set up the ViewPager with the sections adapter.
        viewPager.setAdapter(pagerAdapter);

        // Attach the viewPager to the tab strip
        tabLayout.setupWithViewPager(viewPager);

        if(tabLayout != null) {
            tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);

                    int pos = tab.getPosition();

                    // video page statistic.
                    EventBus.getDefault().post(new VideoPageStatisticEvent.VideoCountEvent(pos+1));
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    super.onTabUnselected(tab);

                    int pos = tab.getPosition();

                    // The presenter is told the position of the tab being left: it scrolls that
                    // page back to its first category, so it starts there on the next visit.
                    VideoPresenter.getInstance().scrollToFirstCategory(pos);
                }
            });
        }
        // Applied after the adapter is set, so the stored position refers to existing pages.
        setCurrentTab(pendingPosition);
    }

    @Override
    public void onDestroy() {
        // Detaches both tab views before super.onDestroy.
        VideoPresenter.getInstance().attachTabViews(null, null);
        super.onDestroy();
    }

    /**
     * Before onViewCreated, the position is only stored; afterwards the pager switches at once.
     */
    public void setCurrentTab(int pos) {
        if(viewPager != null) {
            viewPager.setCurrentItem(pos);
        }else {
            pendingPosition = pos;
        }
    }

    /**
     * Pages through the prebuilt outer fragment list. getItem returns the stored instance, and
     * titles follow the same null and empty rule as the panoramic adapter.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        private final List<String> titles;
        private final List<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments, List<String> titles) {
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
            return titles != null && !titles.isEmpty() ? titles.get(position) : null;
        }

    }
}

/*
 * Shows a three-page guide in a ViewPager with a row of dot indicators. onCreate builds the pages
 * first because initDots sizes the dot array from pageViews. currentPage records which dot is
 * highlighted. Page changes reported by the pager call selectDot, which highlights the new dot and
 * restores the old one, and tapping a dot moves the pager to its page.
 */
package com.baidu.vrbrowser2d.ui.mine;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity2;

import java.util.ArrayList;
import java.util.List;

/**
 * [我的页面]>[使用说明]
 * */
public class UserGuideActivity extends BaseActivity2 {
    /*以下是ViewPager引导页部分-start*/
    /**
     * ViewPager
     */
    private ViewPager viewPager;
    /**
     * 装点点的ImageView数组
     */
    private ImageView[] dotViews;
    /**
     * 装ViewPager的View列表
     */
    private List<View> pageViews;
    /**
     * 当前的引导页
     */
    private int currentPage;
    /*以下是ViewPager引导页部分-end*/

    @Override
    public void onCreate(Bundle savedInstanceStatus) {
        super.onCreate(savedInstanceStatus);

        // 实例化各个界面的引导页
        initPages();

        // 初始化所有的点
        initDots();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.mine_user_guide_activity;
    }

    /**
     * 初始化所有的点
     */
    private void initDots() {
        // The dots are the first children of this layout, one per page, so the layout needs at
        // least as many children as there are pages.
        final LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
        dotViews = new ImageView[pageViews.size()];
        for (int i = 0; i < pageViews.size(); i++) {
            dotViews[i] = (ImageView) ll.getChildAt(i);
            // An enabled dot with the normal background marks a page that is not current; the
            // current dot is disabled and uses the other image.
            dotViews[i].setEnabled(true);
            dotViews[i].setBackgroundResource(R.mipmap.radiobtn);
            // 用于跳转
            dotViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Maps the dot ids to the fixed page indexes 0 to 2, which match the three
                    // pages built in initPages.
                    int id=v.getId();
                    if(R.id.dot0 == id) {
                        viewPager.setCurrentItem(0);
                    } else if(R.id.dot1 == id) {
                        viewPager.setCurrentItem(1);
                    } else if(R.id.dot2 == id) {
                        viewPager.setCurrentItem(2);
                    }
                }
            });
        }

        // Starts at 0 to match setCurrentItem(0) in initPages.
        currentPage = 0;
        // 将第一个点置灰(进入程序时显示第一页)
        dotViews[currentPage].setEnabled(false);
        dotViews[currentPage].setBackgroundResource(R.mipmap.radiobtn_e);
    }

    /**
     * ViewPager滑动时修改将要显示的界面对应的点图标状态。
     */
    private void selectDot(int position) {
        // Ignores indexes outside the page list and a repeat of the current page, so the current
        // dot is never switched back to the normal state on its own.
        if (position < 0 || position > pageViews.size() - 1 || currentPage == position) {
            return;
        }

        dotViews[position].setEnabled(false);
        dotViews[position].setBackgroundResource(R.mipmap.radiobtn_e);

        dotViews[currentPage].setEnabled(true);
        dotViews[currentPage].setBackgroundResource(R.mipmap.radiobtn);

        currentPage = position;
    }

    /**
     * 实例化各个界面的引导页。
     */
    private void initPages() {
        final LayoutInflater inflater = getLayoutInflater();
        viewPager = (ViewPager) this.findViewById(R.id.viewpager);

        pageViews = new ArrayList<>();

        // Inflated without a parent; the adapter attaches and detaches these same views as the
        // pager needs them.
        View page1= inflater.inflate(R.layout.mine_user_guide_page1, null);
        View page2 = inflater.inflate(R.layout.mine_user_guide_page2, null);
        View page3 = inflater.inflate(R.layout.mine_user_guide_page3, null);

        pageViews.add(page1);
        pageViews.add(page2);
        pageViews.add(page3);

        viewPager.setAdapter(new GuidePagerAdapter(pageViews));
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    /**
     * 页卡切换监听。
     * */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {}

        @Override
        public void onPageSelected(int position) {
            selectDot(position);
        }
    }

    public class GuidePagerAdapter extends PagerAdapter {
        private final List<View> views;

        public GuidePagerAdapter(List<View> mListViews) {
            this.views = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Removes the view from the container but keeps it in the list, so it can be added
            // again when the page comes back.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt view and returns it as the page key, which isViewFromObject then
            // matches by identity.
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}

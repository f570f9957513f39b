/*
 * Shows a list of banner image URLs as a looping ViewPager carousel with indicator dots. With more
 * than one URL the adapter reports Integer.MAX_VALUE pages and maps each page to a URL by modulo,
 * and setImages starts far from zero so the user can swipe either way. A Handler posts
 * autoScrollTask to advance one page; a touch stops it, and it is re-armed when the pager returns
 * to idle. Each move through setItem reports an exposure to ImageAdsPresenter, and short taps are
 * resolved to the tapped page and reported as ad clicks, so setPresenter must be called before
 * non-empty images are set or tapped.
 */
package com.baidu.vrbrowser2d.ui.feeds.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.baidu.sw.library.utils.ConvertUtils;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.feeds.presenter.ImageAdsPresenter;
import com.baidu.vrbrowser2d.ui.views.CustomToast;
import com.baidu.vrbrowser2d.ui.views.RoundCornerNetImageView;
import com.baidu.vrbrowser2d.ui.webview.WebViewActivity;
import com.baidu.vrbrowser2d.utils.NavigateRouter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BannerViewPager extends LinearLayout implements BannerView{
    /**
     * Milliseconds between automatic page moves; static and not final, so one value is shared by
     * every instance.
     */
    static int AUTO_SCROLL_INTERVAL=3000;
    private Context context;
    private List<String> imageUrls = new ArrayList<>();
    private ViewPager viewPager;
    private LinearLayout dotContainer;
    private final List<View> dots = new ArrayList<>();
    private final Handler handler = new Handler();
    /**
     * Virtual page index in the adapter's 0..Integer.MAX_VALUE range, not a URL index;
     * getRealIndex maps it back.
     */
    private int currentIndex;
    private PagerAdapter adapter;
    /**
     * Only ever cleared in this class, so autoScrollTask does not repost itself; the next tick
     * normally comes from SCROLL_STATE_IDLE calling startAutoScroll after the page settles.
     */
    boolean autoScrolling=false;
    boolean userDragging=false;
    /**
     * The first startAutoScroll waits an extra AUTO_SCROLL_INTERVAL before arming the task, so the
     * first automatic move comes after about 6000 ms instead of 3000.
     */
    boolean firstStart=true;
    /**
     * Source of the last setItem call, forwarded with ad clicks to tell an automatic page change
     * from a manual one.
     */
    boolean lastAutoScroll=true;
    private ImageAdsPresenter presenter;

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context=context;

        LayoutInflater.from(context).inflate(R.layout.view_page_tags, this);

        viewPager = (ViewPager) findViewById(R.id.tags_view_page);
        dotContainer = (LinearLayout) findViewById(R.id.dots);

        adapter = new PagerAdapter(){
            @Override
            public int getCount() {
                // An empty list gives no pages, one URL gives a single non-looping page, and more
                // give Integer.MAX_VALUE pages for endless scrolling.
                if(imageUrls.isEmpty()){
                    return 0;
                }
                return imageUrls.size()==1?1:Integer.MAX_VALUE;
            }

            private int getUrlCount(){
                return imageUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position){
                // E.g. with 3 URLs the start page 30000 maps to URL 0 and page 30002 to URL 2.
                int realPos = position%getUrlCount();
                RoundCornerNetImageView imageView = new RoundCornerNetImageView(getContext());
                imageView.setRadius((int)ConvertUtils.dpToPx(2.0F));
                imageView.setShapeMode(1);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                RequestManager.getInstance().displayImage(imageUrls.get(realPos),imageView,R.mipmap.banner_default,R.mipmap.banner_default);
                // The virtual position is stored on the view so the tap handler can find which
                // page was touched.
                imageView.setTag(position);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                if (object instanceof View){
                    container.removeView((View) object);
                }
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged recreate every page, so new URLs
                // replace images already on screen.
                return POSITION_NONE;
            }
        };
        viewPager.setAdapter(adapter);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex=position;
                // No dots exist for a single image, so the indicator update is skipped.
                if(dots.size()>0) {
                    for (View dot : dots) {
                        dot.setSelected(false);
                    }
                    dots.get(getRealIndex()).setSelected(true);
                }

                if(userDragging){ // 用户拖动下的切换
                    userDragging=false;
                    // setItem(false) leaves the page where the user put it, since currentIndex
                    // already equals it, and reports the exposure as user-triggered.
                    setItem(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch(state){
                    // Every settle, including the end of an automatic move, re-arms auto scroll;
                    // this keeps the carousel cycling.
                    case ViewPager.SCROLL_STATE_IDLE:
                        userDragging=false;
                        startAutoScroll(); // 延迟3秒再自动滚动
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        userDragging=true;
                        break;
                }
            }
        });

        // Returning false lets the ViewPager still receive the same events for swiping.
        viewPager.setOnTouchListener(new OnTouchListener() {
            int downX;
            int downY;
            int upX;
            int upY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        stopAutoScroll();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = (int) event.getX();
                        upY = (int) event.getY();

                        int pos = currentIndex;
                        // Movement under 10 px on both axes counts as a tap; anything larger is a
                        // swipe and reports no click.
                        if(Math.abs(upX-downX)<10&&Math.abs(upY-downY)<10) {
                            int childCount = viewPager.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                View view = viewPager.getChildAt(i);
                                // Side pages are partly visible because of the padding, so the tap
                                // is matched to the child under it; if none matches, the current
                                // page is used.
                                if(isChildAtX(view,upX)) {
                                    pos=(int)view.getTag();
                                    break;
                                }
                            }

                            if(!NetworkUtils.isNetworkConnected()){
                                CustomToast.makeText(context,R.string.connection_fail_tips,0).show();
                            }else if(!imageUrls.isEmpty()){
                                // pos is a virtual position; the modulo turns it into the URL
                                // index, e.g. 30001 with 3 URLs gives 1.
                                presenter.onAdClick(pos%imageUrls.size(),lastAutoScroll);
                            }
                        }
                        startAutoScroll();
                        break;
                    // Moves and cancels also stop auto scroll; it resumes on ACTION_UP or when the
                    // pager settles.
                    default:
                        stopAutoScroll();
                        break;
                }
                return false;
            }
        });

        // Swaps ViewPager's private mScroller by reflection so every page change animates over
        // 1000 ms; if the field cannot be set, the exception is printed and the default scroller
        // stays.
        BannerScroller mScroller=new BannerScroller(context);
        mScroller.setDuration(1000);
        mScroller.installScroller(viewPager);

        int padding = (int) getContext().getResources().getDimension(R.dimen.banner_padding);
        // Equal side padding with clipToPadding off shows the edges of neighbouring pages, and the
        // same value is the gap between pages.
        viewPager.setClipToPadding(false);
        viewPager.setPadding(padding, 0, padding, 0);
        viewPager.setPageMargin(padding);
    }

    /**
     * x is relative to the pager, as its touch listener reports it, so it is shifted by the
     * pager's screen position before comparing with the child's on-screen span, which includes the
     * left edge and excludes the right.
     */
    private boolean isChildAtX(View view,int x){
        if(view == null){
            return false;
        }
        int[] location= new int[2];
        view.getLocationOnScreen(location);
        int vl=location[0];
        int vr=vl+view.getWidth();
        int[] pagerLocation= new int[2];
        viewPager.getLocationOnScreen(pagerLocation);
        int xx=x+pagerLocation[0];
        return xx>= vl && xx<vr;
    }


    @Override
    public void setImages(List<String> urlList){
        stopAutoScroll();

        boolean changed;
        // Same-size lists are compared element by element; any difference or a different size
        // rebuilds the pager.
        if (imageUrls.size()==urlList.size()) {
            changed = false;
            for (int i = 0; i < imageUrls.size(); i++) {
                if(imageUrls.get(i) != null && !imageUrls.get(i).equals(urlList.get(i))){
                    changed = true;
                    break;
                }
            }
        } else {
            changed=true;
        }

        if(!changed){
            // Unchanged URLs only refresh the pages, keeping the current position.
            adapter.notifyDataSetChanged();
        }else{
            imageUrls.clear();
            dotContainer.removeAllViews();
            dots.clear();
            // The caller's list object is kept, not copied.
            imageUrls=urlList;
            // Setting the adapter again resets the pager before the new start position is applied.
            viewPager.setAdapter(adapter);
            if(imageUrls.isEmpty()){
                adapter.notifyDataSetChanged();
            }else {
                LayoutInflater inflater = LayoutInflater.from(context);
                for(int i=0;i<imageUrls.size();i++) {
                    // Dots are created only for two or more images, one per image.
                    if (imageUrls.size() > 1) {
                        View dot = inflater.inflate(R.layout.view_dot, this, false);
                        dotContainer.addView(dot);
                        dots.add(dot);
                    }
                }
                if(!dots.isEmpty()) {
                    dots.get(0).setSelected(true);
                }
                if(imageUrls.size()>1) {
                    // Starting far from 0 leaves room for leftward swipes, and a multiple of the
                    // size maps to URL 0, e.g. 3 URLs give 30000, matching the first selected dot.
                    currentIndex = imageUrls.size() * 10000;
                }else{
                    currentIndex = 0;
                }
                adapter.notifyDataSetChanged();

                // Moves to the start page and reports the first image's exposure as automatic.
                setItem(true);

            }
        }
    }

    public class BannerScroller extends Scroller {
        /**
         * Used for every scroll, whatever duration ViewPager requests; the constructor of the
         * outer view sets it to 1000.
         */
        private int duration = 2000;

        public BannerScroller(Context context) {
            super(context);
        }

        public BannerScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public BannerScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        public void installScroller(ViewPager viewPager){
            try {
                Field field = ViewPager.class.getDeclaredField("mScroller");
                field.setAccessible(true);
                field.set(viewPager, this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void startAutoScroll(){
        if(!imageUrls.isEmpty()) {

            if(firstStart){
                firstStart=false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resumeAutoScroll();
                    }
                }, AUTO_SCROLL_INTERVAL);
            }else{
                resumeAutoScroll();
            }
        }
    }

    @Override
    public void stopAutoScroll(){
        autoScrolling=false;
        if(!imageUrls.isEmpty()) {
            pauseAutoScroll();
        }
    }

    /**
     * Advances one page from the pager's current item; with one image the index is unchanged and
     * setItem re-reports the same exposure.
     */
    public Runnable autoScrollTask=new Runnable() {
        @Override
        public void run() {
            if(imageUrls.size()>1) {
                currentIndex = viewPager.getCurrentItem() + 1;
            }
            setItem(true);

            if(autoScrolling) {
                handler.postDelayed(autoScrollTask, AUTO_SCROLL_INTERVAL);
            }

        }
    };


    private void resumeAutoScroll(){
        pauseAutoScroll(); // 先移除之前的自动滚动
        handler.postDelayed(autoScrollTask, AUTO_SCROLL_INTERVAL); //再周期性的自动滚动
    }

    private void pauseAutoScroll(){
        autoScrolling=false;
        handler.removeCallbacks(autoScrollTask);
    }

    /*@param isAutoScroll true 是定时滚动，false 是用户触发的*/
    private void setItem(boolean isAutoScroll){
        // Remembered so a later tap reports whether the visible page came from auto or user
        // scrolling.
        lastAutoScroll=isAutoScroll;
        viewPager.setCurrentItem(currentIndex);
        // Guards getRealIndex, whose modulo by a zero list size would throw ArithmeticException.
        if(imageUrls.size()!=0) {
            presenter.reportAdExposure(getRealIndex(),isAutoScroll);
        }
    }

    @Override
    public void openWebPage(Bundle bundle){
        Context context =getContext();
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("webpagesource", 7);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void openUrl(String url){
        Context context =getContext();
        NavigateRouter.navigate(context,url);
    }

    @Override
    public void showDownloadDialog(String url){
        Context context = getContext();
        // Not cancelable, so the dialog closes only through yes, which starts the download, or no,
        // which calls onCleared.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_confirm, this,false);
        ((TextView)dialogView.findViewById(R.id.title)).setText(context.getString(R.string.download_title,url));
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialogView.findViewById(R.id.yes).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v){
                dialog.dismiss();
                presenter.downloadApk();
            }
        });
        dialogView.findViewById(R.id.no).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                presenter.onCleared();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private int getRealIndex(){
        // Valid only for a non-empty list.
        return currentIndex%imageUrls.size();
    }

    /**
     * Links presenter and view both ways and stops any scroll, which is re-armed on the next touch
     * release or settle.
     */
    public void setPresenter(ImageAdsPresenter presenter){
        this.presenter=presenter;
        this.presenter.setView(this);
        stopAutoScroll();
    }

}

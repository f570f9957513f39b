/*
 * Shows a full-screen, swipeable welcome tour before the main screen. onCreate builds a fixed list
 * of three GIF pages, a ViewPager whose adapter inflates one cell per page, and a row of dots that
 * follows the selected page, then creates the presenter. Page changes and the enter button on the
 * last page are reported to the presenter; the button then starts the main activity and finishes
 * this one with a fade. Panoramic image and video views built for pages are kept in lists, so the
 * lifecycle methods can start, pause and destroy them and showBitmap can fill the panoramic ones.
 */
package com.baidu.vrbrowser2d.ui.welcome;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vr.vrplayer.VrImageView;
import com.baidu.vr.vrplayer.VrMovieView;
import com.baidu.vrbrowser.appmodel.model.imageloader.WelcomePageCell;
import com.baidu.vrbrowser.utils.e.TimeLogHelper;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity;
import com.baidu.vrbrowser2d.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class WelcomeActivity extends BaseActivity implements WelcomeContract.View2 {
	private static final String TAG = "WelcomeActivity";
	
	/**
	 * Set only through setPresenter and bindPresenter; the enter button and startMainActivity use
	 * it without a null check, so it must be bound before the last page's button is pressed.
	 */
	private WelcomeContract.Presenter presenter;

	//底部小圆点图
	private List<View> dots = new ArrayList<View>();

	//页面集合
	private List<WelcomePageCell> pages = new ArrayList<WelcomePageCell>();

	//全景图片集合
	private List<VrImageView> panoramicImages = new ArrayList<VrImageView>();

	//视频View集合
	private List<VrMovieView> videoViews = new ArrayList<VrMovieView>();

	//viewPage的各个页面
	private ViewPager viewPager;
	//PageViewAdapter
	private PagerAdapter pagerAdapter;
	//页面索引
	private int currentPosition;
	//底部圆点容器
	private LinearLayout dotsContainer;
	/**
	 * True while the user drags the pager (scroll state 1); cleared when the pager goes idle or a
	 * page is selected.
	 */
	boolean isDragging = false;

	@Override
    public void setPresenter(WelcomeContract.Presenter presenter) {
	    // Binding also calls perform() on the presenter right away.
	    bindPresenter(presenter); 
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger2.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		TimeLogHelper.getDefault().addSplit("WelcomeActivity onCreate");
		// 全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request comes before setContentView, as Android requires; the fullscreen
		// flag hides the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_welcome_viewpage);

		viewPager = (ViewPager) findViewById(R.id.welcome_ViewPage);
		dotsContainer = (LinearLayout) findViewById(R.id.welcome_dots);

		// Pages must exist before initViewPager, which sizes the dots and the adapter from the
		// page list.
		initPages();
		initViewPager();

		// 初始化Presenter
		new WelcomePresenter(this);
	}

	/**
	* @Title: initPages
	* @Description: 初始化页面内容
	*/
	private void initPages() {  
		WelcomePageCell page1 = new WelcomePageCell(WelcomePageCell.WelcomePageType.kTypeGIFImage, R.drawable.welcome_page1, "");
		WelcomePageCell page2 = new WelcomePageCell(WelcomePageCell.WelcomePageType.kTypeGIFImage, R.drawable.welcome_page2, "");
		WelcomePageCell page3 = new WelcomePageCell(WelcomePageCell.WelcomePageType.kTypeGIFImage, R.drawable.welcome_page3, "");

		//添加至集合中
		pages.add(page1);
		pages.add(page2);
		pages.add(page3);	 
    }
	
	/**
	* @Title: initViewPager
	* @Description: 初始化ViewPager
	*/
	private void initViewPager() { 
		// Dots appear only for two or more pages, one per page, with the first selected to match
		// the pager's starting page.
		if (dotsContainer != null && pages.size() > 1) {
			final LayoutInflater inflater = LayoutInflater.from(this);
			for (int i = 0; i < pages.size(); i++) {
				// 1.加载一个圆点视图
				final View v = inflater.inflate(R.layout.view_welcome_dot,
						dotsContainer, false);
				// 2.把View视图添加到LinearLayout容器中
				dotsContainer.addView(v);
				// 3.把View视图存到 dots 列表容器中
				dots.add(v);
			}
			if (!dots.isEmpty()) {
				dots.get(0).setSelected(true);
			}
		}
		pagerAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size(); // 有限个数
			}

			private int getPageCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The modulo keeps the index inside the list; because getCount equals the page
				// count, positions 0 to 2 map to themselves.
				int newpos = position % getPageCount();

				WelcomePageCell pageCell = pages.get(newpos);

				// 2.加载每个页面的视图
				LayoutInflater inflater = LayoutInflater.from(WelcomeActivity.this);

				// 容器
				FrameLayout frame = (FrameLayout)inflater.inflate(R.layout.activity_welcome_viewcell, null);

				Button welcomeButton = (Button)frame.findViewById(R.id.welcome_enter);
				FrameLayout viewPage =(FrameLayout)frame.findViewById(R.id.welcome_cell);

				// Hidden by default and shown only on the last page, index 2 of 3.
				welcomeButton.setVisibility(View.GONE);

				if (newpos == pages.size() - 1){
					welcomeButton.setVisibility(View.VISIBLE);

					welcomeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tells the presenter about the click first; startMainActivity then
							// reports completion and leaves this screen.
							presenter.onEnterClicked();
							startMainActivity();
						}
					});
				}

				// 页面内容
				addPageCell(pageCell, viewPage);
				// The frame is both added to the container and returned as the page key, which
				// isViewFromObject compares by identity and destroyItem removes.
				container.addView(frame);
				return frame;

			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				if (object instanceof View) {
					container.removeView((View) object);
				}
			}

			@Override
			public int getItemPosition(Object object) {
				// 当调用notifyDataSetChanged()方法后，回调该方法，重绘所有页面视图效果
				return POSITION_NONE;
			}

		};
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			/**
			 * 此方法是页面跳动后，最后调用的一个方法 position : 在当前的页面，在屏幕的位置
			 */
			@Override
			public void onPageSelected(int position) {
				// 获取当前点击的索引，设置点状态
				currentPosition = position;
				if (presenter != null) {
					// Positions are reported 1-based, so the third page sends 3.
					presenter.onPageChanged(currentPosition + 1);
				}

				if (dots.size() > 0) {
					for (View v : dots) {
						v.setSelected(false);
					}
					// Every dot is cleared before the one for the current position is selected;
					// the size check skips this when no dots were made.
					dots.get(getCurrentDotIndex()).setSelected(true);
				}

				if (isDragging) {

					isDragging = false;
				}
			}

			/**
			 * 页面滑动时调用的方法
			 */
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			/**
			 * 当前页面的滑动状态被改变时调用
			 */
			@Override
			public void onPageScrollStateChanged(int state) {

				// 0, 1 and 2 are ViewPager's idle, dragging and settling states; settling leaves
				// the flag unchanged.
				switch (state) {
				case 0:
					isDragging = false;
					break;
				case 1:
					isDragging = true;
					break;
				case 2:
					break;
				}
			}
		});
    }
	

	private void addPageCell(WelcomePageCell pageCell, ViewGroup cellView) {
		// Builds the page's content view by type and adds it to the cell; panoramic and video
		// views are also recorded for lifecycle handling. Any exception is logged and can leave
		// the cell empty or partly filled.
		WelcomePageCell.WelcomePageType type = pageCell.getType();
		int rid = pageCell.getResId();
		String url = pageCell.getUrl();

		try {
			switch (type) {
			case kTypeNormalImage: {
                //普通静态图片
				ImageView imageView = new ImageView(this);
				imageView.setImageResource(rid);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				cellView.addView(imageView);
            }
				break;
			case kTypeGIFImage: {
                //GIF图片
				GifImageView gifImageView = new GifImageView(this);
				// GifImageView plays the GIF drawable, and FIT_XY stretches it to the cell without
				// keeping its aspect ratio.
				gifImageView.setImageResource(rid);
				gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				cellView.addView(gifImageView);
            }
				break;
			case kTypePanoramicImage: {
                //全景图片
				VrImageView vrPanoramicImage = new VrImageView(this);
				vrPanoramicImage.init(5, 101, 201, 1);
				vrPanoramicImage.setCameraAngle(0, 0, 0);
				panoramicImages.add(vrPanoramicImage);
				cellView.addView(vrPanoramicImage);
            }
				break;
			case kTypeNormalVideo: {
                //普通视频
				VrMovieView vrVideoView = new VrMovieView(this);
				vrVideoView.init(1, 5, 101, 207, 1);
				// Video pages load the cell's url and start at once; they are later paused and
				// destroyed along with the activity.
				vrVideoView.setVideoPath(url);
				vrVideoView.start();
				videoViews.add(vrVideoView);
			}
				break;
			case kTypePanoramicVideo: {
                //全景视频
				VrMovieView vrVideoView = new VrMovieView(this);
				vrVideoView.init(1, 5, 101, 201, 1);
				vrVideoView.setVideoPath(url);
				vrVideoView.start();
				videoViews.add(vrVideoView);
			}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Logger2.error(TAG, String.format("initPageCell error"));
		}
	}
	
	/**  
	* @Title: startMainActivity  
	* @Description:开启主页面
	*/
	private void startMainActivity() {
		TimeLogHelper.getDefault().addSplit("WelcomeActivity startMainActivity");
		// The presenter hears of completion before the main activity starts, and finish removes
		// this screen from the back stack.
		presenter.onWelcomeFinished();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		TimeLogHelper.getDefault().addSplit("WelcomeActivity onResume");
		// Starts only the panoramic image views; video views are started when their page is built.
		for (VrImageView view : panoramicImages) {
			if (view != null) {
				view.start();
			} 
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		for (VrImageView view : panoramicImages) {
			if (view != null) {
				view.pause();
			}
		}
		for (VrMovieView view : videoViews) {
			if (view != null) {
				view.pause();
			}
		}
	}

	@Override
	protected void onDestroy() {
		Logger2.debug(TAG, String.format("onDestroy"));

		// Views are destroyed before the presenter is released, and null entries are skipped.
		super.onDestroy();
		TimeLogHelper.getDefault().addSplit("WelcomeActivity onDestroy");

		for (VrImageView view : panoramicImages) {
			if (view != null) {
				view.destroy();
			}
			
		}
		for (VrMovieView view : videoViews) {
			if (view != null) {
				view.destroy();
			}
		}

		if (presenter != null) {
			presenter.release();
		}
    }

	public void bindPresenter(WelcomeContract.Presenter presenter) {
		this.presenter = presenter;
		if (presenter != null) {
			presenter.perform();
		}
	}
 
	@Override
	public void showBitmap(Bitmap bm) {
		// bm must be non-null because its size is logged first; the same bitmap goes to every
		// panoramic view.
		Logger2.debug(TAG, String.format("CallBack bitmap w = %d, h = %d", bm.getWidth(), bm.getHeight()));
		for (VrImageView view : panoramicImages) {
			if (view != null) {
				view.setBitmap(bm);
			} 
		}
	}

	/**
	 * 获取当前点的索引
	 * 
	 */
	private int getCurrentDotIndex() {
		// Maps the pager position into the dot range; it is only called when dots exist, which
		// needs more than one page, so the divisor is never zero.
		return currentPosition % pages.size();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Together with the startActivity override, this applies the fade transition both when
		// starting the main activity and when leaving this screen.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}

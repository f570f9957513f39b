/*
 * Shows a start-up advertisement in one of five styles, then hands over to the main screen. Its
 * presenter is created in onCreate and, through setPresenter, reads the ad record; showAd then
 * picks a layout from the ad style and loads the local file into an image, GIF, panoramic or video
 * view. If nothing can be shown, the main screen opens immediately. Otherwise the skip and click
 * buttons are wired to the presenter and its countdown starts, while lifecycle callbacks pause,
 * resume and release the panoramic and video views according to the stored style.
 */
package com.baidu.vrbrowser2d.ui.startad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vr.vrplayer.VrImageView;
import com.baidu.vr.vrplayer.VrMovieView;
import com.baidu.vrbrowser.utils.Preconditions;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.e.TimeLogHelper;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity;
import com.baidu.vrbrowser2d.ui.main.MainActivity;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class StartAdActivity extends BaseActivity implements StartAdContract.View2 {
    public static final String RESOURCE_SCHEME = "android.resource://";
    public static final String PATH_SEPARATOR = "/";
    private static final String TAG = "StartAdActivity";

    private Button skipButton;       // 跳过按钮
    private Button clickButton;       // 点击跳转按钮

    /**
     * Holds the style passed to showAd and is 0 until then. The lifecycle switches pair it with
     * null checks, because the matching view exists only if showAd reached that case.
     */
    private int adStyle;      // 广告显示形式

    private ImageView normalImageView;
    private GifImageView gifImageView;
    private VrImageView panoramicImageView;

    private VrMovieView videoView;

    private StartAdContract.Presenter presenter;

    /**
     * 通过资源id获取uri
     */
    private static Uri buildResourceUri(Context context, int resourceId) {
        return Uri.parse(RESOURCE_SCHEME + context.getPackageName()
                + PATH_SEPARATOR + resourceId);
    }

    @Override
    public void updateCountdown(int countdown) {
        skipButton.setText(countdown + " 跳过");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        TimeLogHelper.getDefault().addSplit("StartAdActivity onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Constructing the presenter calls setPresenter, which stores it and runs perform, so the
        // ad style and path are ready on the next line.
        new StartAdPresenter(this);
        boolean bRes = showAd(presenter.getAdStyle());
        // If nothing can be shown, the main screen opens at once, without looking up the buttons
        // or starting the countdown. The buttons exist only in layouts that showAd sets.
        if (!bRes) {
            openMain("");
        } else {
            skipButton = (Button) findViewById(R.id.startAd_skip);
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes true to mark a user tap; the countdown's automatic skip passes false.
                    skipAd(true);
                }
            });

            clickButton = (Button) findViewById(R.id.startAd_click);
            clickButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAdClicked();
                }
            });

            if (presenter != null) {
                // The countdown starts only after the ad is on screen and the buttons are wired.
                presenter.start();
            }
        }

    }

    /**
     * 根据广告的类型展示广告
     */
    private boolean showAd(int nAdType) {
        // Returns false, meaning nothing was shown, when there is no presenter, when the ad file
        // does not exist, when the GIF cannot be decoded, or for any style other than 1 to 5. A
        // missing ad record gives style 0, which falls to the default case.
        boolean bRes = true;
        if (presenter == null) {
            bRes = false;
        } else {
            adStyle = nAdType;
            String path = presenter.getAdPath();
            if (!FileHelper.isFileExist(path)) {
                bRes = false;
            } else {
                switch (adStyle) {
                    case 1:
                        setContentView(R.layout.activity_startad_normalimage);
                        normalImageView = (ImageView) findViewById(R.id.startAd_NormalImage);
                        // The file is decoded at full size with default options.
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        normalImageView.setImageBitmap(bitmap);
                        break;
                    case 2:
                        // The GIF layout is set before decoding, so a decode failure leaves it in
                        // place, but the false result then sends the user to the main screen.
                        setContentView(R.layout.activity_startad_gifimage);
                        try {
                            gifImageView = (GifImageView) findViewById(R.id.startAd_gifView);
                            if (gifImageView != null) {
                                GifDrawable gifDrawable = new GifDrawable(path);
                                if (gifDrawable != null) {
                                    gifImageView.setImageDrawable(gifDrawable);
                                    gifDrawable.a(0);
                                    gifDrawable.start();
                                }
                            }
                        } catch (Exception exception) {
                            Logger2.debug(TAG, "gif ad decode failed: " + exception);
                            bRes = false;
                        }
                        break;
                    case 3:
                        setContentView(R.layout.activity_startad_panoramicimage);
                        panoramicImageView = (VrImageView) findViewById(R.id.startAd_panoramicImage);
                        panoramicImageView.init(5, 101, 201, 1);
                        panoramicImageView.setCameraAngle(0.0f, 0.0f, 0.0f);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 2 halves each dimension, so a 4096 x 2048 file is
                        // decoded as 2048 x 1024, a quarter of the pixels. Setting inScaled to
                        // false turns off density scaling.
                        options.inSampleSize = 2;
                        options.inScaled = false;
                        options.inJustDecodeBounds = false;
                        Bitmap bitmap1 = BitmapFactory.decodeFile(path, options);
                        panoramicImageView.setBitmap(bitmap1);
                        break;
                    case 4:
                        // Styles 4 and 5 share the video layout and differ only in one init
                        // argument.
                        setContentView(R.layout.activity_startad_video);
                        videoView = (VrMovieView) findViewById(R.id.startAd_video);
                        videoView.init(1, 5, 101, 207, 1);
                        videoView.setVideoPath(path);
                        videoView.start();
                        break;
                    case 5:
                        setContentView(R.layout.activity_startad_video);
                        videoView = (VrMovieView) findViewById(R.id.startAd_video);
                        videoView.init(1, 5, 101, 201, 1);
                        videoView.setVideoPath(path);
                        videoView.start();
                        break;
                    default:
                        bRes = false;
                }
            }

        }
        return bRes;
    }

    @Override
    public Context getContext() {
        return this;
    }

    private void onAdClicked() {
        if (presenter != null) {
            presenter.clickAd();
        }
    }

    private void skipAd(boolean clickSkip) {
        if (presenter != null) {
            presenter.skip(clickSkip);
        }
    }

    @Override
    public void openMain(String url) {
        // Callers pass an empty URL for a plain start. A non-empty one, such as the ad's router
        // URI, reaches MainActivity as the pushNavigationUrl extra.
        Intent intent = new Intent(this, MainActivity.class);
        //如果url不为空，将url添加到intent中
        if (!url.isEmpty()) {
            intent.putExtra("pushNavigationUrl", url.toString());
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TimeLogHelper.getDefault().addSplit("StartAdActivity onResume");
        // Only the panoramic view needs an explicit start on resume; the video was already started
        // in showAd.
        switch (adStyle) {
            case 3:
                if (panoramicImageView != null) {
                    panoramicImageView.start();
                }
                break;
            default:
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        switch (adStyle) {
            case 3:
                if (panoramicImageView != null) {
                    panoramicImageView.pause();
                }
                break;
            case 4:
            case 5:
                if (videoView != null) {
                    videoView.pause();
                }
                break;
            default:
        }
    }

    @Override
    protected void onDestroy() {
        Logger2.debug(TAG, String.format("onDestroy"));
        super.onDestroy();
        TimeLogHelper.getDefault().addSplit("StartAdActivity onDestroy");
        switch (adStyle) {
            case 3:
                if (panoramicImageView != null) {
                    panoramicImageView.destroy();
                }
                break;
            case 4:
            case 5:
                if (videoView != null) {
                    videoView.destroy();
                }
                break;
            default:
        }

        // Stopping the presenter after the views are released reports the ad operation as
        // completed and cancels the countdown.
        if (presenter != null) {
            presenter.stop();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never runs the default behaviour; the presenter decides. While the page is active,
        // it closes the ad without opening the main screen.
        Preconditions.checkNotNull(presenter);
        presenter.handleBack();
    }

    @Override
    public boolean isActive() {
        // Becomes false once finish has been called, which makes later presenter calls do nothing,
        // such as a countdown skip arriving after a click.
        return !this.isFinishing();
    }

    @Override
    public void close() {
        // Sets the base class's static flag before finishing; in this code, only back handling
        // reaches this method.
        BaseActivity.sIsBackPressednInWelcomeActivity = true;
        finish();
    }

    @Override
    public void setPresenter(StartAdContract.Presenter presenter) {
        this.presenter = presenter;
        if (this.presenter != null) {
            this.presenter.perform();
        }
    }

    @Override
    public void showBitmap(Bitmap bm) {
        Logger2.debug(TAG, String.format("CallBack bitmap w = %d, h = %d", bm.getWidth(), bm.getHeight()));
        // Hands the bitmap to the panoramic view, which exists only after showAd ran style 3.
        panoramicImageView.setBitmap(bm);
    }

    @Override
    public void finish() {
        super.finish();
        // Every start and finish of this screen uses the fade animations.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}

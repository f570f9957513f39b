/*
 * Shows the clock guide animation under a black status bar and, when the animation's listener
 * fires, asks the presenter to launch 3D. The presenter's constructor calls setPresenter back, so
 * the activity owns it, and the intent extras are handed to it. Resume, pause and destroy are
 * forwarded to the presenter. Results for request 0 set its from-3D flag.
 */
package com.baidu.vrbrowser2d.ui.landscape;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.baidu.sw.library.ui.view.StatusBarUtil;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LandscapeClockGuideActivity extends BaseActivity implements LandscapeClockContract.LandscapeClockContractView {
    private static final String TAG = LandscapeClockGuideActivity.class.getSimpleName();
    private LandscapeClockContract.LandscapeClockContractPresenter presenter;

    @Override
    public void setPresenter(LandscapeClockContract.LandscapeClockContractPresenter presenter) {
        bindPresenter(presenter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landscape_clock_guide);
        StatusBarUtil.setStatusBarColor(this, Color.BLACK);

        // Setup failures are only printed. The screen still opens and the presenter is still
        // created, just without the automatic switch to 3D.
        try {
            GifImageView gifImageView = (GifImageView) findViewById(R.id.gifView);
            if (gifImageView != null) {
                GifDrawable gifDrawable = (GifDrawable) gifImageView.getDrawable();
                if (gifDrawable != null) {
                    gifDrawable.a(1);
                    // once the guide animation has finished, switch to 3D
                    gifDrawable.a(new AnimationListener() {
                        @Override
                        public void onAnimationCompleted(int loopNumber) {
                            // The presenter field is assigned only after this listener is
                            // registered, hence the null check.
                            if (presenter != null) {
                                presenter.goTo3D();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The constructor already stores this presenter through setPresenter, and the assignment
        // stores the same object. loadArguments must follow so that paramJson is set before goTo3D
        // reads it.
        presenter = new LandscapeClockPresenter(this);
        presenter.loadArguments(getIntent().getExtras());
    }

    @Override
    public void close() {
        finish();
    }

    /**
     * setPresenter delegates here, so this is the single place the field is written besides
     * onCreate.
     */
    public void bindPresenter(LandscapeClockContract.LandscapeClockContractPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The presenter is notified first. The drawable's a() is then called, and the drawable is
        // detached from the view. Errors here are only printed so destruction completes.
        if (this.presenter != null) {
            this.presenter.onDestroy();
        }
        try {
            GifImageView gifImageView = (GifImageView) findViewById(R.id.gifView);
            if (gifImageView != null) {
                GifDrawable gifDrawable = (GifDrawable) gifImageView.getDrawable();
                if (gifDrawable != null) {
                    gifDrawable.a();
                }
                gifImageView.setImageDrawable(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.perform();
        }

    }

    @Override
    public Context getHostContext() {
        return this;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The flag is read only for request code 0 with result data, which matches the 0 that
        // goTo3D passes to launchUnity. Any other code or a null intent resets the flag to false.
        if (requestCode == 0 && data != null) {
            boolean startedFrom3D = data.getExtras().getBoolean("startFrom3D", false);
            if (presenter != null) {
                presenter.setStartedFrom3D(startedFrom3D);
            }
            Logger2.debug(TAG, "onActivityResult, from 3D:" + startedFrom3D);
        } else {
            if (presenter != null) {
                presenter.setStartedFrom3D(false);
            }
        }
    }
}

/*
 * Plays an animated GIF decoded into a platform Movie, scaled to fill the width the parent offers,
 * and centered. onMeasure computes the scale and scaled size, onLayout centers the movie, and
 * onDraw advances the frame time from the uptime clock and schedules the next draw while the view
 * is visible and not paused. Pausing freezes currentTime, and resuming rebases movieStartTime so
 * playback continues from the frozen frame. The visibility callbacks stop the redraw loop while
 * the view is hidden or the screen is off.
 */
package com.baidu.vrbrowser2d.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.vrbrowser2d.R;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {

    /**
     * Used as the loop length when the movie reports zero duration, so the modulo in updateTime
     * never divides by zero.
     */
    private static final int DEFAULT_DURATION = 1000;

    /** Movie returned from decodeStream */
    private Movie movie;

    /** Start time of movie */
    private long movieStartTime;

    /** Current time of movie */
    private int currentTime = 0;

    /** Visibility of view */
    private boolean visible = true;

    /** Pause flag */
    private volatile boolean paused = false;

    /** X position of movie */
    private float movieLeft;

    /** Y position of movie */
    private float movieTop;

    /** Scale level of movie */
    private float scale;

    /** Scaled width of movie */
    private int scaledWidth;

    /** Scaled height of movie */
    private int scaledHeight;

    /** Resource id */
    private int movieResId;

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public GifView(Context context) {
        // Passes null attributes on to the two-argument constructor, which supplies gifViewStyle
        // as the default style.
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.gifViewStyle);
    }

    @SuppressLint("NewApi")
    private void init(Context context, AttributeSet attrs, int defStyle) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Software layer type is only set from API 11, the level where layer types exist.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.GifView, defStyle, 0);

        // -1 marks that no gif attribute was given, and it is checked below before any decoding.
        movieResId = array.getResourceId(R.styleable.GifView_gif, -1);
        paused = array.getBoolean(R.styleable.GifView_paused, false);

        // The TypedArray must be recycled once its values are read.
        array.recycle();

        if (movieResId != -1) {
            movie = decodeMovieResource(movieResId);
        }
    }

    public void setMovieResource(int movieResId) {
        this.movieResId = movieResId;
        movie = decodeMovieResource(this.movieResId);
        // Requests layout so onMeasure recomputes the scale and size for the new movie.
        requestLayout();
    }

    private Movie decodeMovieResource(int resId) {
        InputStream is = getResources().openRawResource(resId);
        try {
            // If decoding gives null, onMeasure falls back to the suggested minimum size and
            // onDraw draws nothing.
            return Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void setMovie(Movie movie) {
        this.movie = movie;
        requestLayout();
    }

    public Movie getMovie() {
        return movie;
    }

    /**
     * The frame position in milliseconds. It is drawn as-is while paused; otherwise the next
     * updateTime overwrites it.
     */
    public void setMovieTime(int time) {
        currentTime = time;
        invalidate();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            // Example: paused at currentTime 400 and resumed at uptime 10000, the start becomes
            // 9600, so playback goes on from 400.
            movieStartTime = SystemClock.uptimeMillis() - currentTime;
        }
        invalidate();
    }

    public boolean isPaused() {
        return this.paused;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The height spec is ignored. With a 300x250 movie and an offered width of 600, scale is
        // 600/300 = 2 and the height becomes 250 * 2 = 500.
        if (movie != null) {
            // source size of the movie itself
            int movieWidth = movie.width();
            int movieHeight = movie.height();

            int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
            //calculate scale to fill self;
            float scaleW = (float) movieWidth / (float) maximumWidth;
            // Equals maximumWidth / movieWidth, so the scaled movie exactly fills the offered
            // width.
            scale = 1f / scaleW;
            scaledWidth = maximumWidth;
            scaledHeight = (int) (movieHeight * scale);

            setMeasuredDimension(scaledWidth, scaledHeight);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(),
                    getSuggestedMinimumHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // calculate movie start point
        movieLeft = (getWidth() - scaledWidth) / 2f;
        movieTop = (getHeight() - scaledHeight) / 2f;

        visible = getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (movie != null) {

            // Each unpaused draw queues the next one, so the animation runs as a self-sustaining
            // loop until it is paused or hidden.
            if (!paused) {
                updateTime();
                drawFrame(canvas);
                invalidateIfVisible();
            } else {
                drawFrame(canvas);
            }
        }
    }

    /**
     * Invalidate view if it is visible.
     */
    @SuppressLint("NewApi")
    private void invalidateIfVisible() {
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // From API 16 the redraw is timed to the next display frame instead of being
                // immediate.
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    private void updateTime() {
        long now = SystemClock.uptimeMillis();

        // Zero means playback has not started yet, so the first drawn frame becomes time 0.
        if (movieStartTime == 0) {
            movieStartTime = now;
        }

        int dur = movie.duration();

        if (dur == 0) {
            dur = DEFAULT_DURATION;
        }

        // Example: duration 1500 and 3700 ms elapsed gives frame time 700, which wraps the loop.
        currentTime = (int) ((now - movieStartTime) % dur);
    }

    private void drawFrame(Canvas canvas) {
        movie.setTime(currentTime);
        // The save and restore pair keeps the scale from affecting later drawing on this canvas.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale);

        // Positions are divided by the scale because the canvas is scaled. With movieLeft 20 and
        // scale 2, the movie is drawn at 10 scaled units, which is 20 view pixels.
        movie.draw(canvas, movieLeft / scale, movieTop / scale);

        canvas.restore();
    }

    @SuppressLint("NewApi")
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Turning the screen off stops the loop, and turning it on restarts it through
        // invalidateIfVisible.
        visible = screenState == SCREEN_STATE_ON;
        invalidateIfVisible();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == View.VISIBLE;
        invalidateIfVisible();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == View.VISIBLE;
        invalidateIfVisible();
    }

}

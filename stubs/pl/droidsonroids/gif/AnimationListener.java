package pl.droidsonroids.gif;

/**
 * Stand-in for android-gif-drawable's AnimationListener (the served library needs its native
 * decoder): called at the end of each loop of a GifDrawable.
 */
public interface AnimationListener {
    void onAnimationCompleted(int loopNumber);
}

/*
 * Gives screens a shared frame: onCreate sets activity_simple_appbar, inflates the subclass's app
 * bar layout into appbar_container and, if present, its content layout into fl_content. It then
 * routes the back button to onBackClicked and both action buttons to onActionClicked. The
 * setAction* helpers reveal and configure those buttons. The bar title is copied from the activity
 * title once, at the first onTitleChanged, unless setAppBarTitle was called first.
 */
package com.baidu.vrbrowser2d.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.vrbrowser2d.R;

public abstract class AppBarActivity extends BaseActivity {


    protected LinearLayout topContainer;
    protected LinearLayout appBarContainer;
    protected FrameLayout contentFrame;

    /**
     * Set by every setAppBarTitle call, including the one made from onTitleChanged, so after the
     * first title is shown later onTitleChanged calls leave the bar title alone.
     */
    protected boolean titleSet = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_simple_appbar);

        /**
         * Inflate the app bar and the content layouts.
         */
        try {
            topContainer = (LinearLayout)findView(R.id.top_container_frame);
            appBarContainer = (LinearLayout)findView(R.id.appbar_container);
            // Inflating with a null parent means the root's layout_* attributes are not applied;
            // addView gives the view default layout params.
            appBarContainer.addView(LayoutInflater.from(this).inflate(getAppBarLayoutId(), null, false));


            // A content layout id of 0 means no content is inflated and contentFrame stays null,
            // so such subclasses must not use it.
            if (getContentLayoutId() != 0) {
                contentFrame = (FrameLayout) findView(R.id.fl_content);
                contentFrame.addView(LayoutInflater.from(this).inflate(getContentLayoutId(), null, false));
            }
        } catch (InflateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        /**
         * Set listeners.
         */
        View btnBack = findView(R.id.appbar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });

        // The icon and the text action buttons both call onActionClicked, so a subclass handles
        // the action the same way whichever button it shows.
        View btnActionIcon = findView(R.id.appbar_action_icon);
        btnActionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClicked();
            }
        });
        View btnActionText = findView(R.id.appbar_action_text);
        btnActionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClicked();
            }
        });
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Only a top-level activity pushes its title here; onTitleChanged copies it into the bar
        // unless titleSet is already true.
        if (!isChild())
            onTitleChanged(getTitle(), getTitleColor());
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);

        if (!titleSet)
            setAppBarTitle(title);
    }

    protected abstract int getContentLayoutId();

    protected abstract int getAppBarLayoutId();

    /**
     * Default back behaviour closes the screen; subclasses override it to intercept back.
     */
    protected void onBackClicked() {
        finish();
    }

    /**
     * No-op by default, so the action buttons do nothing until a subclass overrides this.
     */
    protected void onActionClicked() {

    }

    protected void setAppBarTitle(CharSequence title) {
        titleSet = true;
        TextView tvTitle = (TextView)findView(R.id.appbar_title);
        tvTitle.setText(title);
    }

    protected void setActionIcon(final int resID, final int resPressedID) {
        final ImageButton btnAction = (ImageButton)findView(R.id.appbar_action_icon);
        btnAction.setVisibility(View.VISIBLE);
        btnAction.setImageResource(resID);

        // Swaps to the pressed image on ACTION_DOWN and back on ACTION_UP or ACTION_CANCEL.
        // Returning false leaves the event unconsumed, so the click listener set in onCreate still
        // fires.
        btnAction.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    btnAction.setImageResource(resPressedID);
                else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL)
                    btnAction.setImageResource(resID);
                return false;
            }
        });
    }

    protected void setActionText(CharSequence text) {
        Button btnAction = (Button)findView(R.id.appbar_action_text);
        btnAction.setVisibility(View.VISIBLE);
        btnAction.setText(text);
    }

    /**
     * Affects only the text action button, not the icon button.
     */
    protected void setActionEnabled(boolean bEnabled) {
        Button btnAction = (Button)findView(R.id.appbar_action_text);
        btnAction.setEnabled(bEnabled);
    }
}

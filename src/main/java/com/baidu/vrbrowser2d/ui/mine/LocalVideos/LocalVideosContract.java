/*
 * Pairs the local-video view and its presenter. The presenter receives its view through setView
 * and loads videos with a Context, and the view shows either a list or an empty state and can
 * restore saved state.
 */
package com.baidu.vrbrowser2d.ui.mine.LocalVideos;

import android.content.Context;
import android.os.Bundle;

import com.baidu.sw.library.base.Action;
import com.baidu.sw.library.base.BaseView;

import java.util.List;

public interface LocalVideosContract {
    interface View2 extends BaseView<Presenter> {
        void showEmpty();
        void showVideos(List videos);
        void restoreState(Bundle savedInstanceState);
    }

    interface Presenter extends Action{
        void setView(View2 view);
        void loadVideos(Context context);
        void showOrLoadVideos(Context context);
    }

}

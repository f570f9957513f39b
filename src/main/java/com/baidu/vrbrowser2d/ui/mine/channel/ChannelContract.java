/*
 * Pairs a presenter with no methods of its own with a view that the presenter can query for its
 * attachment state and host activity, close, or ask to refresh its list.
 */
package com.baidu.vrbrowser2d.ui.mine.channel;

import android.app.Activity;

import com.baidu.sw.library.base.Action;
import com.baidu.sw.library.base.BaseView;

public interface ChannelContract {
    interface Presenter extends Action {

    }

    interface View2 extends BaseView<Presenter> {

        boolean isViewAdded();

        Activity getHostActivity();

        void closeActivity();

        void refreshList();
    }
}

/*
 * Pairs the about screen's presenter and view. The presenter supplies version and group texts and
 * checks whether the forum can open. The view then shows either a connection-failure tip or the
 * forum page.
 */
package com.baidu.vrbrowser2d.ui.mine.about;

import android.content.Context;
import android.support.annotation.Nullable;

import com.baidu.sw.library.base.Action;
import com.baidu.sw.library.base.BaseView;

public interface AboutContract {

    interface Presenter extends Action {

        void openForum();

        String getVrPlayerVersion(Context context);

        String getXBaseVersion(Context context);

        String getQqGroupText();

    }

    interface View2 extends BaseView<Presenter> {

        void showConnectFailTips();

        void openForumUrl(@Nullable String url);

    }

}

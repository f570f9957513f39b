/*
 * Defines the presenter and view pair for the game grid: the presenter loads, pages, caches and
 * opens games, and the view redraws through updateList and toggles its network-error state.
 */
package com.baidu.vrbrowser2d.ui.game;

import android.content.Context;

import com.baidu.sw.library.base.Action;
import com.baidu.sw.library.base.BaseView;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.onlineresource.RequestConfig;

import java.util.List;

public class GameContract {
    //接口抽象
    public interface Presenter extends Action {
        void loadGames(RequestConfig type);

        void openGame(int index, VideoDetailBean videoDetailData);

        void saveCache();

        void loadMore(int start);

        List getGames();
    }

    public interface View2 extends BaseView<Presenter> {
        void updateList();

        void showNetworkError(boolean bShow);

        Context getContext();
    }
}

/*
 * Pairs the grid view and presenter interfaces. The presenter loads a topic and passes a data
 * loader back through setDataLoader; the view reports the page size for the model and opens the
 * player with a bundle the presenter builds.
 */
package com.baidu.vrbrowser2d.ui.home.commongrid;

import android.os.Bundle;

import com.baidu.sw.library.base.Action;
import com.baidu.sw.library.base.BaseView;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser2d.ui.views.recyclerview.RecyclerContract;

public interface CommonGridContract {
    interface View2 extends BaseView<Presenter> {

        void openPlayer(Bundle bundle);

        void setDataLoader(RecyclerContract.DataLoader dataLoader);

        int getPageSize();
    }

    interface Presenter extends Action {
        void onDetach();

        void onVideoDetail(VideoDetailBean videoDetailBean);

        void loadTopic(String topic_id);

        void setSubjectFrom(String subFrom, int subIdFrom);
    }
}

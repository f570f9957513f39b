/*
 * Pairs a view that shows one video's details and can start activities for a result with a
 * presenter that turns a chosen video into a playback launch.
 */
package com.baidu.vrbrowser2d.ui.hotvideoip;

import android.content.Intent;

import com.baidu.sw.library.base.Action;
import com.baidu.sw.library.base.BaseView;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;

public interface HotVideoIPContract {

    interface HotVideoIPContractView extends BaseView<HotVideoIPContractPresenter> {

        void showVideoDetail(VideoDetailBean detailBean);

        void startActivityForResult(Intent intent, int requestCode);

    }

    interface HotVideoIPContractPresenter extends Action {

      void play(VideoDetailBean detailData);

    }




}

/*
 * Narrows the common grid contract for the video grid: the view adds showConnectionError, and the
 * presenter adds nothing.
 */
package com.baidu.vrbrowser2d.ui.home.videogrid;

import com.baidu.vrbrowser2d.ui.home.commongrid.CommonGridContract;

public interface VideoGridContract {

    interface VideoGridView extends CommonGridContract.View2 {
        void showConnectionError();
    }

    interface VideoGridPresenter extends CommonGridContract.Presenter {

    }

}

/*
 * Extends the common grid view with a connection-error callback and adds no members to the common
 * presenter.
 */
package com.baidu.vrbrowser2d.ui.home.filmgrid;

import com.baidu.vrbrowser2d.ui.home.commongrid.CommonGridContract;

public interface FilmGridContract {
    interface FilmGridView extends CommonGridContract.View2 {
        void showConnectionError();
    }

    interface FilmGridPresenter extends CommonGridContract.Presenter {
    }
}

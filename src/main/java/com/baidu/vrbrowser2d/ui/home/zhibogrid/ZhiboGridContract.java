/*
 * Declares this grid's view and presenter types, which add nothing to the common grid contracts.
 */
package com.baidu.vrbrowser2d.ui.home.zhibogrid;

import com.baidu.vrbrowser2d.ui.home.commongrid.CommonGridContract;

public interface ZhiboGridContract {

    interface ZhiboGridView extends CommonGridContract.View2 {
    }

    interface ZhiboGridPresenter extends CommonGridContract.Presenter {
    }

}

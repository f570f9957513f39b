/*
 * Groups the picture grid's presenter and view interfaces, which add nothing to the common grid
 * contracts they extend.
 */
package com.baidu.vrbrowser2d.ui.home.picgrid;

import com.baidu.vrbrowser2d.ui.home.commongrid.CommonGridContract;

public interface PicGridContract {

    interface PicGridPresenterContract extends CommonGridContract.Presenter {}

    interface PicGridViewContract extends CommonGridContract.View2 {}
}

/*
 * Marker interfaces that attach the brand-type view and presenter to the common grid contract
 * without adding methods.
 */
package com.baidu.vrbrowser2d.ui.brandzone.brandtype;

import com.baidu.vrbrowser2d.ui.home.commongrid.CommonGridContract;

public interface BrandTypeContract {
    interface View2 extends CommonGridContract.View2 {
    }

    interface Presenter extends CommonGridContract.Presenter {

    }
}

/*
 * Callback through which the presenter hands the loaded brand detail to its screen.
 */
package com.baidu.vrbrowser2d.ui.brandzone.branddetail;

import com.baidu.vrbrowser.common.bean.VideoDetailBean;

public interface BrandTypeDetailView {
    public void onDetailLoaded(VideoDetailBean detailBean);
}

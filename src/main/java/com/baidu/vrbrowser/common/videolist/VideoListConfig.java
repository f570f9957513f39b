/*
 * Declares the contract for the video tab configuration as a Lifecycle component: it maps page
 * names to a PageType, summarises pages and their categories, builds list, page and count request
 * URLs, and supplies keys, debug text and paging offsets for each page and category.
 */
package com.baidu.vrbrowser.common.videolist;

import com.baidu.sw.library.base.Lifecycle;
import com.baidu.vrbrowser.common.bean.PageConfigBean;

import java.util.List;

public interface VideoListConfig extends Lifecycle {
    public enum PageType {
        kUnknowPage,
        kVRPage,    // VR 视频页面
        k3DPage     // 3D 影院页面
    }
    PageType getPageType(String pageName);
    PageConfigBean getPageListInfo();
    PageConfigBean.PageInfo getPageInfo(PageType pageType);
    PageConfigBean.PageInfo getPageInfoByName(String pageName);
    List<String> getPageNames();
    String getListRequestUrl(String pageName, String categoryName);
    String getPageRequestUrl(PageType pageType, String category, String tags);
    String getCountRequestUrl(String pageName, String categoryName);
    String getPageKey(String pageName);
    String getCategoryKey(String pageName, String categoryName);
    String getCategoryDebugInfo(String pageName, String categoryName);
    int    getCategoryStartIndex(String pageName, String categoryName, int start);
    boolean refreshIfUpdated();
}

/*
 * Names the page and category list for the 3D page and for the VR page.
 */
package com.baidu.vrbrowser.common.bean;

import java.util.List;

public class PageConfigBean {

    public PageInfo page3D;
    public PageInfo pageVR;

    public static class PageInfo {
        public String pageName;
        public List<String> categoryNames;
    }

}

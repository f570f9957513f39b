/*
 * Lists pages, each holding named categories. Both page and category can render an identifying
 * string from their own fields.
 */
package com.baidu.vrbrowser.common.bean;

import java.util.List;

public class PageListBean {

    public List<PageBean> pageList;

    public static class PageBean {

        public PageBean(String name, String requestKey, List<CategoryBean> categroyList) {
            this.name = name;
            this.requestKey = requestKey;
            this.categoryList = categroyList;
        }

        public String name;
        public String requestKey;
        public List<CategoryBean> categoryList;

        /**
         * Builds the key from name and requestKey only, leaving categoryList out. For example,
         * name "VR" and requestKey "k1" give "name=VR|key=k1", and a null name shows as "null".
         */
        public String toKey() {
            String info = String.format("name=%s|key=%s", name, requestKey);
            return info;
        }
    }

    public static class CategoryBean {
        public CategoryBean(String name, String requestCategory, String requestTags, int indexBaseLine) {
            this.name = name;
            this.requestCategory = requestCategory;
            this.requestTags = requestTags;
            this.indexBaseLine = indexBaseLine;
        }

        public String name;
        public String requestCategory;
        public String requestTags;
        public int indexBaseLine;//该分类需要加载更多的视频标准线。

        /**
         * Joins all four fields into one key. For example, ("Hot", "c1", "t2", 20) gives
         * "name=Hot|category=c1|tags=t2|baseLine=20".
         */
        public String toKey() {
            String info = String.format("name=%s|category=%s|tags=%s|baseLine=%d", name, requestCategory, requestTags, indexBaseLine);
            return info;
        }
    }
}

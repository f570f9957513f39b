/*
 * Keeps the tab layout, a list of pages each with a request key and categories, and turns it into
 * page summaries and movie API request URLs. init loads the list from a JSON preference string,
 * falling back to built-in defaults when that is absent or invalid, then registers for heartbeat
 * pushes. A pushed config is written back to preferences and only raises a flag; the in-memory
 * list changes when refreshIfUpdated is called. Lookups scan pageList linearly, by page name or by
 * a type derived from the request key.
 */
package com.baidu.vrbrowser.common.videolist;

import com.baidu.sw.library.base.BaseApplication;
import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.Base64Utils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.bean.PageConfigBean;
import com.baidu.vrbrowser.common.bean.PageListBean;
import com.baidu.vrbrowser.heartbeat.HeartbeatManager;
import com.baidu.vrbrowser.heartbeat.model.HeartbeatResponse;
import com.baidu.vrbrowser.utils.AppPaths;
import com.baidu.vrbrowser.utils.SupplyHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class VideoListConfigImpl implements VideoListConfig, HeartbeatManager.HeartbeatListener {
    public static final String TAG = "VideoListConfig";
    private static final String  VR_PAGE_TITLE  = "VR视频";
    private static final String  VR_PAGE_KEY = "TAB_VR";
    private static final String  PAGE_3D_TITLE = "巨幕影厅";
    private static final String  PAGE_3D_KEY  = "TAB_3D";
    /**
     * Query-string fragments appended after clientPageType in every built URL; each starts with an
     * ampersand because clientPageType is always the first parameter.
     */
    private static final String  CATEGORY_PARAM = "&category=";
    private static final String  TAGS_PARAM = "&tags=";
    private static final String  CUID_PARAM = "&cuid=";
    /**
     * Used both to register and to unregister with HeartbeatManager, so the two calls must agree.
     */
    private static final int     HEARTBEAT_CMD_ID = 1012;
    /**
     * Replaced on each load and set to null by unInit, after which lookups find no page.
     */
    private PageListBean pageList;
    private static List<PageListBean.CategoryBean> defaultVrCategories = new ArrayList<PageListBean.CategoryBean>(){
        {
            add(new PageListBean.CategoryBean("推荐", "推荐", "", 0));
            add(new PageListBean.CategoryBean("美女", "", "美女", 0));
            add(new PageListBean.CategoryBean("搞笑", "", "搞笑", 0));
            add(new PageListBean.CategoryBean("惊悚", "", "惊悚", 0));
            add(new PageListBean.CategoryBean("科幻", "", "科幻", 0));
            add(new PageListBean.CategoryBean("动作", "", "动作", 0));
        }
    };

    private static List<PageListBean.CategoryBean> defaultVideoCategories = new ArrayList<PageListBean.CategoryBean>(){
        {
            add(new PageListBean.CategoryBean("推荐", "推荐", "", 0));
            add(new PageListBean.CategoryBean("大片", "大片", "", 0));
            add(new PageListBean.CategoryBean("美女", "美女", "", 0));
        }
    };

    /**
     * Fallback of exactly two pages whose keys resolve to kVRPage and k3DPage, so it passes
     * isValidPageList. It is assigned by reference, so every fallback load shares this one static
     * list.
     */
    private static List<PageListBean.PageBean> defaultPageList = new ArrayList<PageListBean.PageBean>(){
        {
            add(new PageListBean.PageBean(VR_PAGE_TITLE, VR_PAGE_KEY, defaultVrCategories));
            add(new PageListBean.PageBean(PAGE_3D_TITLE, PAGE_3D_KEY, defaultVideoCategories));
        }
    };

    @Override
    public void init() {
        loadPageList();
        // Pushed configs for this command id then arrive in onHeartbeatAction.
        HeartbeatManager.getInstance().register(HEARTBEAT_CMD_ID, this);
    }

    @Override
    public void unInit() {
        // After this, lookups find no page, yet refreshIfUpdated still reloads from preferences if
        // a flag was already pending.
        HeartbeatManager.getInstance().unregister(HEARTBEAT_CMD_ID);
        if (pageList != null) {
            pageList = null;
        }
    }

    /**
     * A page is usable only when name, requestKey and categoryList are all non-null and non-empty;
     * null entries inside categoryList are not checked here.
     */
    private boolean isValidPage(PageListBean.PageBean page) {
        return (page != null &&
                page.name != null && !page.name.isEmpty() &&
                page.requestKey != null && !page.requestKey.isEmpty() &&
                page.categoryList != null && !page.categoryList.isEmpty());
    }

    /**
     * Needs at least two pages and rejects the whole list if any page fails isValidPage; it does
     * not check that the pages resolve to distinct types, so a stored list with one valid page
     * falls back to the defaults.
     */
    private boolean isValidPageList(PageListBean pageList) {
        if (pageList == null ||
                pageList.pageList == null ||
                pageList.pageList.size() < 2) {
            return false;
        }
        for (PageListBean.PageBean page : pageList.pageList) {
            if (!isValidPage(page)) {
                return false;
            }
        }
        return true;
    }

    /**
     * When the preference is empty or parsing throws, pageList keeps its previous value and is
     * validated again; anything failing validation, including null on the first load, is replaced
     * by the defaults.
     */
    private void loadPageList() {
        String value = PreferenceHelper.getInstance().getString(AppPaths.PreferenceKeys.PAGE_LIST_CONFIG);
        if (value != null && !value.isEmpty()) {
            try {
                Logger2.debug(TAG, String.format("buildPageList value=%s", value));
                Gson gson = new Gson();
                pageList = gson.fromJson(value, PageListBean.class);
                Logger2.debug(TAG, String.format("buildPageList finished!"));
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error(TAG, String.format("buildPageList exception!"));
            }
        }
        if (!isValidPageList(pageList)) {
            pageList = new PageListBean();
            pageList.pageList = defaultPageList;
        }
    }

    @Override
    public void onHeartbeatAction(HeartbeatResponse.ActionMapBean actionMapBean, int errCode) {
        // Any non-zero error code drops the push without touching preferences or the pending flag.
        if (errCode != 0) {
            return;
        }
        Logger2.debug(TAG, "onHeartbeatAction actionMapBean: " + actionMapBean + "errCode: " + errCode);
        if (actionMapBean != null && actionMapBean.getActions() != null && actionMapBean.getActions().size() > 0) {
            // Only the first action and, below, its first kv config are read; later entries in
            // either list are ignored.
            HeartbeatResponse.ActionMapBean.ActionBean actionBean = actionMapBean.getActions().get(0);
            if (actionBean != null && actionBean.getKv_configs() != null && actionBean.getKv_configs().size() > 0) {
                HeartbeatResponse.ActionMapBean.ActionBean.KvConfigBean kvConfigBean = actionBean.getKv_configs().get(0);
                if (kvConfigBean != null && kvConfigBean.getConfigs() != null && kvConfigBean.getConfigs().size() > 0) {
                    List<HeartbeatResponse.ActionMapBean.ActionBean.KvConfigBean.KeyValueBean> keyValueBeanList = kvConfigBean.getConfigs();
                    if (keyValueBeanList != null) {
                        boolean isSucess = false;
                        for (HeartbeatResponse.ActionMapBean.ActionBean.KvConfigBean.KeyValueBean keyValueBean : keyValueBeanList) {
                            String key = keyValueBean.getKey();
                            String value = keyValueBean.getValue();
                            Logger2.debug(TAG, String.format("onHeartbeatAction: cmdId=%d, key=%s, value=%s", HEARTBEAT_CMD_ID, key, value));
                            // Any pair with a non-empty key and value counts as success, but only
                            // the page-list key is written to preferences; other keys are skipped
                            // yet still mark success.
                            if (key != null && !key.isEmpty() && value != null && !value.isEmpty()) {
                                if (key.equals(AppPaths.PreferenceKeys.PAGE_LIST_CONFIG)) {
                                    PreferenceHelper.getInstance().putString(AppPaths.PreferenceKeys.PAGE_LIST_CONFIG, value);
                                }
                                isSucess = true;
                            }
                        }
                        if (isSucess) {
                            // Reports the config name and version back to HeartbeatManager and
                            // sets the pending flag; the new JSON is parsed later by
                            // refreshIfUpdated, not here.
                            HeartbeatManager.getInstance().updateVersion(actionMapBean.getCmd(), kvConfigBean.getName(), kvConfigBean.getVersion());
                            hasPendingUpdate = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Set by onHeartbeatAction after a stored update and cleared by refreshIfUpdated; it records
     * that preferences may differ from pageList.
     */
    private boolean hasPendingUpdate = false;
    @Override
    public boolean refreshIfUpdated() {
        // Returns true once per pending update, after reloading, even when the reloaded JSON fails
        // validation and the defaults replace it; a second call with no new heartbeat returns
        // false.
        if (hasPendingUpdate) {
            loadPageList();
            hasPendingUpdate = false;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public List<String> getPageNames() {
        // Returns null, not an empty list, when nothing is loaded; null page entries are skipped,
        // so names keep page order without gaps.
        List<String> ret = null;
        if (pageList == null || pageList.pageList == null) {
            return ret;
        }
        ret = new ArrayList<>();
        for (PageListBean.PageBean page : pageList.pageList) {
            if (page != null) {
                ret.add(page.name);
            }
        }
        return ret;
    }


    @Override
    public PageConfigBean.PageInfo getPageInfo(PageType pageType) {
        PageConfigBean.PageInfo pageConfigBean = null;
        PageListBean.PageBean page = findPageByType(pageType);
        if (page != null) {
            pageConfigBean = new PageConfigBean.PageInfo();
            pageConfigBean.pageName = page.name;
            pageConfigBean.categoryNames = new ArrayList<>();
            if (page.categoryList != null) {
                for (PageListBean.CategoryBean config : page.categoryList) {
                    if (config != null) {
                        pageConfigBean.categoryNames.add((config.name));
                    }
                }
            }
        }
        return pageConfigBean;
    }

    @Override
    public PageConfigBean.PageInfo getPageInfoByName(String pageName) {
        PageConfigBean.PageInfo pageConfigBean = null;
        PageListBean.PageBean page = findPageByName(pageName);
        if (page != null) {
            pageConfigBean = new PageConfigBean.PageInfo();
            pageConfigBean.pageName = page.name;
            pageConfigBean.categoryNames = new ArrayList<>();
            if (page.categoryList != null) {
                for (PageListBean.CategoryBean config : page.categoryList) {
                    if (config != null) {
                        pageConfigBean.categoryNames.add((config.name));
                    }
                }
            }
        }
        return pageConfigBean;
    }

    private final PageListBean.PageBean findPageByName(String pageName) {
        PageListBean.PageBean pageBean = null;
        // Null or empty names never match; the first page with an equal name wins, so duplicate
        // names hide later pages.
        if (pageName != null && !pageName.isEmpty() &&
                pageList != null && pageList.pageList != null) {
            for (PageListBean.PageBean page : pageList.pageList) {
                if (page != null && page.name.equals(pageName)) {
                    pageBean = page;
                    break;
                }
            }
        }
        return pageBean;
    }

    private final PageListBean.PageBean findPageByType(PageType pageType) {
        PageListBean.PageBean pageBean = null;
        // kUnknowPage is rejected up front, so pages with unrecognised keys are never returned by
        // type.
        if (pageType != PageType.kUnknowPage &&
                pageList != null && pageList.pageList != null) {
            for (PageListBean.PageBean page : pageList.pageList) {
                if (resolvePageType(page) == pageType) {
                    pageBean = page;
                    break;
                }
            }
        }
        return pageBean;
    }

    private final PageListBean.CategoryBean findCategoryByName(String pageName, String categoryName) {
        PageListBean.CategoryBean categoryBean = null;
        if (pageName != null && !pageName.isEmpty() &&
                categoryName != null && !categoryName.isEmpty()) {
            PageListBean.PageBean page = findPageByName(pageName);
            categoryBean = findCategoryInPage(page, categoryName);
        }
        return categoryBean;
    }

    private final PageListBean.CategoryBean findCategoryInPage(PageListBean.PageBean page, String categoryName) {
        PageListBean.CategoryBean categoryBean = null;
        if (page != null &&
                page.categoryList != null &&
                categoryName != null && !categoryName.isEmpty()) {
            for (PageListBean.CategoryBean category : page.categoryList) {
                if (category != null && category.name.equals(categoryName)) {
                    categoryBean = category;
                    break;
                }
            }
        }
        return categoryBean;
    }

    /**
     * Classifies by substring of the request key, testing VR before 3D: TAB_VR gives kVRPage,
     * TAB_3D gives k3DPage, and a key containing both gives kVRPage. The result drives
     * findPageByType, getPageType, getPageListInfo and the debug index.
     */
    private PageType resolvePageType(PageListBean.PageBean page) {
        if (page != null && page.requestKey != null) {
            return page.requestKey.contains("VR") ? PageType.kVRPage
                    : page.requestKey.contains("3D") ? PageType.k3DPage
                    : PageType.kUnknowPage;
        }
        return PageType.kUnknowPage;
    }

    @Override
    public PageType getPageType(String pageName) {
        PageListBean.PageBean page = findPageByName(pageName);
        return page == null ? PageType.kUnknowPage : resolvePageType(page);
    }

    @Override
    public PageConfigBean getPageListInfo() {
        PageConfigBean pageNamesBean = null;
        if (pageList != null && pageList.pageList != null) {
            pageNamesBean = new PageConfigBean();
            for (PageListBean.PageBean page : pageList.pageList) {
                if (page != null) {
                    PageConfigBean.PageInfo pageConfigBean = new PageConfigBean.PageInfo();
                    pageConfigBean.pageName = page.name;
                    pageConfigBean.categoryNames = new ArrayList<>();
                    if (page.categoryList != null) {
                        for (PageListBean.CategoryBean config : page.categoryList) {
                            if (config != null) {
                                pageConfigBean.categoryNames.add((config.name));
                            }
                        }
                    }

                    // Pages of unknown type are built but dropped; if two pages resolve to the
                    // same type, the later one overwrites the earlier.
                    PageType pageType = resolvePageType(page);
                    if (pageType == PageType.kVRPage) {
                        pageNamesBean.pageVR = pageConfigBean;
                    } else if (pageType == PageType.k3DPage) {
                        pageNamesBean.page3D = pageConfigBean;
                    }
                }
            }
        }
        return pageNamesBean;
    }

    @Override
    public String getListRequestUrl(String pageName, String categoryName) {
        Logger2.debug(TAG, String.format("getListRequestUrl pageName = %s, categoryName = %s", pageName, categoryName));
        String requestUrl = null;
        PageListBean.PageBean page = findPageByName(pageName);
        if (page == null) {
            return requestUrl;
        }
        PageListBean.CategoryBean category = findCategoryInPage(page, categoryName);
        if (category == null) {
            return requestUrl;
        }
        // Category and tags are Base64-encoded before entering the query string. For key TAB_VR
        // the result has the form base +
        // api/v1/movie?clientPageType=TAB_VR&category=E1&tags=E2&cuid=C, with E1, E2 the encoded
        // values and C the encoded cuid.
        String requestCategory = Base64Utils.encode(category.requestCategory);
        String requestTags = Base64Utils.encode(category.requestTags);
        String domain = SupplyHelper.getApiBaseUrl();
        String cuid = BaseApplication.getEncodedCuid();
        requestUrl = domain + "api/v1/movie?clientPageType=" + page.requestKey;
        requestUrl += (CATEGORY_PARAM + requestCategory + TAGS_PARAM + requestTags + CUID_PARAM + cuid);
        return requestUrl;
    }

    @Override
    public String getPageRequestUrl(PageType pageType, String requestCategory, String requestTags) {
        // Unlike getListRequestUrl, the page is chosen by type and category and tags come raw from
        // the caller, not from a configured category.
        PageListBean.PageBean page = findPageByType(pageType);
        if (page == null) {
            return null;
        }
        String domain = SupplyHelper.getApiBaseUrl();
        String cuid = BaseApplication.getEncodedCuid();
        String requestCategoryEncode = Base64Utils.encode(requestCategory);
        String requestTagsEncode = Base64Utils.encode(requestTags);
        String requestUrl = domain + "api/v1/movie?clientPageType=" + page.requestKey;
        requestUrl += (CATEGORY_PARAM + requestCategoryEncode + TAGS_PARAM + requestTagsEncode + CUID_PARAM + cuid);
        return requestUrl;
    }

    @Override
    public String getCountRequestUrl(String pageName, String categoryName) {
        Logger2.debug(TAG, String.format("getCountRequestUrl pageName = %s, categoryName = %s", pageName, categoryName));
        String requestUrl = null;
        PageListBean.PageBean page = findPageByName(pageName);
        if (page == null) {
            return requestUrl;
        }
        PageListBean.CategoryBean category = findCategoryInPage(page, categoryName);
        if (category == null) {
            return requestUrl;
        }
        String requestCategory = Base64Utils.encode(category.requestCategory);
        String requestTags = Base64Utils.encode(category.requestTags);
        String domain = SupplyHelper.getApiBaseUrl();
        String cuid = BaseApplication.getEncodedCuid();
        // Same parameters as getListRequestUrl on the movie/count path, so a count and its list
        // query the same page and category for the same names.
        requestUrl = domain + "api/v1/movie/count?clientPageType=" + page.requestKey;
        requestUrl += (CATEGORY_PARAM + requestCategory + TAGS_PARAM + requestTags + CUID_PARAM + cuid);
        return requestUrl;
    }

    @Override
    public String getPageKey(String pageName) {
        PageListBean.PageBean page = findPageByName(pageName);
        // Null for an unknown name; otherwise the key comes from PageBean.toKey.
        return page == null ? null : page.toKey();
    }

    @Override
    public String getCategoryKey(String pageName, String categoryName) {
        PageListBean.CategoryBean category = findCategoryByName(pageName, categoryName);
        // Null when either name is null or empty or no matching page or category exists.
        return category == null ? null : category.toKey();
    }

    @Override
    public String getCategoryDebugInfo(String pageName, String categoryName) {
        // The page index is the PageType ordinal: 0 unknown, 1 VR, 2 3D. The category index is
        // 1-based and stays -1 when not found, so the second category of the VR page gives [1-2]
        // [pageName-categoryName].
        int pageIndex = getPageType(pageName).ordinal();
        int categoryIndex = -1;
        PageListBean.PageBean pageConfigBean = findPageByName(pageName);
        if (pageConfigBean != null && pageConfigBean.categoryList != null) {
            for (int i = 0; i < pageConfigBean.categoryList.size(); ++i) {
                PageListBean.CategoryBean category = pageConfigBean.categoryList.get(i);
                if (category  != null && category.name != null && category.name.equals(categoryName)) {
                    categoryIndex = i + 1;
                    break;
                }
            }
        }
        return String.format("[%d-%d] [%s-%s]", pageIndex, categoryIndex, pageName, categoryName);
    }

    @Override
    public int getCategoryStartIndex(String pageName, String categoryName, int start) {
        PageListBean.CategoryBean category = findCategoryByName(pageName, categoryName);
        // Shifts a paging offset by the category's indexBaseLine, e.g. start 20 with baseline 100
        // gives 120; an unknown category returns start unchanged.
        return category == null ? start : start + category.indexBaseLine;
    }

}

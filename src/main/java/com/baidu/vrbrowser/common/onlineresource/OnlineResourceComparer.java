/*
 * Decides whether two app or video entries, or two lists of them, carry the same content by
 * comparing their fields one at a time. Each bean check runs through the fields in a fixed order,
 * logs the first field that differs and returns false at once. A null on either side never counts
 * as the same bean. String and string-list fields treat null as equal only to null.
 * GameDetailListCache uses isSameVideo to decide whether a cached item must be replaced.
 */
package com.baidu.vrbrowser.common.onlineresource;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;

import java.util.List;

public class OnlineResourceComparer {
    private static final String tag = "OnlineResourceComparer";

    /**
     * True for two nulls, false when only one is null, otherwise the result of String.equals.
     */
    private static boolean equalStrings(String a, String b) {
        return (a == null && b == null) || (a != null && b != null && a.equals(b));
    }

    /**
     * Order-sensitive check: lists match only with equal size and equal strings at each index, so
     * ["a","b"] and ["b","a"] differ, two empty lists match, and a null list matches only another
     * null list.
     */
    private static boolean equalStringLists(List<String> a, List<String> b) {
        boolean result = false;
        if (a == null && b == null) {
            result = true;
        } else if (a != null && b != null) {
            int aSize = a.size();
            int bSize = b.size();
            if (aSize == bSize) {
                result = true;
                for (int i = 0; i < aSize; ++i) {
                    if (!equalStrings(a.get(i), b.get(i))) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Every compared field must match for true. The getId, getRemarks, getDownloadCount and
     * getFileSize results are compared with !=, and the string and list fields go through the
     * null-safe helpers.
     */
    public static boolean isSameApp(AppDetailBean a, AppDetailBean b) {
        boolean result = false;
        // A null on either side ends the comparison with false, so isSameApp(null, null) is false.
        if (a == null || b == null) {
            Logger2.debug(tag, "[compare] [AppDetailBean] a, b is null.");
            return result;
        } else if (a.getId() != b.getId()) {
            Logger2.debug(tag, "[compare] [AppDetailBean] Id is not equal.");
            return result;
        } else if (!equalStrings(a.getName(), b.getName())) {
            Logger2.debug(tag, "[compare] [AppDetailBean] Name is not equal.");
            return result;
        } else if (!equalStrings(a.getCategory(), b.getCategory())) {
            Logger2.debug(tag, "[compare] [AppDetailBean] Category is not equal.");
            return result;
        } else if (!equalStrings(a.getVersion(), b.getVersion())) {
            Logger2.debug(tag, "[compare] [AppDetailBean] Version is not equal.");
            return result;
        } else if (!equalStrings(a.getDesc(), b.getDesc())) {
            Logger2.debug(tag, "[compare] [AppDetailBean] Desc is not equal.");
            return result;
        } else if (!equalStrings(a.getFullDesc(), b.getFullDesc())) {
            Logger2.debug(tag, "[compare] [AppDetailBean] FullDesc is not equal.");
            return result;
        } else if (!equalStrings(a.getScore(), b.getScore())) {
            Logger2.debug(tag, "[compare] [AppDetailBean] Score is not equal.");
            return result;
        } else if (a.getRemarks() != b.getRemarks()) {
            Logger2.debug(tag, "[compare] [AppDetailBean] Remarks is not equal.");
            return result;
        } else if (a.getDownloadCount() != b.getDownloadCount()) {
            Logger2.debug(tag, "[compare] [AppDetailBean] DownloadCount is not equal.");
            return result;
        } else if (a.getFileSize() != b.getFileSize()) {
            Logger2.debug(tag, "[compare] [AppDetailBean] FileSize is not equal.");
            return result;
        } else if (!equalStrings(a.getIcon(), b.getIcon())) {
            Logger2.debug(tag, "[compare] [AppDetailBean] Icon is not equal.");
            return result;
        } else if (!equalStrings(a.getPkgName(), b.getPkgName())) {
            Logger2.debug(tag, "[compare] [AppDetailBean] PkgName is not equal.");
            return result;
        } else if (!equalStrings(a.getVendor(), b.getVendor())) {
            Logger2.debug(tag, "[compare] [AppDetailBean] Vendor is not equal.");
            return result;
        } else if (!equalStringLists(a.getThumbnailS(), b.getThumbnailS())) {
            Logger2.debug(tag, "[compare] [AppDetailBean] SmallThumbnails is not equal.");
            return result;
        } else if (!equalStringLists(a.getThumbnailB(), b.getThumbnailB())) {
            Logger2.debug(tag, "[compare] [AppDetailBean] SmallThumbnails is not equal.");
            return result;
        } else {
            // Reached only after every field check above has passed.
            result = true;
        }
        return result;
    }

    /**
     * Same scheme as isSameApp, applied to the video fields including tag and both thumbnail
     * lists, with id, remarks, duration and resource type compared with !=. A change in duration
     * alone makes GameDetailListCache replace the cached entry.
     */
    public static boolean isSameVideo(VideoDetailBean a, VideoDetailBean b) {
        boolean result = false;
        if (a == null || b == null) {
            Logger2.debug(tag, "[compare] [VideoDetailBean] a, b is null.");
            return result;
        } else if (a.getId() != b.getId()) {
            Logger2.debug(tag, "[compare] [VideoDetailBean] Id is not equal.");
            return result;
        } else if (!equalStrings(a.getName(), b.getName())) {
            Logger2.debug(tag, "[compare] [VideoDetailBean] Name is not equal.");
            return result;
        } else if (!equalStrings(a.getCategory(), b.getCategory())) {
            Logger2.debug(tag, "[compare] [VideoDetailBean] Category is not equal.");
            return result;
        } else if (!equalStrings(a.getDesc(), b.getDesc())) {
            Logger2.debug(tag, "[compare] [VideoDetailBean] Desc is not equal.");
            return result;
        } else if (!equalStrings(a.getFullDesc(), b.getFullDesc())) {
            Logger2.debug(tag, "[compare] [VideoDetailBean] FullDesc is not equal.");
            return result;
        } else if (!equalStringLists(a.getTag(), b.getTag())) {
            Logger2.debug(tag, "[compare] [VideoDetailBean] Tag is not equal.");
            return result;
        } else if (!equalStringLists(a.getSmallThumbnails(), b.getSmallThumbnails())) {
            Logger2.debug(tag, "[compare] [VideoDetailBean] SmallThumbnails is not equal.");
            return result;
        } else if (!equalStringLists(a.getBigThumbnails(), b.getBigThumbnails())) {
            Logger2.debug(tag, "[compare] [VideoDetailBean] BigThumbnails is not equal.");
            return result;
        } else if (a.getRemarks() != b.getRemarks()) {
            Logger2.debug(tag, "[compare] [VideoDetailBean] Remarks is not equal.");
            return result;
        } else if (!equalStrings(a.getScore(), b.getScore())) {
            Logger2.debug(tag, "[compare] [VideoDetailBean] Score is not equal.");
            return result;
        } else if (a.getDuration() != b.getDuration()) {
            Logger2.debug(tag, "[compare] [VideoDetailBean] Duration is not equal.");
            return result;
        } else if (!equalStrings(a.getType(), b.getType())) {
            Logger2.debug(tag, "[compare] [VideoDetailBean] Type is not equal.");
            return result;
        } else if (!equalStrings(a.getUrl(), b.getUrl())) {
            Logger2.debug(tag, "[compare] [VideoDetailBean] Url is not equal.");
            return result;
        } else if (!equalStrings(a.getBrandType(), b.getBrandType())) {
            Logger2.debug(tag, "[compare] [VideoDetailBean] BrandType is not equal.");
            return result;
        } else if (a.getResourceType() != b.getResourceType()) {
            Logger2.debug(tag, "[compare] [VideoDetailBean] ResourceType is not equal.");
            return result;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * The lists are the same when both are null, or when they have equal size and isSameApp holds
     * at every index. Because isSameApp rejects nulls, a null element at the same index in both
     * lists still makes them differ: [x, null] against [x, null] gives false.
     */
    public static boolean isSameAppList(List<AppDetailBean> a, List<AppDetailBean> b) {
        boolean result = false;
        if (a == null && b == null) {
            result = true;
        } else if (a != null && b != null) {
            int aSize = a.size();
            int bSize = b.size();
            if (aSize == bSize) {
                result = true;
                for (int i = 0; i < aSize; ++i) {
                    if (!isSameApp(a.get(i), b.get(i))) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Video counterpart of isSameAppList with the same rules: two null lists are the same, while
     * matching null elements are not.
     */
    public static boolean isSameVideoList(List<VideoDetailBean> a, List<VideoDetailBean> b) {
        boolean result = false;
        if (a == null && b == null) {
            result = true;
        } else if (a != null && b != null) {
            int aSize = a.size();
            int bSize = b.size();
            if (aSize == bSize) {
                result = true;
                for (int i = 0; i < aSize; ++i) {
                    if (!isSameVideo(a.get(i), b.get(i))) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }
}

/*
 * Describes one row of the mine page list: a display name, a Category saying which entry it is, a
 * Type choosing the row layout, and an optional view for a value on the right. The boolean helpers
 * work out row behaviour from the category alone. The icon map gives a drawable for some
 * categories. The static type-to-layout map turns a Type ordinal into a layout resource.
 */
package com.baidu.vrbrowser2d.ui.mine;

import android.view.View;

import com.baidu.vrbrowser2d.R;

import java.util.HashMap;
import java.util.Map;

public class MineItem {
    public String name;
    public Category category;
    public Type type;
    /**
     * Optional view shown on the right of the row; the three-argument constructor leaves it null.
     */
    public View rightValueView;

    public MineItem(String name, Category category, Type type) {
        this.name = name;
        this.category = category;
        this.type = type;
    }

    public MineItem(String name, Category category, Type type, View rightValueView) {
        this.name = name;
        this.category = category;
        this.type = type;
        this.rightValueView = rightValueView;
    }

    public enum Category {
        MINE_PAGE_ITEM_SHARE,  // 分享
        MINE_PAGE_ITEM_LOCAL_VIDEOS,  // 本地视频
        MINE_PAGE_ITEM_CACHE_OFFLINE,  // 离线缓存
        MINE_PAGE_ITEM_GLASS_SHOPPING_MAll,  // 眼镜购物商城
        MINE_PAGE_ITEM_CACHE_OFFLINE_IN_WIFI,  // 在Wi-Fi下使用离线缓存
        MINE_PAGE_ITEM_GLASS_SETTING,  // 设置VR模式
        MINE_PAGE_ITEM_PHONE_SCREEN_SIZE_SETTING,  // 手机屏幕尺寸设置
        MINE_PAGE_ITEM_ABOUT_US,  // 关于我们
        MINE_PAGE_ITEM_FEEDBACK,  // 问题反馈
        MINE_PAGE_ITEM_CHECK_UPDATE,  // 检查更新
        MINE_PAGE_ITEM_DIVISION, //分割线
        MINE_PAGE_ITEM_SETTING,  //设置页
        MINE_PAGE_ITEM_STORAGE,  //存储空间

        MINE_PAGE_ITEM_CHANNEL_TEST,
        MINE_PAGE_ITEM_CHANNEL_OFFICIAL,  //渠道信息
        MINE_PAGE_ITEM_CHANNEL_HUAWEI,    //渠道信息
        MINE_PAGE_ITEM_CHANNEL_CLEANCOMMONCACHE,    //清理普通缓存
        MINE_PAGE_ITEM_CHANNEL_CLEANALLCACHE,    //全部清除
        MINE_PAGE_ITEM_CHANNEL_CUID,
        MINE_PAGE_ITEM_CHANNEL_XUID,    //测试X-UID管理
        MINE_PAGE_ITEM_CHANNEL_NEWUSER,
    }

    /**
     * Chooses the row layout through typeLayouts; ITEM_TYPE_MAX has no entry there.
     */
    public enum Type {
        ITEM_TYPE_BUTTON,
        ITEM_TYPE_SWITCH,
        ITEM_TYPE_DIVISION,
        ITEM_TYPE_MAX,
    }

    // 是否显示右箭头
    public boolean isArrowVisible() {
        // Every category except SETTING and SHARE shows the arrow, including the division and
        // channel entries.
        return Category.MINE_PAGE_ITEM_SETTING != category
                && Category.MINE_PAGE_ITEM_SHARE != category;
    }

    /**是否为操作型条目*/
    public boolean isActionItem(){
        // True for exactly five categories: screen size setting, check update, storage and the two
        // cache-clearing entries.
        return Category.MINE_PAGE_ITEM_PHONE_SCREEN_SIZE_SETTING == category
        || Category.MINE_PAGE_ITEM_CHECK_UPDATE == category
                || Category.MINE_PAGE_ITEM_STORAGE == category
                || Category.MINE_PAGE_ITEM_CHANNEL_CLEANCOMMONCACHE == category
                || Category.MINE_PAGE_ITEM_CHANNEL_CLEANALLCACHE == category;
    }

    public boolean isSwitchable(){
        // Each category is negated, so every category is switchable except screen size setting,
        // check update and storage; the two cache-clearing entries count as both action items and
        // switchable.
        return !(Category.MINE_PAGE_ITEM_PHONE_SCREEN_SIZE_SETTING == category)
                && !(Category.MINE_PAGE_ITEM_CHECK_UPDATE == category)
                && !(Category.MINE_PAGE_ITEM_STORAGE == category);
    }

    /**
     * Built for each instance through an anonymous subclass initializer; only six categories have
     * icons, so a lookup for any other category returns null.
     */
    public HashMap<Category, Integer> categoryIcons = new HashMap<Category, Integer>() {{
        put(Category.MINE_PAGE_ITEM_GLASS_SHOPPING_MAll, R.mipmap.mine_page_item_glass_shopping_mall);
        put(Category.MINE_PAGE_ITEM_SHARE, R.mipmap.mine_page_item_share);
        put(Category.MINE_PAGE_ITEM_GLASS_SETTING, R.mipmap.mine_page_item_glass_setting);
        put(Category.MINE_PAGE_ITEM_SETTING, R.mipmap.mine_page_item_setting);
        put(Category.MINE_PAGE_ITEM_FEEDBACK, R.mipmap.mine_page_item_feedback);
        put(Category.MINE_PAGE_ITEM_ABOUT_US, R.mipmap.mine_page_item_about_us);
    }};

    /**
     * Keyed by Type ordinal rather than by Type, so callers pass integers such as 1 for
     * ITEM_TYPE_SWITCH, which maps to the switch row layout.
     */
    public static final Map<Integer, Integer> typeLayouts = new HashMap<Integer, Integer>() {{
        put(Type.ITEM_TYPE_BUTTON.ordinal(), R.layout.mine_list_item_button);
        put(Type.ITEM_TYPE_SWITCH.ordinal(), R.layout.mine_list_item_switch);
        put(Type.ITEM_TYPE_DIVISION.ordinal(), R.layout.mine_list_item_division);
    }};

    public static int getLayoutForType(int itemType) {
        return typeLayouts.get(itemType);
    }
}

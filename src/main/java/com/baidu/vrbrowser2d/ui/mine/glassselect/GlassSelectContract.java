/*
 * Defines the view–presenter contract for the glass model picker: the presenter loads glass names
 * with their details, then hands both to the view to display.
 */
package com.baidu.vrbrowser2d.ui.mine.glassselect;

import com.baidu.sw.library.base.Action;
import com.baidu.sw.library.base.BaseView;

import java.util.HashMap;
import java.util.List;

public interface GlassSelectContract {
    interface GlassSelectView extends BaseView<GlassSelectPresenter> {
        /**
         * 显示眼镜类型列表
         *
         * @param glassNames
         * @param glassInfoMap
         */
        void showGlassList(List glassNames, HashMap glassInfoMap);
    }

    interface GlassSelectPresenter extends Action {
        /**
         * 获取并加载眼镜名称和详细信息
         */
        void loadGlassList();
    }
}

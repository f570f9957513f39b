/*
 * Fetches the glass parameter list from the online resource manager and splits it into a name list
 * and a name-to-bean map for the view. The view is held weakly, so the pending callback does not
 * keep a finished screen alive. A missing or cleared view simply drops the result.
 */
package com.baidu.vrbrowser2d.ui.mine.glassselect;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.GlassParamBean;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GlassSelectPresenterImpl implements GlassSelectContract.GlassSelectPresenter {
    private final List<String> glassNames;
    /**
     * Stays null when the constructor gets a null view; every use checks both the reference and
     * its target.
     */
    private WeakReference<GlassSelectContract.GlassSelectView> view;

    public GlassSelectPresenterImpl(GlassSelectContract.GlassSelectView view) {
        this.glassNames = new ArrayList<>();
        if (view != null) {
            this.view = new WeakReference<>(view);
        }
    }

    @Override
    public void perform() {

    }

    @Override
    public void loadGlassList() {
        OnlineResourceManager glassResourceManager = CommonModelEntry.getInstance().getOnlineResourceManager();
        glassResourceManager.loadAll(new OnlineResourceManager.ListCallback<GlassParamBean>() {
            @Override
            public void onSuccess(List<GlassParamBean> response) {
                // A null response only logs, and the view is not called, so the screen keeps
                // whatever it showed before.
                if (response != null) {
                    HashMap<String, GlassParamBean> glassDetailInfoMap = new HashMap<>();
                    for (int i = 0; i < response.size(); i++) {
                        glassNames.add(response.get(i).getName());
                        // Keys are names, so two beans sharing a name leave only the later one in
                        // the map while the name list holds both.
                        glassDetailInfoMap.put(response.get(i).getName(), response.get(i));
                    }
                    if (view != null && view.get() != null) {
                        view.get().showGlassList(glassNames, glassDetailInfoMap);
                    }
                } else {
                    Logger2.debug("DeviceAdjustPresenter", "requestGlassInfo response is null");
                }
            }
        });
    }
}

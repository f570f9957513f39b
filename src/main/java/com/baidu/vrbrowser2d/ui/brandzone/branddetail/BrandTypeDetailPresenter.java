/*
 * Loads one brand's detail from mainBrandUrl plus the brand type, using a cache model under the
 * key "mainBrandList". loadData hands the listener to that model. When the listener gets a
 * non-empty result from this same model, it passes the first bean to the view. Results from other
 * models, empty or null lists, and a null first bean are all ignored.
 */
package com.baidu.vrbrowser2d.ui.brandzone.branddetail;

import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.cachemodel.BaseDataModel;
import com.baidu.vrbrowser.common.cachemodel.ModelListener;
import com.baidu.vrbrowser.common.cache.UrlCacheModel;
import com.baidu.vrbrowser.model.ApiResponse;
import com.baidu.vrbrowser.utils.ApiConfig;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class BrandTypeDetailPresenter {
    private final UrlCacheModel model;
    private final BrandTypeDetailView view;
    /**
     * The model identity check keeps callbacks from any other model from reaching the view.
     */
    public ModelListener listener = new ModelListener() {
        @Override
        public void onLoaded(BaseDataModel model, String error, List data) {
            if(view != null && data != null && !data.isEmpty() && model.equals(BrandTypeDetailPresenter.this.model)) {
                VideoDetailBean bean = (VideoDetailBean) data.get(0);
                if (bean != null) {
                    view.onDetailLoaded(bean);
                }
            }
        }
    };

    public BrandTypeDetailPresenter(BrandTypeDetailView view, String brandType) {
        this.view = view;
        this.model = new UrlCacheModel(
                ApiConfig.mainBrandUrl+brandType, new TypeToken<ApiResponse<VideoDetailBean>>() {}, VideoDetailBean.class, "mainBrandList");
    }

    public void loadData() {
        if(model != null) {
            model.load(listener);
        }
    }
}

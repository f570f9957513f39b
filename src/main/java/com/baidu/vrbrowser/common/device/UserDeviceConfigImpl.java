/*
 * Keeps the user's screen layout and glasses parameters in memory and stores each as a JSON string
 * through PreferenceHelper. init reads both values on a background thread. If no screen layout was
 * saved, it asks the online resource manager for one by device model. If a glasses setting exists,
 * it compares that setting with the online list and saves the server copy when it differs. The
 * save methods replace the in-memory value and write it back right away. The getters return
 * whatever was last loaded, fetched or saved, which may still be null just after init.
 */
package com.baidu.vrbrowser.common.device;

import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;

import com.baidu.sw.library.base.BaseApplication;
import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.GlassParamBean;
import com.baidu.vrbrowser.common.bean.ScreenLayout;
import com.baidu.vrbrowser.common.bean.ScreenSizeBean;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceManager;
import com.baidu.vrbrowser.utils.b.PreferenceKeys;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 用于控制设备相关参数（手机屏幕尺寸，眼镜参数）
 * 提供保存和同步手机眼镜参数到sp
 */
public class UserDeviceConfigImpl implements UserDeviceConfig {

    private final static String TAG = "UserDeviceConfigImpl";
    /**
     * Set only by the online fetch; a fetched screenSizeMeterBean is built from it.
     */
    private ScreenSizeBean screenSizeBean;
    /**
     * Null until it is loaded, fetched or saved. It is written on init's background thread and in
     * callbacks, and read by the getters.
     */
    private ScreenLayout screenSizeMeterBean;
    private GlassParamBean glassBean;

    @Override
    public void init() {
        // The steps run in this order on one background thread. The screen check depends on the
        // value just read, and syncGlassBean acts only when a glasses setting was found.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                readGlassInfoFromLocal();
                readScreenSizeInfoFromLocal();
                if (screenSizeMeterBean == null) {
                    fetchScreenSize();
                }
                syncGlassBean();
            }
        });
    }

        @Override
    public void unInit() {

    }

    @Override
    public void saveGlassBean(GlassParamBean glassBean){
        // Memory is updated first, then the same object is serialized, so readGlassInfoFromLocal
        // later restores an equal value.
        this.glassBean = glassBean;
        Gson gson = new Gson();
        PreferenceHelper.getInstance()
                .putString(PreferenceKeys.GLASS_BEAN, gson.toJson(this.glassBean));
        Logger2.debug(TAG, String.format("saveGlassInfoToLocal: %s",gson.toJson(this.glassBean)));
    }

    @Override
    public void saveScreenInch(double screenInch, boolean isScreenSelected, String strInch) {
        // Builds a layout from the given diagonal size plus the current display's pixel width and
        // height and the default border, then stores it as saveScreenSize does.
        DisplayMetrics dm = BaseApplication.getAppContext().getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        Logger2.debug(TAG, String.format("saveScreenSize screen: (%f,%d,%d)",screenInch,w_screen,h_screen));
        ScreenSizeBean screenSizeBean = new ScreenSizeBean();
        screenSizeBean.setScreenInch(screenInch);
        screenSizeBean.setWidthP(w_screen);
        screenSizeBean.setHeightP(h_screen);
        screenSizeBean.setBorder(ScreenLayout.DefaultBorder);
        ScreenLayout screenSizeMeterBean = new ScreenLayout(screenSizeBean, isScreenSelected, strInch);
        saveScreenSizeMeterBean(screenSizeMeterBean);
    }

    /**
     * 保存屏幕尺寸
     */
    @Override
    public void saveScreenSize(double w,double h, boolean isScreenSelected, String strWidth, String strHeight){
        // w and h become the layout's width and height, with the default border; storing is shared
        // through saveScreenSizeMeterBean.
        ScreenLayout screenSizeMeterBean = new ScreenLayout(w,h, ScreenLayout.DefaultBorder, isScreenSelected, strWidth, strHeight);
        saveScreenSizeMeterBean(screenSizeMeterBean);
    }

    @Override
    public String getDeviceInfoJson() {
        // Produces {"ScreenInfo": ..., "GlassInfo": ...} and leaves out any key whose value is
        // null. On any exception or error during serialization it returns the keys added so far,
        // so a JSON object string is always returned.
        Gson gson = new Gson();
        JsonObject jsonObject = new JsonObject();
        try{
            if(screenSizeMeterBean != null) {
                JsonElement jsonElementScreen = gson.toJsonTree(screenSizeMeterBean);
                jsonObject.add("ScreenInfo", jsonElementScreen);
            }
            if(glassBean != null) {
                jsonObject.add("GlassInfo", gson.toJsonTree(glassBean));
            }
        } catch (Exception e) {
            return jsonObject.toString();
        } catch (Throwable e) {
            return jsonObject.toString();
        }
        return jsonObject.toString();
    }

    @Override
    public String getGlassInfoJson() {
        // Works like getDeviceInfoJson but adds only the GlassInfo key; the result is {} when no
        // glasses setting is held.
        Gson gson = new Gson();
        JsonObject jsonObject = new JsonObject();
        try{
            if(glassBean != null) {
                jsonObject.add("GlassInfo", gson.toJsonTree(glassBean));
            }
        } catch (Exception e) {
            return jsonObject.toString();
        } catch (Throwable e) {
            return jsonObject.toString();
        }
        return jsonObject.toString();
    }

    @Override
    public ScreenLayout getScreenSizeMeterBean() {
        // May be null until init's background work or the online fetch has finished.
        return screenSizeMeterBean;
    }

    @Override
    public GlassParamBean getGlassBean() {
        Logger2.debug(TAG, "getGlassBean:" + glassBean);
        return glassBean;
    }

        /**
     * 按机型获取屏幕尺寸
     */
    private void fetchScreenSize() {
        // The model name is URL-encoded before the request, so a model "ab c" is sent as "ab+c".
        // If encoding throws, the raw name is sent.
        String model = Build.MODEL;
        try {
            model = URLEncoder.encode(model,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Logger2.debug(TAG, String.format("requestScreenSize model: %s",model));
        CommonModelEntry.getInstance().getOnlineResourceManager()
                .getScreenSize(model,new OnlineResourceManager.DataCallback<ScreenSizeBean>() {
                    @Override
                    public void onSuccess(ScreenSizeBean response) {
                        // The fetched layout is kept only in memory and is not written to
                        // preferences, so a later init with no saved layout fetches again. A null
                        // response clears screenSizeBean and leaves screenSizeMeterBean unchanged.
                        screenSizeBean = response;
                        if (screenSizeBean != null) {
                            // Built as in saveScreenInch, marked as selected and with an empty
                            // inch text.
                            screenSizeMeterBean = new ScreenLayout(screenSizeBean, true,"");
                        }
                        Logger2.debug(TAG, String.format("recieve screensizebean: %s",new Gson().toJson(response)));
                    }
                });
    }

    private void readGlassInfoFromLocal() {
        Gson gson = new Gson();
        String strGlassBean = PreferenceHelper.getInstance().
                getString(PreferenceKeys.GLASS_BEAN);
        Logger2.debug(TAG, String.format("readGlassInfoFromLocal: %s",strGlassBean));
        // If the stored string comes back null, Gson's fromJson yields null, so glassBean stays
        // null and syncGlassBean does nothing.
        glassBean = gson.fromJson(strGlassBean, GlassParamBean.class);
    }

    private void syncGlassBean() {
        if(glassBean != null) {
            CommonModelEntry.getInstance().getOnlineResourceManager().loadAll(new OnlineResourceManager.ListCallback<GlassParamBean>() {
                @Override
                public void onSuccess(List<GlassParamBean> response) {
                    if(response != null) {
                        for(int i = 0; i < response.size(); i++) {
                            GlassParamBean glassBean = response.get(i);
                            // A remote entry matches only when both its id and its name equal the
                            // held setting. The first match ends the scan. It is saved only when
                            // isEquals reports a difference, so an unchanged setting causes no
                            // preference write.
                            if(glassBean.getId() == UserDeviceConfigImpl.this.glassBean.getId() && glassBean.getName().equals(UserDeviceConfigImpl.this.glassBean.getName())) {
                                if(!glassBean.isEquals(UserDeviceConfigImpl.this.glassBean)) {
                                    saveGlassBean(glassBean);
                                }
                                return ;
                            }
                        }
                    }
                }
            });
        }
    }

    private void readScreenSizeInfoFromLocal() {
        Gson gson = new Gson();
        String strScreenSizeBean = PreferenceHelper.getInstance().
                getString(PreferenceKeys.SCREEN_SIZE_METER_BEAN);
        Logger2.debug(TAG, String.format("readScreenSizeInfoFromLocal: %s", strScreenSizeBean));
        // A null result here makes init request the layout online.
        screenSizeMeterBean = gson.fromJson(strScreenSizeBean, ScreenLayout.class);
    }

    private void saveScreenSizeMeterBean(ScreenLayout screenSizeMeterBean) {
        // The stored JSON is what readScreenSizeInfoFromLocal reads back on the next init.
        this.screenSizeMeterBean = screenSizeMeterBean;
        Gson gson = new Gson();
        PreferenceHelper.getInstance()
                .putString(PreferenceKeys.SCREEN_SIZE_METER_BEAN, gson.toJson(this.screenSizeMeterBean));
        Logger2.debug(TAG, String.format("saveScreenSizeInfoToLocal: %s",gson.toJson(this.screenSizeMeterBean)));
    }
}

/*
 * Panorama card whose fields have only getters, plus cameraAngle(), which parses the raw
 * cameraAngle string into a nested CameraAngle each time it is called.
 */
package com.baidu.vrbrowser.common.bean.feed;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 全景图卡片（type 5）
 */
public class FeedBean extends FeedItem {
    private String title;
    private String url;
    private String thumbnail;
    private String imageUrl;
    private String label;
    private int from;
    private String resourceId;
    private int resourceType;
    private String cameraAngle;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLabel() {
        return label;
    }

    public int getFrom() {
        return from;
    }

    public String getResourceId() {
        return resourceId;
    }

    public int getResourceType() {
        return resourceType;
    }

    public String getCameraAngle() {
        return cameraAngle;
    }

    /**
     * 初始视角，cameraAngle 为 {"pitch":..,"yaw":..,"roll":..}；未设置或无法解析时为 null
     */
    public CameraAngle cameraAngle() {
        // A new Gson is built and the string is parsed on every call, so a caller needing the
        // value repeatedly should keep the result. For example, {"pitch":10,"yaw":90} gives pitch
        // 10.0, yaw 90.0 and roll 0.0, because an absent key leaves the float at its default.
        try {
            return new Gson().fromJson(cameraAngle, CameraAngle.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * 全景图的初始相机角度
     */
    public static class CameraAngle {
        /**
         * Public, non-final fields that Gson writes directly when parsing.
         */
        public float pitch;
        public float yaw;
        public float roll;
    }
}

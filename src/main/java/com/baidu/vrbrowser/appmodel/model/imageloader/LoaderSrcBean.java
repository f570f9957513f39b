/*
 * Describes where ImageLoader takes one image from and how to size it. The source type selects
 * which fields are read: resources with resId, path, or adBean. The image type decides whether the
 * requested size is doubled.
 */
package com.baidu.vrbrowser.appmodel.model.imageloader;

import android.content.res.Resources;

import com.baidu.vrbrowser.common.bean.OperationBean;

/**
 * 图片加载原Bean
 */
public class LoaderSrcBean {

    public enum ImageSrcType {
        kSID,
        kSPath,//本地Path
        kSAd
    }

    public enum ImageType {
        kNormalImage,
        kPanoramicImage
    }

    /**
     * Defaults to panoramic, so unless this is changed, ImageLoader doubles the requested width
     * and height.
     */
    private ImageType imageType = ImageType.kPanoramicImage;

    /**
     * Defaults to a resource source, which needs setResources and setResId before loading.
     */
    private ImageSrcType srcType =  ImageSrcType.kSID;
    private Resources resources = null;
    private Integer resId = 0;
    private String path;

    private OperationBean adBean;

    public ImageSrcType getSrcType() {
        return srcType;
    }

    public void setSrcType(ImageSrcType srcType) {
        this.srcType = srcType;
    }

    public Resources getResources() {
        return resources;
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public Integer getResId() {
        return resId;
    }

    public void setResId(Integer resId) {
        this.resId = resId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setAdBean(OperationBean adBean) {
        this.adBean = adBean;
    }

    public OperationBean getAdBean() {
        return adBean;
    }

    public void setImageType(ImageType imageType) {
        this.imageType = imageType;
    }
    public ImageType getImageType() {
        return imageType;
    }
}

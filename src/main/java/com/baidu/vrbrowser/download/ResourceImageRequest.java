package com.baidu.vrbrowser.download;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.a.a_2;
import com.vincestyling.netroid.d.f_2;
import com.vincestyling.netroid.g_2;
import com.vincestyling.netroid.l;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片加载器：除网络地址外，还能加载 "res://<资源 id>" 和 "assets://<路径>" 的本地图片
 */
public class ResourceImageRequest extends f_2 {
    private static final String RES_SCHEME = "res://";
    private static final String ASSETS_SCHEME = "assets://";
    private final Resources resources;
    private final AssetManager assets;

    public ResourceImageRequest(l queue, a_2 cache, Resources resources, AssetManager assets) {
        super(queue, cache);
        this.resources = resources;
        this.assets = assets;
    }

    @Override
    protected Request<Bitmap> makeRequest(String url, int maxWidth, int maxHeight, g_2<Bitmap> listener) {
        Bitmap bitmap = null;
        if (url.startsWith(RES_SCHEME)) {
            bitmap = BitmapFactory.decodeResource(resources, Integer.parseInt(url.substring(RES_SCHEME.length())));
        } else if (url.startsWith(ASSETS_SCHEME)) {
            // try-with-resources closes the asset stream whether decoding succeeds or not; an open
            // failure becomes a NetroidError and returns early.
            try (InputStream in = assets.open(url.substring(ASSETS_SCHEME.length()))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                listener.a(new NetroidError(e));
                return null;
            }
        } else {
            return super.makeRequest(url, maxWidth, maxHeight, listener);
        }
        if (bitmap != null) {
            listener.a(bitmap);
        } else {
            // decodeStream and decodeResource return null for data they cannot decode, and that
            // case is reported with the URL.
            listener.a(new NetroidError("image decode failed: " + url));
        }
        return null;
    }
}

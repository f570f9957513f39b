/*
 * Holds a headset's id, name, picture and an untyped params value; equality is decided by
 * comparing Gson output.
 */
package com.baidu.vrbrowser.common.bean;

import com.google.gson.Gson;

/**
 * 眼镜参数（hmd/details）。镜片参数 Java 端不读取，原样保存在 params 中交给 Unity。
 */
public class GlassParamBean {
    private int id;
    private String name;
    private String pic;
    private Object params;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    /**
     * 所有字段（含镜片参数）都相同时为 true
     */
    public boolean isEquals(GlassParamBean other) {
        Gson gson = new Gson();
        // Compares the JSON forms, so two beans match only when every field serialises the same; a
        // null other gives false.
        return other != null && gson.toJson(this).equals(gson.toJson(other));
    }
}

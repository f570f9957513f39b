/*
 * Generic {code, message, data} wrapper with only getters; until filled from outside, code is 0
 * and message and data are null.
 */
package com.baidu.vrbrowser.model;

/**
 * 单个对象的接口返回 {code, message, data}
 */
public class ObjectResponse<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}

package com.baidu.sw.library.base;

/**
 * MVP 中 View 的基础接口
 */
public interface BaseView<P> {
    void setPresenter(P presenter);
}

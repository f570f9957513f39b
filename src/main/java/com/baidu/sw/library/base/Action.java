package com.baidu.sw.library.base;

/**
 * MVP 中 Presenter 的基础接口
 */
public interface Action {
    /**
     * 开始执行 Presenter 的工作
     */
    void perform();
}

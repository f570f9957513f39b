/*
 * Pairs a module's setup with its matching teardown.
 */
package com.baidu.sw.library.base;

/**
 * 模块的初始化与反初始化
 */
public interface Lifecycle {
    void init();

    void unInit();
}

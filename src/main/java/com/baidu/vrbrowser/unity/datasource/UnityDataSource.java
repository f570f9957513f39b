/*
 * Declares the calls the Unity side makes into the app. Most request methods return nothing, and
 * their results come back later through the UnityEventListener given to setEventListener.
 * getCommandResult and isConnected answer at once. Lifecycle supplies init and unInit, and in
 * UnityDataSourceImpl requests have no effect until init has run.
 */
package com.baidu.vrbrowser.unity.datasource;

import com.baidu.sw.library.base.Lifecycle;

public interface UnityDataSource extends Lifecycle {

    void setEventListener(UnityEventListener listener);

    void setParamsListener(UnityParamsListener listener);

    void sendParams(UnityParamsListener.Params params);

    void sendCommand(int cmdID, String json);

    //开机 获取热词
    void requestHotWords();

    //获取书签
    void requestBookmarks();

    //获取设置
    void requestSettings();

    //获取视频搜索数量
    void requestVideoListSize(String tagName, String subTagName);

    //获取用户设备配置（UserConfigRequest）
    void requestUserConfig();

    //视频搜索
    void requestKeyword(int requestId, String keyword);

    void requestKeywordTest(int requestId, String keyword);

    //获取新的推荐列表
    void requestNewVideoList(String tagName, String subTagName);

    //获取更多的推荐列表
    void requestMoreVideoList(String tagName, String subTagName, int page);

    //通过请求id 获取地址
    void requestVideoPlayDetail(int download);

    //获取用户配置信息 返回参数
    String getCommandResult(int programID);

    //写入用户配置信息
    void setUserConfig(int type, String data);

    //检查更新
    void checkUpdate();

    //下载更新文件
    void downloadUpdateFile();

    //进行安装
    void installApp();

    /**
     * Returns an int flag rather than a boolean; UnityDataSourceImpl answers 1 when connected and
     * 0 otherwise.
     */
    int isConnected();

    //请求所有收藏列表
    void requestAllBookmarks();

    /**
     * UnityDataSourceImpl stores these two values as the request's start and end fields.
     */
    void requestBookmarkList(int positionId, int count);

    void isExistBookmarkNode(String uriStr);

    void notifyWillDestroy();

    void deleteBookmarkNode(int id);

    void addBookmarkNode(String bookmarkInfo);

    void updateBookmarkNode(String bookmarkInfo);

    void requestBookmarkCount();

}

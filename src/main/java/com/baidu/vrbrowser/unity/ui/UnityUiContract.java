/*
 * Declares two interfaces: Presenter, which holds the operations the view invokes, and
 * UnityViewListener, a BaseView of that Presenter whose callbacks deliver their data as strings.
 */
package com.baidu.vrbrowser.unity.ui;

import com.baidu.sw.library.base.Action;
import com.baidu.sw.library.base.BaseView;
import com.baidu.vrbrowser.unity.datasource.UnityParamsListener;

public class UnityUiContract  {

    /**
     * Operations the view calls on the presenter. Bookmarks are added, checked and
     * updated by string payloads and deleted by int id.
     */
    interface Presenter extends Action {
        void setCallback(UnityParamsListener.Params mListener);

        void requestNewVideoList(String tagName, String subTagName);

        void checkBookmarkExists(String bookmark);

        void addBookmark(String bookmarkInfo);

        void requestVideoListSize(String tagName, String subTagName);

        void requestKeyword(int requestId, String keyword);

        void requestBookmarks();

        void notifyWillDestroy();

        /**
         * Asks for the bookmarks from startIndex; the second value goes into the request as its
         * end.
         */
        void requestBookmarkList(int startIndex, int count);

        void requestAllBookmarks();

        void startListening();

        void stopListening();

        void requestUserConfig();

        void requestSettings();

        void installApp();

        void requestBookmarkCount();

        /**
         * The only presenter method that returns a value; all the others return void.
         */
        int getServiceConnectStatus();

        void requestVideoPlayDetail(int id);

        void deleteBookmark(int id);

        void checkUpdate();

        void downloadUpdateFile();

        void requestHotWords();

        void getPreferenceSettingData(int cmd);

        void requestMoreVideoList(String tagName, String subTagName);

        void setUserConfig(int id, String json);

        void requestKeywordTest(int requestId, String keyword);

        void reportCommonData(int id, String json);

        void updateBookmark(String bookmarkInfo);
    }

    /**
     * Being a BaseView of Presenter ties each view to this contract's presenter type. Every
     * callback takes one String, except onUpdateSearchResult, which adds a type string, and
     * onServiceDisconnected, which takes nothing.
     */
    interface UnityViewListener extends BaseView<Presenter> {
        void setNewVideoTagList(String tagList);

        void setVideoTagListSize(String size);

        void appendMoreVideoTagList(String jsonArray);

        void onUpdataBookmark(String result);

        void onUpdateUserConfigure(String data);

        void onGetBookmarkCount(String count);

        void onAddBookmark(String result);

        void onDeleteBookmark(String result);

        void onIsExistBookmark(String result);

        void onGetAllBookmark(String list);

        void onGetBookmark(String info);

        void onCommonNotificationFrom2DTo3D(String from);

        void onShowVRScene(String vrListener);

        void onBatteryChange(String changeListener);

        void onUpdateSearchResult(String result, String type);

        void onUpdateWebList(String webListener);

        void onUpdatePreferenceSettingData(String prefListener);

        void onUpdateHotSearchWord(String words);

        void onUpdatePageListConfigure(String configure);

        void onProgressChange(String progressChangeListener);

        void onGetUpdateInfo(String version);

        void onDownloadUpdateFileResult(String result);

        void onServiceDisconnected();
    }

}

package com.baidu.vrbrowser2d.ui.mine.bookmark;

import com.baidu.sw.library.base.Action;
import com.baidu.sw.library.base.BaseView;

import java.util.List;

public interface BookmarkContract {

    interface Presenter extends Action {

        /**
         * Load all the bookmarks and fill the bookmarks in the view.
         */
        void loadBookmarks();

        /**
         * Delete the specific bookmark.
         */
        void deleteBookmark(long bookmarkId);

        /**
         * Must be called before loadBookmarks, which does nothing while no view is attached.
         */
        void attachView(View2 view);

    }

    interface View2 extends BaseView<Presenter> {

        /**
         * Elements must be BookMarkInfo, because the raw list is handed straight to the adapter.
         */
        void showBookmarks(List bookmarks);

    }

}

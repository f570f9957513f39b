/*
 * Connects the bookmark screen to the bookmark manager. attachView holds the view only through a
 * weak reference. loadBookmarks passes the manager's list straight to the view on the calling
 * thread and does nothing until attachView has run. deleteBookmark removes one entry by id from
 * the manager.
 */
package com.baidu.vrbrowser2d.ui.mine.bookmark;

import com.baidu.vrbrowser.common.bookmarkmanager.BookMarkManager;

import java.lang.ref.WeakReference;

public class BookmarkPresenter implements BookmarkContract.Presenter {

    private static final String TAG = "BookmarkPresenter";

    private WeakReference<BookmarkContract.View2> viewRef;

    @Override
    public void perform() {

    }

    @Override
    public void attachView(BookmarkContract.View2 view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void loadBookmarks() {
        if (viewRef != null) {
            viewRef.get().showBookmarks(BookMarkManager.getInstance().getBookMarks());
        }
    }

    @Override
    public void deleteBookmark(long bookmarkId) {
        BookMarkManager.getInstance().removeBookMark(Long.valueOf(bookmarkId));
    }
}

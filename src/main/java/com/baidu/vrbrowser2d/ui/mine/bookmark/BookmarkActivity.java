/*
 * Lists saved bookmarks and supports multi-select deletion in an edit mode. onCreate builds a
 * BookmarkPresenter, attaches this activity and asks it to load. The presenter calls showBookmarks
 * straight back, which creates the adapter. The action button toggles editMode: convert reads it
 * to show the row checkboxes and to ignore row taps, and the delete bar appears with it. The
 * select-all box, the per-row boxes and the delete button all work on the adapter's checkedStates
 * list, which matches bookmarks by position. refreshLayout switches between the list and the
 * empty-list tip and sets which controls are enabled.
 */
package com.baidu.vrbrowser2d.ui.mine.bookmark;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.sw.library.adapter.CommonAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.common.tsdownloadmanager.greendao.BookMarkInfo;
import com.baidu.vrbrowser.report.events.UrlLoadEvent;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.BaseActivity2;
import com.baidu.vrbrowser2d.ui.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BookmarkActivity extends BaseActivity2 implements View.OnClickListener, BookmarkContract.View2 {

    private static final String TAG = "BookmarkActivity";

    private BookmarkContract.Presenter presenter;
    private ListView listView = null;
    /**
     * Read from the bookmarksource extra, defaulting to 1. It is posted with the page-open
     * statistics event, and a value of 1 makes opening a bookmark finish this screen.
     */
    private int bookmarkSource;
    private CheckBox selectAllCheckBox = null;
    private Button deleteButton = null;
    private TextView selectAllText = null;

    @Override
    public void setPresenter(BookmarkContract.Presenter presenter) {
        attachPresenter(presenter);
    }

    @Override
    protected int getContentLayoutId() { return R.layout.mine_bookmark_activity; }

    /**
     * Toggled only by the action button. Each row reads it in convert to decide whether its
     * checkbox shows and whether a tap opens the page.
     */
    private boolean editMode = false;
    /**
     * Stays null until showBookmarks runs, which is why onResume and onActionClicked check it
     * first.
     */
    private BookmarkAdapter adapter = null;

    @Override
    protected void onResume() {
        super.onResume();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // Passing false hides the delete bar, unchecks select-all and clears every row
            // selection on each resume, while still choosing between the list and the empty tip.
            refreshLayout(!adapter.getBookmarks().isEmpty(), false);
        }
    }

    @Override
    protected void onActionClicked() {
        // Entering edit mode shows the delete bar with delete disabled until a row is checked.
        // Leaving it hides the bar and clears all selections. The redraw afterwards makes convert
        // show or hide every checkbox.
        editMode = !editMode;
        if (editMode) {
            setActionText("完成");
            setDeleteLayoutVisible(true);
        }
        else {
            setActionText("编辑");
            setDeleteLayoutVisible(false);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceStatus) {
        super.onCreate(savedInstanceStatus);

        bookmarkSource = getIntent().getIntExtra("bookmarksource", 1);

        listView = (ListView) findViewById(R.id.bookmark_list_view);
        selectAllCheckBox = (CheckBox) findViewById(R.id.select_all_bookmark);
        deleteButton = (Button) findViewById(R.id.bookmark_delete_btn);
        selectAllText = (TextView) findViewById(R.id.select_all_bookmark_text_view);
        setActionText("编辑");

        // The presenter is created directly, not handed in through setPresenter. loadBookmarks
        // runs showBookmarks synchronously, so the adapter exists before the click listeners are
        // bound and before onResume runs.
        presenter = new BookmarkPresenter();

        presenter.attachView(this);
        presenter.loadBookmarks();

        bindClickListeners();

        // statistics event for opening the bookmark page
        EventBus.getDefault().post(new UrlLoadEvent.ModeCountEvent(bookmarkSource, 1));
    }

    @Override
    public void showBookmarks(List bookmarks) {
        // A new adapter is built on each call, which resets every checked state to false.
        adapter = new BookmarkAdapter(this, bookmarks, R.layout.mine_bookmark_list_item);
        listView.setAdapter(adapter);

        refreshLayout(!bookmarks.isEmpty(), false);
    }

    private void bindClickListeners() {
        findViewById(R.id.select_all_bookmark).setOnClickListener(this);
        findViewById(R.id.bookmark_delete_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.select_all_bookmark) {
            // A CheckBox toggles itself before its click listener runs, so isChecked already holds
            // the new state. Checking it selects every row and enables delete, and unchecking it
            // clears every row.
            if (selectAllCheckBox.isChecked()) {
                adapter.selectAll();
                deleteButton.setEnabled(true);
            } else {
                adapter.unselectAll();
                deleteButton.setEnabled(false);
            }
            adapter.notifyDataSetChanged();
        }
        else if (v.getId() == R.id.bookmark_delete_btn) {
            // refreshLayout is then called with true, which keeps the delete bar visible. If no
            // bookmarks remain, the list is swapped for the empty tip and the controls are
            // disabled.
            adapter.deleteChecked(listView);
            adapter.notifyDataSetChanged();
            refreshLayout(!adapter.getBookmarks().isEmpty(), true);
        }
    }

    private void setDeleteLayoutVisible(boolean bShow) {
        LinearLayout deleteLayout = (LinearLayout) findViewById(R.id.bookmark_delete_layout);
        if (deleteLayout != null) {
            if (bShow) {
                deleteLayout.setVisibility(View.VISIBLE);
                deleteButton.setEnabled(false);
            }
            else {
                deleteLayout.setVisibility(View.GONE);
                selectAllCheckBox.setChecked(false);
                adapter.unselectAll();
            }
        }
    }

    public void attachPresenter(BookmarkContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * bShowList chooses between the list and the no-bookmark tip. bShowDeleteLayout either shows
     * the delete bar or hides it, and hiding it also unchecks select-all, clears selections and
     * disables delete.
     */
    private void refreshLayout(boolean bShowList, boolean bShowDeleteLayout) {
        LinearLayout listViewLayout = (LinearLayout) findViewById(R.id.list_view_layout);
        if (listViewLayout != null) {
            listViewLayout.setVisibility(bShowList ? View.VISIBLE : View.GONE);
        }

        View textViewNoCachedVideo = (View) findViewById(R.id.no_bookmark_tips);
        if (textViewNoCachedVideo != null) {
            textViewNoCachedVideo.setVisibility(bShowList ? View.GONE : View.VISIBLE);
            // The action button follows the list, so edit mode cannot be entered while there are
            // no bookmarks.
            setActionEnabled(bShowList);
        }

        LinearLayout deleteLayout = (LinearLayout) findViewById(R.id.bookmark_delete_layout);
        if (deleteLayout != null) {
            if (bShowDeleteLayout) {
                deleteLayout.setVisibility(View.VISIBLE);
            }
            else {
                deleteLayout.setVisibility(View.GONE);
                selectAllCheckBox.setChecked(false);
                adapter.unselectAll();
                deleteButton.setEnabled(false);
            }
        }

        // When the list is empty, the select-all box, its label and the delete button are all
        // disabled, so no selection can be made.
        if (!bShowList) {
            selectAllCheckBox.setEnabled(false);
            deleteButton.setEnabled(false);
            selectAllText.setEnabled(false);
        }
        else {
            selectAllCheckBox.setEnabled(true);
            deleteButton.setEnabled(true);
            selectAllText.setEnabled(true);
        }
    }

    /**
     * Binds bookmark rows and keeps one checked flag per row in checkedStates. The flags are
     * matched to bookmarks by list position.
     */
    public class BookmarkAdapter extends CommonAdapter<BookMarkInfo> {

        private List<Boolean> checkedStates = null;
        private final List<BookMarkInfo> bookmarks;

        BookmarkAdapter(Context context, List<BookMarkInfo> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);

            this.bookmarks = mDatas;

            if (checkedStates == null) {
                checkedStates = new ArrayList<>();
            }

            for (int i = 0; i < bookmarks.size(); i++) {
                // Starts with one false flag per bookmark, so an empty list gives an empty flag
                // list.
                checkedStates.add(i, false);
            }
        }

        /**
         * Returns the same list object passed to the constructor, not a copy.
         */
        public List<BookMarkInfo> getBookmarks() {
            return bookmarks;
        }

        /**
         * Sets every flag and redraws so each visible checkbox picks up the new state in convert.
         */
        public void selectAll() {
            for (int i = 0; i < checkedStates.size(); i++) {
                String formatLog = String.format("set check box value in [SelectAllItem], val = %s, position = %d", Boolean.toString(true), i);
                Logger2.debug(TAG, formatLog);
                checkedStates.set(i, true);
            }
            notifyDataSetChanged();
        }

        public void unselectAll() {
            for (int i = 0; i < checkedStates.size(); i++) {
                String formatLog = String.format("set check box value in [UnselectAllItem], val = %s, position = %d", Boolean.toString(false), i);
                Logger2.debug(TAG, formatLog);
                checkedStates.set(i, false);
            }
            notifyDataSetChanged();
        }

        @Override
        public void convert(ViewHolder ViewHolder, final BookMarkInfo item) {
            // Rows are recycled, so the listeners are attached again on every bind. That way they
            // capture this bind's position and item.
            final int position = ViewHolder.getPosition();

            View itemView = ViewHolder.findView(R.id.bookmark_item);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In edit mode a row tap does nothing, so only the checkbox changes state.
                    if (BookmarkActivity.this.editMode) {
                        return;
                    }

                    Intent intent = new Intent(BookmarkActivity.this, WebViewActivity.class);
                    intent.putExtra("viewUrl", item.getUri());
                    // The page receives the bookmark's URI under viewUrl and the number 2 under
                    // webpagesource. With source 1 this screen finishes after launching, so going
                    // back from the page does not return here.
                    intent.putExtra("webpagesource", 2);
                    BookmarkActivity.this.startActivity(intent);
                    if (BookmarkActivity.this.bookmarkSource == 1) {
                        BookmarkActivity.this.finish();
                    }
                }
            });

            final CheckBox checkBox = (CheckBox) ViewHolder.findView(R.id.bookmark_check_box);
            // A position outside checkedStates is only logged, and the recycled checkbox keeps
            // whatever state it last showed.
            if (checkedStates.size() > position && position >= 0) {
                String formatLog = String.format("get check box value in [holdItem], val = %s, position = %d", Boolean.toString(checkedStates.get(position)), position);
                Logger2.debug(TAG, formatLog);
                checkBox.setChecked(checkedStates.get(position));
            }
            else {
                Logger2.debug(TAG, "invalid position value.");
            }

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String formatLog = String.format("set check box value in [onClick], val = %s, position = %d", Boolean.toString(checkBox.isChecked()), position);
                    Logger2.debug(TAG, formatLog);

                    try {
                        if (checkedStates.size() <= position || position < 0) {
                            return;
                        }
                        // Stores the checkbox's new state. The bounds check above returns early so
                        // an out-of-range position never reaches the list.
                        checkedStates.set(position, checkBox.isChecked());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Checking any row enables delete. Unchecking only disables it once no row
                    // remains checked, which the loop below works out.
                    if (checkBox.isChecked()) {
                        deleteButton.setEnabled(true);
                    }

                    // Keeps select-all in step with the rows. For example, with three rows and two
                    // checked, checking the third turns select-all on. Unchecking any row while it
                    // is on turns it off. setChecked does not fire click listeners, so this does
                    // not loop back into the select-all handler.
                    boolean bCBChecked = selectAllCheckBox.isChecked();
                    boolean bAllItemSelected = true;
                    for (int i = 0; i < checkedStates.size(); i++) {
                        if (!checkedStates.get(i)) {
                            bAllItemSelected = false;
                            break;
                        }
                    }
                    Logger2.debug(TAG, String.format("current bCBSelected is %d, bAllItemSelected is %d", bCBChecked ? 1 : 0, bAllItemSelected ? 1 : 0));
                    if (bCBChecked) {
                        if (!bAllItemSelected) {
                            selectAllCheckBox.setChecked(false);
                        }
                    }
                    else {
                        if (bAllItemSelected) {
                            selectAllCheckBox.setChecked(true);
                        }
                    }
                    // If every flag is false after this click, delete is disabled.
                    boolean bAllItemUnSelected = true;
                    for (int i = 0; i < checkedStates.size(); i++) {
                        if (checkedStates.get(i)) {
                            bAllItemUnSelected = false;
                            break;
                        }
                    }
                    if (bAllItemUnSelected) {
                        deleteButton.setEnabled(false);
                    }
                }
            });

            TextView tvName = (TextView) ViewHolder.findView(R.id.bookmark_name);
            tvName.setText(item.getName());

            TextView url = (TextView) ViewHolder.findView(R.id.bookmark_url);
            url.setText(item.getUri());

            // Checkboxes show only in edit mode. Visibility is set on every bind because rows are
            // recycled.
            if (BookmarkActivity.this.editMode) {
                checkBox.setVisibility(View.VISIBLE);
            }
            else {
                checkBox.setVisibility(View.GONE);
            }
        }

        /**
         * Deletes each checked bookmark by id through the presenter. It iterates from the last
         * index down, so removing flag i leaves the lower indices still to be visited in place. A
         * null item is not deleted, but its flag is still removed.
         */
        public void deleteChecked(ListView listView) {
            for (int i = checkedStates.size() - 1; i >= 0; i--) {
                if (checkedStates.get(i)) {
                    BookMarkInfo bookmarkInfo = (BookMarkInfo)getItem(i);
                    if (bookmarkInfo != null) {
                        BookmarkActivity.this.presenter.deleteBookmark(bookmarkInfo.getId());
                    }

                    checkedStates.remove(i);
                }
            }
        }
    }
}

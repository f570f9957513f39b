/*
 * Shows a dialog at the bottom of the screen listing phone storage and, when available, removable
 * storage with their free space, and passes the user's choice to the presenter. onCreateDialog
 * builds the window and calls loadStorageData, which reads the current setting and the sizes from
 * StorageHelper into two StorageSelectCellConfig rows for the inner adapter. Tapping a selectable
 * row moves the check mark and calls onStorageSelected, which forwards the type to the presenter
 * and dismisses the dialog. The presenter must be set through setPresenter before a row is tapped.
 */
package com.baidu.vrbrowser2d.ui.mine.setting;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser.utils.Preconditions;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser2d.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StorageDialogFragment extends DialogFragment {

    private RecyclerView recyclerView;
    private StorageAdapter storageAdapter;
    private MineContract.MinePresenterContract presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps the presenter field across configuration changes; that
        // field is set only through setPresenter and is saved nowhere else.
        setRetainInstance(true);
    }
    
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.fragment_storage);
            // Touching outside the dialog cancels it without making a selection.
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            // Window attributes are adjusted only when the dialog has a window: the dialog is
            // pinned to the bottom edge, at full width and content height.
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.gravity = Gravity.BOTTOM;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
            }

            // The RecyclerView must exist before loadStorageData runs, because that method sets
            // its adapter.
            recyclerView = (RecyclerView) dialog.findViewById(R.id.storage_recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            loadStorageData();

            // A refresh statistics event is posted each time the dialog is built.
            EventBus.getDefault().post(new MinePageStatisticEvent.MinePageRefreshEvent());

        return dialog;
    }

    public void setPresenter(MineContract.MinePresenterContract presenter) {
        this.presenter = presenter;
    }

    /**
     * Always builds exactly two rows. Row one is phone storage, selected when the stored setting
     * is phone. Row two is removable storage when its free size is zero or more, selected when the
     * setting is not phone. A negative size instead gives a default row that keeps the negative
     * size, is never selected and cannot be tapped.
     */
    private void loadStorageData() {

        storageAdapter = new StorageAdapter();
        boolean isPhoneStorage = StorageHelper.getPhoneStorage();

        List<StorageSelectCellConfig> data = new ArrayList<>();
        StorageSelectCellConfig data1 = new StorageSelectCellConfig();
        data1.setStorageType(StorageSelectCellConfig.StorageType.kStoragePhone);
        long storageSizePhone = StorageHelper.getAvailableInternalMemorySize();
        data1.setStorageSpace(storageSizePhone);
        data1.setSelected(isPhoneStorage);
        data.add(data1);

        StorageSelectCellConfig data2 = new StorageSelectCellConfig();
        // Reads the free size of removable storage; its sign picks the type of the second row
        // below.
        long storageSizeRemove = StorageHelper.getAvailableStorageMemorySize(true);
        if (storageSizeRemove >= 0) {
            data2.setStorageType(StorageSelectCellConfig.StorageType.kStorageSDCard);
            data2.setStorageSpace(storageSizeRemove);
            data2.setSelected(isPhoneStorage ? false : true);
            data.add(data2);
        } else {
            data2.setStorageType(StorageSelectCellConfig.StorageType.kStorageDefault);
            data2.setStorageSpace(storageSizeRemove);
            data.add(data2);
        }
        storageAdapter.setData(data);

        recyclerView.setAdapter(storageAdapter);
    }

    public void dismissDialog() {

        dismiss();
    }

    /**
     * The choice is forwarded first, so the presenter stores it and refreshes the settings list,
     * and only then does the dialog close.
     */
    public void onStorageSelected(StorageSelectCellConfig.StorageType type) {
        Preconditions.checkNotNull(presenter);
        presenter.onStorageSelected(type);
        dismissDialog();
    }

    /**
     * Picks a unit by size and keeps one decimal place through the .0 pattern. For example, 512
     * stays 512.0B, 1536 becomes 1536/1024.0 = 1.5K and 3221225472 becomes 3.0G. Values up to and
     * including 1024 stay in bytes, so 1024 gives 1024.0B.
     */
    public String formatSpace(long storage) {
        double space = storage;
        String unit = "B";
        DecimalFormat decimalFormat=new DecimalFormat(".0");
        if (storage <= 1024) {
            unit = "B";
        } else if (storage < 1024*1024) {
            space = storage/1024.0;
            unit = "K";
        } else if (storage < 1024*1024*1024) {
            space = (storage/1024.0)/1024.0;
            unit = "M";
        } else if (storage < 1024*1024*1024*1024l) {
            space = ((storage/1024.0)/1024.0)/1024.0;
            unit = "G";
        }
        String spaceString = decimalFormat.format(space);
        String res = String.format("（剩余" + spaceString + unit + "）");
        return  res;
    }

    /**
     * Displays the rows passed in through setData; with no data it reports zero items and binds
     * nothing.
     */
    private class StorageAdapter extends RecyclerView.Adapter{

        private List<StorageSelectCellConfig> storageList;

        public StorageAdapter() {}

        public void setData(List<StorageSelectCellConfig> data) {
            storageList = data;
        }

        public List<StorageSelectCellConfig> getData() {
            return storageList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
        
        public StorageViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_storage_cell, parent, false);
            StorageViewHolder holder = new StorageViewHolder(view);
            return holder;
        }

        /**
         * Phone and SD rows set the icon, name, text color and formatted free space. The default
         * row sets only the disabled icon and falls through to the default break, so its size is
         * never formatted. The check mark follows the row's selected flag.
         */
        public void bindHolder(StorageViewHolder viewHolder, int position) {
            if (storageList == null) {
                return;
            }

            StorageSelectCellConfig storageInfo = storageList.get(position);
            if (null == storageInfo) {
                return;
            }

            StorageSelectCellConfig.StorageType eType = storageInfo.getStorageType();
            switch(eType) {
               case kStoragePhone:{
                   Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.storage_phone);
                   viewHolder.imageView.setImageBitmap(bitmap);
                   viewHolder.nameView.setText("本机存储");
                   viewHolder.nameView.setTextColor(Color.argb(0xff, 0xea, 0xee, 0xf4));
                   String space = formatSpace(storageInfo.getStorageSpace());
                   viewHolder.spaceView.setText(space);
               }
               break;
                case kStorageSDCard: {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.storage_sd_normal);
                    viewHolder.imageView.setImageBitmap(bitmap);
                    viewHolder.nameView.setText("外置存储");
                    viewHolder.nameView.setTextColor(Color.argb(0xff, 0xea, 0xee, 0xf4));
                    String space = formatSpace(storageInfo.getStorageSpace());
                    viewHolder.spaceView.setText(space);
                }
                break;
                case kStorageDefault:
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.storage_sd_disable);
                    viewHolder.imageView.setImageBitmap(bitmap);
                default:
                    break;
            }

            if (storageInfo.isSelected()) {
                viewHolder.selectView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectView.setVisibility(View.GONE);
            }
        }
        /**
         * The holder is always a StorageViewHolder, because onCreateViewHolder makes only those.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((StorageViewHolder)holder, position);
        }

        @Override
        public int getItemCount() {

            return storageList == null ? 0 : storageList.size();
        }

        /**
         * Holds the icon, name, free-space text and check-mark views of one cell, and handles the
         * tap on that cell.
         */
        class StorageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            public ImageView imageView;
            public TextView nameView;
            private final TextView spaceView;
            private final FrameLayout selectView;
            public StorageViewHolder(View view) {
                super(view);

                imageView = (ImageView) view.findViewById(R.id.storage_image);
                nameView = (TextView) view.findViewById(R.id.storage_name);
                spaceView = (TextView) view.findViewById(R.id.storage_available_space);
                selectView = (FrameLayout) view.findViewById(R.id.storage_select);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition can be negative while a layout is pending, so the range check
                // drops such taps.
                int position = getAdapterPosition();
                if (storageList != null && position >= 0 && position < storageList.size()) {
                    StorageSelectCellConfig storageInfo = storageList.get(position);
                    // Taps on default rows are ignored. For other rows, every visible child's
                    // check mark is cleared before this cell's mark is shown, since only on-screen
                    // cells hold views.
                    if (storageInfo != null && storageInfo.getStorageType() != StorageSelectCellConfig.StorageType.kStorageDefault) {
                        // Hide the selection mark on the other cells before marking this one
                        for (int i = 0; i < recyclerView.getChildCount(); i++) {
                            View view = recyclerView.getChildAt(i);
                            if (view != null) {
                                FrameLayout selectFrame = (FrameLayout) view.findViewById(R.id.storage_select);
                                if (selectFrame != null)
                                    selectFrame.setVisibility(View.GONE);
                            }
                        }
                        selectView.setVisibility(View.VISIBLE);
                        onStorageSelected(storageInfo.getStorageType());
                    }
                }
            }
        }
    }
}

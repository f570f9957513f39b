/*
 * Holds one storage dialog row: which storage it is, its free space in bytes as formatSpace reads
 * it, and whether it is checked.
 */
package com.baidu.vrbrowser2d.ui.mine.setting;

public class StorageSelectCellConfig {

    /**
     * kStorageDefault marks the removable row when no removable storage size is found, and taps on
     * that row are ignored.
     */
    public enum StorageType {
        kStorageDefault,
        kStoragePhone,
        kStorageSDCard,
    }

    private StorageType storageType;
    private long   storageSpace;
    private boolean selected;

    public StorageType getStorageType() {
        return storageType;
    }

    public void setStorageType(StorageType type) {
        this.storageType = type;
    }

    public long getStorageSpace() {
        return storageSpace;
    }

    public void setStorageSpace(long space) {
        this.storageSpace = space;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean bSelect) {
        selected = bSelect;
    }

}

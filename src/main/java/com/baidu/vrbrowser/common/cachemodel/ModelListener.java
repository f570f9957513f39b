/*
 * Callback for data models: onLoaded is required, and onError does nothing by default.
 */
package com.baidu.vrbrowser.common.cachemodel;

import java.util.List;

public abstract class ModelListener {

    public abstract void onLoaded(BaseDataModel model, String api, List dataList);
    public void onError(BaseDataModel model, String error, List dataList) {}

}

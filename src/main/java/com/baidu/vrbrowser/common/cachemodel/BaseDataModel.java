/*
 * Base for data models that deliver loaded lists to a ModelListener.
 */
package com.baidu.vrbrowser.common.cachemodel;

public abstract class BaseDataModel {

    public void setOnLoadedListener(ModelListener listener) {
    }

    public abstract void load(ModelListener listener);

}

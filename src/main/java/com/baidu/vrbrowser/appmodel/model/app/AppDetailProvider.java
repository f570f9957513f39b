/*
 * Declares a lookup that returns an app's detail bean for a numeric id.
 */
package com.baidu.vrbrowser.appmodel.model.app;

import com.baidu.vrbrowser.common.bean.AppDetailBean;

public  interface  AppDetailProvider{
    public AppDetailBean getAppDetail(int id);
}

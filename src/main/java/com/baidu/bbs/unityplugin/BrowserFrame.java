/*
 * Holds the current XBaseViewU3DPlugin, replaced on each call to setCurrentXBase3DView.
 */
package com.baidu.bbs.unityplugin;

public class BrowserFrame {

    private XBaseViewU3DPlugin mXBase3DView;

    public void setCurrentXBase3DView(XBaseViewU3DPlugin xbase3dView){
        this.mXBase3DView = xbase3dView;
    }
}

/*
 * Passes null as the parent constructor's second argument and keeps only the url.
 */
package com.baidu.vrbrowser2d.ui.mine.share;

/**
 * 分享流量上报：与解析请求相同的 POST，应答不读取
 */
public class ShareReportTask extends ShareResDecodeTask {

    public ShareReportTask(String url) {
        super(url, null);
    }
}

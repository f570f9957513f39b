/*
 * Contract for reporting page load errors, page dwell time and page visits.
 */
package com.baidu.bbs.unityplugin;

public interface DataReportorInterface {

    void reportPageError(String url, String errInfo, int errCode);

    void reportPageDwellTime(String url, float dewllTime);

    void reportPageVisitInfo(String url, String title);
}

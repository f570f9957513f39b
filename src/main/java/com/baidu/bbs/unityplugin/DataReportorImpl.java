/*
 * Turns page load errors, dwell times and visits into small JSON objects tagged by a type field
 * and forwards each to Unity through the UnityMessenger given at construction, under the
 * SumitReportData method. Each report method first replaces null strings with empty ones, builds
 * the object with Gson's JsonObject, sends it, then logs the values.
 */
package com.baidu.bbs.unityplugin;

import android.text.TextUtils;

import com.baidu.bbs.xbase.LogUtils;
import com.google.gson.JsonObject;

public class DataReportorImpl implements DataReportorInterface {
    private static final String TAG  = DataReportorImpl.class.getSimpleName();
    private UnityMessenger mUnityMessenger;

    public DataReportorImpl(UnityMessenger unityMessenger) {
        this.mUnityMessenger = unityMessenger;
    }
    //maps the load error code passed by the sdk to the code used in reports
    private int convertToReportErrorCode(int errNo) {
        // Codes not listed, such as -3 or 0, fall to the default 5, the same value -6 maps to; for
        // example -11 is reported as 1 and -1 as 4.
        switch (errNo) {
            case -11:
                return 1;
            case -10:
                return 6;
            case -9:
                return 3;
            case -6:
                return 5;
            case -2:
                return 7;
            case -1:
                return 4;
            default:
                return 5;
        }
    }

    /**
     * Null or empty text is dropped; otherwise the JSON string goes to Unity unchanged as the
     * argument of SumitReportData.
     */
    private void sumitReportData(String eventValue) {
        if (!TextUtils.isEmpty(eventValue)) {
            mUnityMessenger.sendMessage("SumitReportData", eventValue);
        }
    }

    /**
     * Nulls become empty strings so the url and errorInfo keys are always present; the code is
     * mapped before both the JSON and the log, so -2 appears as "7", and errorCode is sent as a
     * string property.
     */
    @Override
    public void reportPageError(String url,String errInfo,int errCode){
        String urlNotNull = (url == null ? "":url);
        String errInfoNotNull = (errInfo == null ? "":errInfo);

        errCode = convertToReportErrorCode(errCode);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", "loadErrorInfo");
        jsonObject.addProperty("url", urlNotNull);
        jsonObject.addProperty("errorInfo", errInfoNotNull);
        jsonObject.addProperty("errorCode", String.valueOf(errCode));

        sumitReportData(jsonObject.toString());
        LogUtils.i(TAG,"[func:reportPageError] url:" + urlNotNull + " ;errorInfo:" + errInfoNotNull + ";errorCode:" + errCode);
    }

    /**
     * The dwell time is added as a JSON number, unlike errorCode, which is sent as text.
     */
    @Override
    public void reportPageDwellTime(String url,float dewllTime) {
        String urlNotNull = (url == null)?"":url;
        JsonObject jsonObject2 = new JsonObject();
        jsonObject2.addProperty("type", "pageDwellTime");
        jsonObject2.addProperty("url", urlNotNull);
        jsonObject2.addProperty("pageDwellTime", dewllTime);

        sumitReportData(jsonObject2.toString());
        LogUtils.i(TAG,"[func:reportPageDwellTime] url:" + urlNotNull + " ;dewllTime:" + dewllTime);
    }

    /**
     * The JSON holds empty strings for null url or title, but the log line prints the raw
     * arguments, so a null shows there as "null".
     */
    @Override
    public void reportPageVisitInfo(String url, String title) {
        String urlNotNull = (url == null)?"":url;
        String titleNotNull = (title == null)?"":title;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", "pageVisitInfo");
        jsonObject.addProperty("url", urlNotNull);
        jsonObject.addProperty("title", titleNotNull);

        sumitReportData(jsonObject.toString());
        LogUtils.i(TAG,"[func:reportPageVisitInfo] url:" + url + " ;title:" + title);
    }
}

/*
 * Shared keys and addresses for the app model's server calls: JSON field names used in request and
 * response bodies, request codes, numbered status values and URL patterns.
 */
package com.baidu.vrbrowser.appmodel.api;

import com.baidu.vrbrowser.utils.SupplyHelper;

public interface ApiConstants {

    String sexKey = "sex";
    String ageKey = "age";
    String nicknameKey = "nickname";
    String bduidKey = "bduid";
    String cuidKey = "cuid";
    String codeKey = "code";
    String dataKey = "data";
    String versionKey = "version";
    String typeKey = "type";
    String needRefreshKey = "needRefresh";
    String feedDataKey = "feedData";
    String feedOffsetKey = "feedOffset";
    String fixedDataKey = "fixedData";

    String pushFileName = "BVRPNs.json";

    int firstRequestCode = 100;
    int secondRequestCode = 101;

    int statusZero = 0;
    int statusOne = 1;
    int statusTwo = 2;
    int statusThree = 3;
    int statusFour = 4;
    int statusFive = 5;

    String adRevertListUrl = "http://vrwebapi.example/v1/op_heicha_ad_revert_list";
    /**
     * The %d takes an integer, and the pattern ends at '=' so a timestamp value goes straight
     * after it.
     */
    String pushQueryPattern  = "push/v1/query_push_msg?softId=%d&lastFetchTimestamp=";

    /**
     * Interface fields are initialized once, so the base URL is fixed at first use; the {bduid}
     * placeholder is filled by UserManager.buildUrl.
     */
    String updateUserUrl = SupplyHelper.getApiBaseUrl() + "api/v1/user/{bduid}";
    String getUserUrl = SupplyHelper.getApiBaseUrl() + "api/v1/user/{bduid}";
}

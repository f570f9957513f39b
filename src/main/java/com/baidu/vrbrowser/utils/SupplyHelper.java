/*
 * Classifies the build by its supply id, which it reads from SystemUtils with the application
 * context, and picks server base URLs from that id. The static block runs initSupplyId once, when
 * the class is first initialized and before any predicate here can run. Each predicate reads the
 * id again rather than keeping it in a field.
 */
package com.baidu.vrbrowser.utils;

import com.baidu.sw.library.base.BaseApplication;
import com.baidu.sw.library.utils.SystemUtils;
import com.baidu.vrbrowser.utils.b.AppConstants;

public class SupplyHelper {
    static {
        initSupplyId();
    }

    public static void initSupplyId() {
        SystemUtils.cacheSupplyAndChannel(BaseApplication.getAppContext());
    }

    /**
     * Ids below 10000 count as legacy, which includes the special ids 0 to 4 tested below.
     */
    public static boolean isLegacySupply() {
        return SystemUtils.getSupplyId(BaseApplication.getAppContext()) < 10000;
    }

    public static boolean isSupplyTypeZero() {
        return SystemUtils.getSupplyId(BaseApplication.getAppContext()) == 0;
    }

    public static boolean isSupplyTypeOne() {
        return SystemUtils.getSupplyId(BaseApplication.getAppContext()) == 1;
    }

    public static boolean isSupplyTypeTwo() {
        return SystemUtils.getSupplyId(BaseApplication.getAppContext()) == 2;
    }

    public static boolean isSupplyTypeThree() {
        return SystemUtils.getSupplyId(BaseApplication.getAppContext()) == 3;
    }

    public static boolean isSupplyTypeFour() {
        return SystemUtils.getSupplyId(BaseApplication.getAppContext()) == 4;
    }

    public static boolean isSupplyType10003899() {
        return SystemUtils.getSupplyId(BaseApplication.getAppContext()) == 10003899;
    }

    public static boolean isSupplyType10004Or10009() {
        int supplyID = SystemUtils.getSupplyId(BaseApplication.getAppContext());
        return supplyID == 10004 || supplyID == 10009;
    }

    public static boolean isSupplyTypeInRange() {
        int supplyID = SystemUtils.getSupplyId(BaseApplication.getAppContext());
        // && binds tighter than ||, so each range pair is its own inclusive test. For example,
        // 20040 and 20100 return true, while 20047 and 20054 return false.
        return supplyID == 20002 || supplyID == 20003

                || supplyID == 20014

                || supplyID == 20015
                || supplyID >= 20037 && supplyID <= 20046
                || supplyID >= 20050 && supplyID <= 20053
                // 依次添加其余直装渠道
                || supplyID >= 20057 && supplyID <= 20200;
    }

    /**
     * Id 4 selects the QA server, id 0 the test server, and every other id the official one.
     */
    public static String getApiBaseUrl() {
        return isSupplyTypeFour() ? AppConstants.QA_BASE_URL :
                (isSupplyTypeZero() ? AppConstants.TEST_BASE_URL : AppConstants.OFFICIAL_BASE_URL);
    }

    /**
     * Id 0 selects the glass QA server; id 4 and every other id use GLASS_BASE_URL.
     */
    public static String getGlassBaseUrl() {
        return isSupplyTypeFour() ? AppConstants.GLASS_BASE_URL :
                (isSupplyTypeZero() ? AppConstants.GLASS_QA_BASE_URL : AppConstants.GLASS_BASE_URL);
    }
}

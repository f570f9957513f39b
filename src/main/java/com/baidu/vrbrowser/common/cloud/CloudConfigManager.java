/*
 * Builds the app's cloud configuration handlers, each bound to a fixed heartbeat command id, and
 * exposes them through static fields. The fields stay null until init runs. For a legacy supply,
 * init also creates the supply-id handler, and in the main process it builds fresh instances of
 * the script, config and group handlers, replacing the ones created just before.
 */
package com.baidu.vrbrowser.common.cloud;

import com.baidu.vrbrowser.common.bean.LinkBean;
import com.baidu.vrbrowser.common.cloud.download.CloudDownloadToLocalHandler;
import com.baidu.vrbrowser.model.ApiResponse;
import com.baidu.vrbrowser.utils.b.AppConstants;
import com.baidu.vrbrowser.utils.ProcessUtils;
import com.baidu.vrbrowser.utils.SupplyHelper;
import com.google.gson.reflect.TypeToken;

public class CloudConfigManager {
    /**
     * Home hot-sites list, cached to homeHotSites.json and fed by heartbeat command 1001.
     */
    public static HeartbeatCacheModel hotSitesModel;
    public static CloudDownloadToLocalHandler jsCloudConfigModel;
    public static CloudDownloadToLocalHandler xCloudConfigModel;
    public static QQGroupCloudHandler groupHandler;
    public static CloudGlobalConfigHandler globalConfigHandler;
    public static SupplyIdCloudHandler supplyIdHandler;

    public static void init() {
        hotSitesModel = new HeartbeatCacheModel(1001, new TypeToken<ApiResponse<LinkBean>>() {
        }, LinkBean.class, "homeHotSites.json");
        globalConfigHandler = new CloudGlobalConfigHandler(1011);
        jsCloudConfigModel = new CloudDownloadToLocalHandler(1003, "jscloud", AppConstants.XBASE_JS_DATA_PATH);
        xCloudConfigModel = new CloudDownloadToLocalHandler(1005, "XBaseCloudConfig", AppConstants.XBASE_CONFIG_DATA_PATH);
        groupHandler = new QQGroupCloudHandler(1009);

        // supplyIdHandler is only created here, so it remains null for other supplies.
        if (SupplyHelper.isLegacySupply()) {
            supplyIdHandler = new SupplyIdCloudHandler(1013);
            ProcessUtils.ProcessType processType = ProcessUtils.getCurrentProcessType();
            if ( processType == ProcessUtils.ProcessType.kProcessTypeMain ) {
                jsCloudConfigModel = new CloudDownloadToLocalHandler(1003, "jscloud", AppConstants.XBASE_JS_DATA_PATH);
                xCloudConfigModel = new CloudDownloadToLocalHandler(1005, "XBaseCloudConfig", AppConstants.XBASE_CONFIG_DATA_PATH);
                groupHandler = new QQGroupCloudHandler(1009);
            }
        }
    }

}

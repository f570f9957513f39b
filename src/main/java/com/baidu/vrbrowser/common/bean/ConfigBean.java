/*
 * Holds one operation configuration as plain get/set state: a result code, an operation id, a
 * RuleBean that limits when and how often the item may appear, and a DetailConfig that describes
 * what to show and where it routes. The class only stores values and checks nothing, so any unset
 * field keeps the Java default (0, false or null). Callers must null-check getRule and
 * getDetailConfig before reading the nested fields.
 */
package com.baidu.vrbrowser.common.bean;

/*
    运营配置
  */
public class ConfigBean {
    /**
     * Stored and returned as given; nothing in this class reads it or gives it a meaning.
     */
    private int code;
    private int opid;
    private RuleBean rule;
    private DetailConfig detailConfig;

    public int getOpid() {
        return opid;
    }

    public void setOpid(int opid) {
        this.opid = opid;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setRule(RuleBean rule) {
        this.rule = rule;
    }

    public RuleBean getRule() {
        return rule;
    }

    public void setDetailConfig(DetailConfig detailConfig) {
        this.detailConfig = detailConfig;
    }

    public DetailConfig getDetailConfig() {
        return detailConfig;
    }

    /**
     * Holds the same display fields as OperationBean (showStyle, path, routerUri, extensionField,
     * scheme, showTime), plus a url. Copying between the two types has to be done field by field,
     * because neither refers to the other.
     */
    public static class DetailConfig {
        private String url;
        private int showStyle;
        private String path;
        private String routerUri;
        private String extensionField;
        private String scheme;
        private int showTime;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setShowStyle(int showStyle) {
            this.showStyle = showStyle;
        }

        public int getShowStyle() {
            return showStyle;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setScheme(String scheme) {
            this.scheme = scheme;
        }

        public String getScheme() {
            return scheme;
        }

        public void setExtensionField(String extensionField) {
            this.extensionField = extensionField;
        }

        public String getExtensionField() {
            return extensionField;
        }

        public void setShowTime(int showTime) {
            this.showTime = showTime;
        }

        public int getShowTime() {
            return showTime;
        }

        public void setRouterUri(String routerUri) {
            this.routerUri = routerUri;
        }

        public String getRouterUri() {
            return routerUri;
        }


    }

    /**
     * Holds the display limits for an operation item. The counts, priority and relativeDay are
     * never range-checked here, so a 0 is stored exactly like any other value.
     */
    public static class RuleBean {
        /**
         * If this is never set it stays false, which under the rule in the trailing comment means
         * no download off wifi.
         */
        private boolean downloadIn4G;//是否能在非wifi下下载，true：可以，false:不可以
        private int countDailyTotal;//每天展示的次数;
        private int countTotal;//当个用户总共展示的次数;
        /**
         * The start and end times are kept as raw strings with no parsing here. Any reader of
         * these fields has to handle null and must apply its own format.
         */
        private String startTime;
        private String endTime;
        private int relativeDay;
        private int priority;
        /**
         * Like the other counters, this defaults to 0 when unset.
         */
        private int intervalNumber;//两次展示间隔的次数

        public boolean getDownloadIn4G() {
            return downloadIn4G;
        }

        public void setDownloadIn4G(boolean downloadIn4G) {
            this.downloadIn4G = downloadIn4G;
        }

        public void setCountDailyTotal(int countDailyTotal) {
            this.countDailyTotal = countDailyTotal;
        }

        public int getCountDailyTotal() {
            return countDailyTotal;
        }

        public void setCountTotal(int countTotal) {
            this.countTotal = countTotal;
        }

        public int getCountTotal() {
            return countTotal;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setRelativeDay(int relativeDay) {
            this.relativeDay = relativeDay;
        }

        public int getRelativeDay() {
            return relativeDay;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public int getPriority() {
            return priority;
        }

        public void setIntervalNumber(int intervalNumber) {
            this.intervalNumber = intervalNumber;
        }

        public int getIntervalNumber() {
            return intervalNumber;
        }


    }
}

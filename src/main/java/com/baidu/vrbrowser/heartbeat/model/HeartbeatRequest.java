/*
 * Builds the heartbeat request as a tree of objects that only have setters. HeartbeatRequest holds
 * SubRequest objects. Each SubRequest holds a command number, a list of VersionInfo name/version
 * pairs and a list of KeyValueInfo string pairs.
 */
package com.baidu.vrbrowser.heartbeat.model;

import java.util.List;

/**
 * 心跳请求：每个命令一个子请求，带本地各配置的版本和附加信息
 */
public class HeartbeatRequest {
    /**
     * Stays null until setSub_requests is called; the setter keeps the caller's list rather than
     * copying it.
     */
    private List<SubRequest> sub_requests;

    public void setSub_requests(List<SubRequest> sub_requests) {
        this.sub_requests = sub_requests;
    }

    public static class SubRequest {
        private int cmd;
        private List<VersionInfo> versions;
        private List<KeyValueInfo> info;

        public void setCmd(int cmd) {
            this.cmd = cmd;
        }

        public void setVersions(List<VersionInfo> versions) {
            this.versions = versions;
        }

        public void setInfo(List<KeyValueInfo> info) {
            this.info = info;
        }

        /**
         * version is an int here, while the response side's KvConfigBean.version is a long.
         */
        public static class VersionInfo {
            private String name;
            private int version;

            public void setName(String name) {
                this.name = name;
            }

            public void setVersion(int version) {
                this.version = version;
            }
        }

        public static class KeyValueInfo {
            private String key;
            private String value;

            public void setKey(String key) {
                this.key = key;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }
}

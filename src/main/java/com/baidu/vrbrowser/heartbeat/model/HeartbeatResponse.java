/*
 * Mirrors the heartbeat response as nested beans that only have getters. action_map groups actions
 * by command number. Each action holds kv_configs, and each of those has an id, a name, a long
 * version and key/value pairs. Nothing in these classes sets a field, so any list getter returns
 * null if that list was never filled, and callers must check before iterating.
 */
package com.baidu.vrbrowser.heartbeat.model;

import java.util.List;

/**
 * 心跳应答：每个命令一组 action，action 中是带版本的键值配置
 */
public class HeartbeatResponse {
    private List<ActionMapBean> action_map;

    public List<ActionMapBean> getAction_map() {
        return action_map;
    }

    public static class ActionMapBean {
        private int cmd;
        private List<ActionBean> actions;

        public int getCmd() {
            return cmd;
        }

        public List<ActionBean> getActions() {
            return actions;
        }

        public static class ActionBean {
            private List<KvConfigBean> kv_configs;

            public List<KvConfigBean> getKv_configs() {
                return kv_configs;
            }

            /**
             * One configuration entry: id and name identify it, version orders its revisions, and
             * configs keeps its key/value pairs in list order.
             */
            public static class KvConfigBean {
                private int id;
                private String name;
                private long version;
                private List<KeyValueBean> configs;

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public long getVersion() {
                    return version;
                }

                public List<KeyValueBean> getConfigs() {
                    return configs;
                }

                public static class KeyValueBean {
                    private String key;
                    private String value;

                    public String getKey() {
                        return key;
                    }

                    public String getValue() {
                        return value;
                    }
                }
            }
        }
    }
}

/*
 * Holds the config parsed by Gson, which matches JSON keys to these field names exactly and fills
 * the private fields without setters, so renaming a field silently stops it from being read.
 * Absent keys leave booleans false, the int 0, and objects, lists and strings null. Callers must
 * therefore null-check each nested bean and its lists. The nested beans carry device lists and
 * host entries; each host entry holds a list of hosts that share one value.
 */
package com.baidu.bbs.bean;

import java.util.List;

/**
 * XBase 云端配置（XBaseConfig.data），由 Gson 按字段名解析。
 */
public class XBaseConfigBean {
    /**
     * Null when the key is absent, like the other object-typed fields here.
     */
    private GpuBacklistDevicesBean gpu_backlist_devices;
    private IgnoreGpuBlacklistDevicesBean ignore_gpu_blacklist_devices;
    /**
     * Reads as false when the key is absent, as every boolean in this config does.
     */
    private boolean default_ignore_gpu_blacklist;
    /**
     * Kept as a raw string; nothing here checks or parses it.
     */
    private String inject_hover_js;
    private boolean enable_redispatch_touch_event;
    private boolean enable_redispatch_key_event;
    private boolean enable_softkeyboard;
    private HighlightWebElementBean highlight_web_element;
    private UserAgentBean user_agent;
    /**
     * Pairs a fallback flag with host-specific entries.
     */
    private UiInteractSwitchBean ui_interact_switch;

    public GpuBacklistDevicesBean getGpu_backlist_devices() {
        return gpu_backlist_devices;
    }

    public IgnoreGpuBlacklistDevicesBean getIgnore_gpu_blacklist_devices() {
        return ignore_gpu_blacklist_devices;
    }

    public boolean isDefault_ignore_gpu_blacklist() {
        return default_ignore_gpu_blacklist;
    }

    public String getInject_hover_js() {
        return inject_hover_js;
    }

    public boolean isEnable_redispatch_touch_event() {
        return enable_redispatch_touch_event;
    }

    public boolean isEnable_redispatch_key_event() {
        return enable_redispatch_key_event;
    }

    public boolean isEnable_softkeyboard() {
        return enable_softkeyboard;
    }

    public HighlightWebElementBean getHighlight_web_element() {
        return highlight_web_element;
    }

    public UserAgentBean getUser_agent() {
        return user_agent;
    }

    public UiInteractSwitchBean getUi_interact_switch() {
        return ui_interact_switch;
    }

    /** GPU 黑名单机型（Build.MODEL） */
    public static class GpuBacklistDevicesBean {
        /**
         * Null when the JSON has no items array, even if the enclosing object is present.
         */
        private List<String> items;

        public List<String> getItems() {
            return items;
        }
    }

    /** 忽略 GPU 黑名单的机型 */
    public static class IgnoreGpuBlacklistDevicesBean {
        private List<String> items;

        public List<String> getItems() {
            return items;
        }
    }

    /** 注视时网页元素的高亮样式 */
    public static class HighlightWebElementBean {
        private boolean enableHighlight;
        /**
         * The colors are kept as strings in whatever format the JSON sends.
         */
        private String highlightColor;
        private String borderColor;
        private String bgColor;
        /**
         * An integer in the JSON; a fractional value such as 2.5 makes Gson parsing fail.
         */
        private int highlightBlurRadius;

        public boolean isEnableHighlight() {
            return enableHighlight;
        }

        public String getHighlightColor() {
            return highlightColor;
        }

        public String getBorderColor() {
            return borderColor;
        }

        public String getBgColor() {
            return bgColor;
        }

        public int getHighlightBlurRadius() {
            return highlightBlurRadius;
        }
    }

    /** 按 host 设置的 User-Agent */
    public static class UserAgentBean {
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        /**
         * One user agent string applies to every host in this entry's host list.
         */
        public static class ItemsBean {
            private List<String> host;
            private String userAgent;

            public List<String> getHost() {
                return host;
            }

            public String getUserAgent() {
                return userAgent;
            }
        }
    }

    /** 按 host 设置全屏模式下是否可交互 */
    public static class UiInteractSwitchBean {
        private boolean defaultEnable;
        private List<ItemsBeanX> items;

        /**
         * Gson fills defaultEnable from the JSON key of the same name; it is false when the key is
         * absent.
         */
        public boolean getDefaultEnable() {
            return defaultEnable;
        }

        public List<ItemsBeanX> getItems() {
            return items;
        }

        public static class ItemsBeanX {
            private List<String> host;
            /**
             * Applies to every host in the host list of the same entry.
             */
            private boolean interactable;

            public List<String> getHost() {
                return host;
            }

            public boolean isInteractable() {
                return interactable;
            }
        }
    }
}

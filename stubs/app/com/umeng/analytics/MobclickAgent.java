package com.umeng.analytics;

/**
 * Stand-in for Umeng analytics, a service not rebuilt here: it collects nothing.
 */
public class MobclickAgent {
    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
    }
}

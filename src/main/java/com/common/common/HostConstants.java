/*
 * Business tags for network requests; each constant carries its lowercase bizName, such as EVENT
 * with "event".
 */
package com.common.common;

/**
 * 网络请求的业务标签
 */
public enum HostConstants {
    REMOTECFG("remotecfg"),
    CDN("cdn"),
    EVENT("event");

    private final String bizName;

    HostConstants(String bizName) {
        this.bizName = bizName;
    }

    public String getBizName() {
        return bizName;
    }
}

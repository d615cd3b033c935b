/*
 * Holds channel names as lowercase string constants.
 */
package com.common.common;

/**
 * 渠道名称
 */
public class Channel {
    public static final String OPPO = "oppo";
}

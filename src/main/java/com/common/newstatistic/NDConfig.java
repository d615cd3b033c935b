/*
 * Lazily created singleton that holds one volatile flag, registerEvent, which starts true and can
 * be set from any thread.
 */
package com.common.newstatistic;

import android.content.Context;

public class NDConfig {

    private static NDConfig instance;

    private volatile boolean registerEvent = true;

    private NDConfig() {
    }

    public static synchronized NDConfig getInstance(Context context) {
        if (instance == null) {
            instance = new NDConfig();
        }
        return instance;
    }

    public void setRegisterEvent(boolean registerEvent) {
        this.registerEvent = registerEvent;
    }

    public boolean isRegisterEvent() {
        return registerEvent;
    }
}

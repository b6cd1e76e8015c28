package com.baidu.speech;

import android.content.Context;

/**
 * Stand-in for the Baidu speech SDK's factory; see EventManager.
 */
public class EventManagerFactory {
    public static EventManager create(Context context, String name) {
        return new EventManager();
    }
}

/*
 * Shares one a_2 instance created when the class loads, and wraps Thread.sleep so that an
 * interruption is printed instead of thrown.
 */
package com.mivivel.voice.business.realtime.util;

import ak.a_2;

public class AdmUtils {
    private static final a_2 deferInstance = new a_2();

    public static a_2 defer() {
        return deferInstance;
    }

    public static void sleep(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
}

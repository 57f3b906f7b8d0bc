/*
 * Stand-in for the Umeng analytics agent (com.umeng.analytics, part of the Umeng common SDK,
 * whose served classes fail the JVM's bytecode verifier here): keeps the page-collection mode and
 * the crash-catching switch the app sets.
 */
package com.umeng.analytics;

public class MobclickAgent {

    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }

    private static PageMode pageMode = PageMode.AUTO;
    private static boolean catchUncaughtExceptions = true;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
        catchUncaughtExceptions = enabled;
    }
}

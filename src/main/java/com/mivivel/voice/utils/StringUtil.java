package com.mivivel.voice.utils;

/**
 * Filters for names typed by the user.
 */
public class StringUtil {

    /** Longest name a user may give a saved voice or effect. */
    public static final int MAX_NAME_LENGTH = 15;

    /** The text without any whitespace. */
    public static String filterSpace(String text) {
        return text == null ? "" : text.replaceAll("\\s", "");
    }

    /** The text cut to MAX_NAME_LENGTH characters. */
    public static String limitLength(String text) {
        return text.length() > MAX_NAME_LENGTH ? text.substring(0, MAX_NAME_LENGTH) : text;
    }
}

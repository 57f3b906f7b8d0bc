/*
 * report accepts an event name and a value and does nothing with either.
 */
package com.mivivel.voice.utils;

public class NoOpReporter {


    public static void report(String event, Double value) {
    }
}

/*
 * An empty final class with no members, so it cannot be subclassed.
 */
package com.mivivel.voice.utils;

public final class UtilsHolder {
}

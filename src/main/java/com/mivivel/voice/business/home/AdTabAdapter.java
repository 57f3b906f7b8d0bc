/*
 * Declares an empty class with no fields or methods.
 */
package com.mivivel.voice.business.home;

public class AdTabAdapter {
}

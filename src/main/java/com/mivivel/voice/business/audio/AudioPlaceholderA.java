/*
 * Declares an empty final class with no fields or methods.
 */
package com.mivivel.voice.business.audio;

public final class AudioPlaceholderA {}

/*
 * Declares an empty public class with no fields or methods, so it holds no state and does nothing.
 */
package com.mivivel.voice.business.ad;

public class TTAdManagerHolder {}

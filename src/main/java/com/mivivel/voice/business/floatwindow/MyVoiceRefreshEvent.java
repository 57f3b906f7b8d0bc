/*
 * Has no fields or methods; instances carry meaning only by their type.
 */
package com.mivivel.voice.business.floatwindow;

public class MyVoiceRefreshEvent {
}

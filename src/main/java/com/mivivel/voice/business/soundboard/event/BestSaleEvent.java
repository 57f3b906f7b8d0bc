/*
 * An empty class with no fields or methods, carrying only its type.
 */
package com.mivivel.voice.business.soundboard.event;

public class BestSaleEvent {}

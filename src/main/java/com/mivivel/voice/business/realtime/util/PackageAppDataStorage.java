/*
 * Declares an empty class with no fields or methods.
 */
package com.mivivel.voice.business.realtime.util;

public class PackageAppDataStorage {

}

/*
 * Shared constants for incoming-call reminders. They cover three reminder modes, keys and extra
 * keys, and two timing types. The RV and RO suffixes keep a separate ringtone name and URI for the
 * ring-and-vibrate mode and the ring-only mode.
 */
package com.mivivel.voice.business.simcall.util;

/**
 * 来电提醒通用常量
 */
public class RemindConstants {

    /**
     * Mode values 0 to 2. The RV and RO key pairs below belong to the first two modes;
     * vibrate-only has no ringtone keys.
     */
    public static final int TYPE_RING_VIBRATE = 0;
    public static final int TYPE_RING_ONLY = 1;
    public static final int TYPE_VIBRATE_ONLY = 2;

    public static final String KEY_REMIND_TYPE = "key_remind_type";
    public static final String KEY_RINGTONE_NAME_RV = "key_ringtone_name_rv";
    public static final String KEY_RINGTONE_URI_RV = "key_ringtone_uri_rv";
    public static final String KEY_RINGTONE_NAME_RO = "key_ringtone_name_ro";
    public static final String KEY_RINGTONE_URI_RO = "key_ringtone_uri_ro";

    public static final String EXTRA_INIT_REMIND_TYPE = "extra_init_remind_type";
    public static final String EXTRA_INIT_RINGTONE_NAME_RV = "extra_init_ringtone_name_rv";
    public static final String EXTRA_INIT_RINGTONE_URI_RV = "extra_init_ringtone_uri_rv";
    public static final String EXTRA_INIT_RINGTONE_NAME_RO = "extra_init_ringtone_name_ro";
    public static final String EXTRA_INIT_RINGTONE_URI_RO = "extra_init_ringtone_uri_ro";

    public static final String EXTRA_RINGTONE_TYPE = "extra_ringtone_type";
    public static final String EXTRA_RINGTONE_NAME = "extra_ringtone_name";
    public static final String EXTRA_RINGTONE_URI = "extra_ringtone_uri";

    public static final String EXTRA_INIT_RINGTONE_URI = "extra_init_ringtone_uri";

    /**
     * The timing values also start at 0, so they overlap the mode values and belong to a separate
     * setting.
     */
    public static final int TYPE_NOW = 0;
    public static final int TYPE_COUNT_DOWN = 1;

}

/*
 * Holds shared intent-extra keys, preference keys, timing values, notification ids and store link
 * prefixes used across the library.
 */
package com.ralveren.basic.constant;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;

public class Constant {
    /**
     * TActivity reads the permissions list and the force-all flag; SActivity reads the tip
     * position, which it accepts as 0 to 2.
     */
    public static final String EXTRA_PERMISSIONS = "extra_permissions";
    public static final String EXTRA_FORCEALL = "extra_forceall";
    public static final String EXTRA_TIP_POS = "extra_tip_pos";
    public static final String EXTRA_URL = "extra_url";

    public static final String PREF_UPGRADE_TIME = "pref_upgrade_time";
    public static final String PREF_REMOTE_CONFIG_REQUEST_TIME = "pref_remote_config_request_time";
    public static final String PREF_REQ_INTERVAL = "pref_req_interval";
    public static final String PREF_FIRST_START = "pref_first_start";
    public static final String PREF_OPENAPP_TIME = "pref_openapp_time";

    /**
     * All values are in milliseconds: 60*60*1000 = 3,600,000 (one hour), 60*1000 = 60,000 (one
     * minute) and 30*60*1000 = 1,800,000 (30 minutes). Each product fits in int before it is
     * widened to long.
     */
    public static final long DELAY_SHOW_NOTIFICATION = 60 * 60 * 1000;
    public static final long ALARM_INTERVAL_TIME = 60 * 1000;
    public static final long REQUEST_INTERVAL = 30 * 60 * 1000;

    public static final int NOTIFY_OPENAPP_ID = 0x1000001;
    public static final int NOTIFY_UPGRADE_ID = 0x1000002;

    /**
     * The app's package name is appended to these prefixes. RateAppDialog uses the market scheme
     * only when the store package below is installed, and the web URL otherwise.
     */
    public static final String MARKET_PREFIX = "market://details?id=";
    public static final String GOOGLE_PLAY_PREFIX = "https://play.google.com/store/apps/details?id=";
    public static final String GOOGLE_PLAY_PKGNAME = "com.android.vending";

    public static final String AF_STATUS = "af_status";
    public static final String AF_MEDIA_SOURCE = "af_media_source";

    public static final String KEY_PASSWORD = "KEY_PASSWORD_PLACEHOLDER";

    /**
     * Timestamp patterns with second and millisecond precision.
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static final SimpleDateFormat SDF_1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
}

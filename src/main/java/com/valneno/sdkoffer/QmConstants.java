/*
 * Constant strings shared by the SDK: query parameter names, preference file and key names, and
 * the service base URL with the request paths that are appended to it.
 */
package com.valneno.sdkoffer;

/**
 * 提供整个SDK使用的常量。
 */
public class QmConstants {
	
	public final static CharSequence TJC_BASE_REDIRECT_DOMAIN = "192.168.188.72";
	
	public static final String QM_LIBRARY_VERSION_NUMBER = "1.3.3";

	/**
	 * These two are used as preference names rather than as query parameters.
	 */
	public static final String PREF_REFERRAL_URL = "InstallReferral";
	public static final String PREF_EMULATOR_DEVICE_ID = "emulator";
	/**
	 * Query parameter names; each value is the key the server reads, not the value that is sent.
	 */
	public static final String QM_APP_ID_NAME = "app_code";
	public static final String QM_APP_SEC_NAME = "app_secretkey";
	public static final String QM_DEVICE_ID_NAME = "imei";
	public static final String QM_ANDROID_ID = "udid";
	public static final String QM_IMSI = "imsi";
	public static final String QM_VERIFIER = "verifier";
	public static final String QM_TIMESTAMP = "timestamp";
	public static final String QM_USER_ID = "publisher_user_id";
	public static final String QM_DEVICE_NAME = "device_name";
	public static final String QM_DEVICE_OS_VERSION_NAME = "os_version";
	public static final String QM_DEVICE_TYPE_NAME = "device_type";
	public static final String QM_APP_VERSION_NAME = "app_version";
	public static final String QM_PLATFORM = "platform";
	public static final String QM_DEVICE_COUNTRY_CODE = "country_code";
	public static final String QM_DEVICE_LANGUAGE = "language_code";
	public static final String QM_CONNECT_LIBRARY_VERSION_NAME = "library_version";
	public static final String QM_DEVICE_MANUFACTURER = "device_manufacturer";
	public static final String QM_DEVICE_PLATFORM_TYPE = "android";
	public static final String QM_DEVICE_SCREEN_DENSITY = "screen_density";
	public static final String QM_DEVICE_SCREEN_LAYOUT_SIZE = "screen_layout_size";
	public static final String QM_CONNECTION_TYPE = "connection_type";
	public static final String QM_CURRENCY_MULTIPLIER = "display_multiplier";
	public static final String QM_CARRIER_NAME = "carrier_name";
	public static final String QM_CARRIER_COUNTRY_CODE = "carrier_country_code";
	public static final String QM_MOBILE_COUNTRY_CODE = "mobile_country_code";
	public static final String QM_CURRENCY_ID = "currency";
	/**
	 * Name of the SDK's preference file.
	 */
	public static final String QM_PREFERENCE = "qumiPreferences";

	/**
	 * Ends with a slash, so paths without a leading slash join directly; with
	 * QM_DOWNSUCCESS_ANNOUNCE_PATH the result ends in api/sdk/stat/Downloaded?.
	 */
	public static final String QM_SERVICE_URL = "http://apt.zeta.example/api/sdk/";
	public static final String QM_CONNECT_URL_PATH = "connect?";
	public static final String QM_GET_AD_URL_PATH = "/ad/get?";
	public static final String QM_DISP_AD_ANNOUNCE_PATH = "stat/displayed?";
	/**
	 * Declared protected and not final, so code in this package or in a subclass can replace the
	 * path at run time.
	 */
	protected static String QM_INSTALLED_ANNOUNCE_PATH = "stat/installed?";
	public static final String QM_DOWN_ANNOUNCE_PATH = "downed?";
	/**
	 * The trailing ? means the caller appends its parameters directly; DownloadTask adds the ad id
	 * and track id here.
	 */
	public static final String QM_DOWNSUCCESS_ANNOUNCE_PATH = "stat/Downloaded?";
	protected static final String QM_CLICK_AD_ANNOUNCE_PATH = "stat/clicked?";
	public static final String QM_GET_POINT_PATH = "getpoints";
	public static final String QM_BANNERAPP_PACKAGE_NAME = "package_name";
	/**
	 * The same base without the trailing slash, so a path joined to it needs its own leading
	 * slash, as QM_GET_AD_URL_PATH has.
	 */
	public static final String QM_BANNER_SERVICE_URL = "http://apt.zeta.example/api/sdk";
	/**
	 * PackageAddedReceiver joins this to QM_SERVICE_URL to report an installed banner app.
	 */
	public static final String QM_BANNER_ACT_ANNOUNCE_PATH = "stat/actived?";
	
	public static final String QM_SHOW_OFFERS_URL_PATH = "wallboard?";
	
	public static final String QM_DS_PATH="stat/downstarted?";
	/**
	 * These hold the same strings as the matching extra keys in QmOfferConstants.
	 */
	public static final String EXTRA_URL_PARAMS = "URL_PARAMS";
	public static final String EXTRA_DISPLAY_AD_URL = "DISPLAY_AD_URL";
}

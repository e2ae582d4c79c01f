/*
 * Constants for the wallboard offer service: its host and base URL, the request paths joined to
 * that URL, query parameter names and preference names. Several values repeat those in QmConstants
 * under other names, but the base URL points to a different host.
 */
package com.valneno.sdkoffer;

public class QmOfferConstants {

	public static final CharSequence host = "exp.zeta.example";
	/**
	 * The trailing slash lets the wallboard paths, which have no leading slash, be appended
	 * directly; InstallCheckTask joins this with INSTALLED_ANNOUNCE_PATH and then adds its
	 * parameters.
	 */
	public static final String SERVICE_URL = "http://exp.zeta.example/api/sdk/";
	public static final String INSTALLED_ANNOUNCE_PATH="wallboard/stat/installed?";
	public static final String CLICK_ANNOUNCE_PATH="wallboard/stat/clicked?";
	public static final String AWARD_POINTS_PATH="wallboard/point/award?";
	public static final String SPEND_POINTS_PATH="wallboard/point/spend?";
	public static final String GET_POINTS_PATH="wallboard/point/get?";
	
	public static final String qlvn = "5.3.3";
	public static final String qp = "qumiPrefrences";
	public static final String pru = "InstallReferral";
	public static final String qai = "udid";
	public static final String qdin = "imei";
	public static final String qaaaid = "app_code";
	public static final String  qcid="channel_id";
	public static final String qdpt = "1";
	public static final String qtt = "timestamp";
	public static final String qdmm = "device_manufacturer";
	public static final String qv = "verifier";
	public static final String qdn = "device_name";
	public static final String qdovn = "os_version";
	public static final String peid = "emulator";
	public static final String APP_SECRET_KEY_NAME = "app_secretkey";
	public static final String dead = "country_code";
	public static final String qdll = "language_code";
	public static final String LIBRARY_VERSION_NAME = "library_version";
	public static final String APP_VERSION_CODE_NAME = "app_version_code";
	public static final String PACKAGE_NAME = "package_name";
	public static final String POINT_USER_ID = "point_user_id";
	public static final String SCREEN_DENSITY = "screen_density";
	public static final String SCREEN_LAYOUT_SIZE = "screen_layout_size";

	public static final String CONNECTION_TYPE = "connection_type";

	public static final String qdtn = "device_type";
	public static final String PLATFORM = "platform";
	public static final String CURRENCY_MULTIPLIER = "display_multiplier";
	public static final String CARRIER_COUNTRY_CODE = "carrier_country_code";
	public static final String CONNECT_URL_PATH = "connect?";
	public static final String CARRIER_NAME = "carrier_name";
	public static final String MOBILE_COUNTRY_CODE = "mobile_country_code";
	/**
	 * Unlike QmConstants.QM_GET_POINT_PATH, this one ends with ?, so parameters can follow
	 * directly.
	 */
	public static final String GET_POINTS_REQUEST_PATH = "getpoints?";

	public static final String IMSI = "imsi";

	public static final String DOWNLOADED_ANNOUNCE_PATH = "wallboard/stat/downloaded?";

	public static final String ACTIVATED_ANNOUNCE_PATH = "wallboard/stat/actived?";
	/**
	 * Public, static and mutable, so any code can change it, and every reader sees the same shared
	 * value.
	 */
	public static Boolean connectflg = true;
	/**
	 * Preference file and key names, kept apart from the QmConstants preference file.
	 */
	public static final String OFFER_POINTS_KEY = "qumiOfferPoints";
	public static final String POINTS_PREFERENCE = "qumiPointsPrefrences";
	public final static String NEED_TO_ANNOUNCE_PREFERENCE = "qumiOfPNeedtoann";
	public static final String SHOW_OFFERS_URL_PATH = "wallboard?";
	public static final String EXTRA_URL_PARAMS = "URL_PARAMS";
	public static final String EXTRA_DISPLAY_AD_URL = "DISPLAY_AD_URL";

}

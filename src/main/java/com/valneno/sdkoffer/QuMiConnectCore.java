/*
 * Gathers device, app and network details and sends them as query parameters to the offers server.
 * requestQuMiConnect stores the app id, secret key, channel and optional user name in static
 * fields. The constructor then fills the device fields through init() and starts a background
 * connect request, whose JSON reply sets enabled and the update fields. If the points preference
 * holds an amount still to be sent to the spend endpoint, a second thread reports it and clears it
 * on success. All state is static, so each new connection overwrites the previous one's values.
 */
package com.valneno.sdkoffer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class QuMiConnectCore {

	public static final String QUMI_CONNECT = "QuMiConnect";
	/**
	 * Set by the constructor and read later by getConnectionType and handleGetPointsResponse,
	 * which run on the background threads.
	 */
	static Context context = null;
	private static QuMiConnectCore qumiConnectCore = null;

	private static String appID = "";
	private static String secretKey = "";
	private static String uName = "";
	private static String imsi = "";
	private static String clientPackage = "";

	private static String deviceID = null;
	private static String androidID = null;

	private static String deviceType = null;
	private static String deviceManufacturer = null;
	private static String referralURL = null;
	private static String deviceModel = null;
	private static String deviceOSVersion = null;
	private static String deviceScreenDensity = "";
	private static String deviceScreenLayoutSize = "";
	private static String deviceCountryCode = null;
	private static String deviceLanguage = null;
	private static String libraryVersion = null;
	private static String platformName = null;

	private static int appVersion = 0;
	private static String pkagename = null;

	private static String carrierCountryCode = null;
	private static String mobileCountryCode = null;
	private static String carrierName = null;

	static HttpUrlConnector quMiOfURLConnection = null;

	/**
	 * Written by handleConnectResponse on the connect thread, so it stays false until a parsed
	 * reply carries "enabled":"true".
	 */
	public static boolean enabled = false;
	public static boolean tMode = false;
	private static String connectionType = "";
	public static boolean versionUpdate = false;
	public static String updateAppName = "";
	public static String updateUrl = "";

	/**
	 * init() runs on the caller's thread and finishes filling the device fields before either
	 * network thread starts, so getURLParams sees them populated.
	 */
	public QuMiConnectCore(Context cx) {
		context = cx;
		quMiOfURLConnection = new HttpUrlConnector();
		init();

		// The connect request blocks on network I/O, so it runs on its own thread and the
		// constructor returns before the reply is handled.
		Thread thread = new Thread(new Runnable() {
			public void run() {

				String requestURL = getURLParams();
				String ConnectReturn = quMiOfURLConnection.connectToURL(
						"http://exp.offers.example/api/sdk/connect?", requestURL);
				boolean flg = false;

				// A null reply sets connectflg to false, while a reply that arrives but is not a
				// success leaves connectflg unchanged.
				if (ConnectReturn != null) {
					flg = handleConnectResponse(ConnectReturn);
					if (flg) {
						Log.i("nova", "成功连接到Nova.");
						QmOfferConstants.connectflg = true;
					}
				} else {
					Log.i("nova", "连接Nova失败.");
					QmOfferConstants.connectflg = false;
				}
			}
		});
		thread.start();

		SharedPreferences prefs = context.getSharedPreferences(
				"qumiPointsPrefrences", 0);
		// qumiOfPNeedtoann holds a points amount still to be sent to the spend endpoint. A missing
		// key reads as 0, which skips the request.
		final int points = prefs
				.getInt("qumiOfPNeedtoann", 0);
		if (points > 0) {
			// This thread runs independently of the connect thread, so the spend request may reach
			// the server before or after the connect request.
			Thread t = new Thread(new Runnable() {
				public void run() {

					// 以下都是请求服务器积分操作
					String url = "http://exp.offers.example/api/sdk/wallboard/point/spend?";
					String urlL = getURLParams();
					urlL += "&point=" + points + "&";

					HttpUrlConnector HURLC = new HttpUrlConnector();
					String xmlReturn = HURLC.connectToURL(url, urlL);

					if (xmlReturn != null) {
						handleGetPointsResponse(xmlReturn);
					}

				}
			});
			t.start();
		}

	}

	// Request signing is not used; the verifier is always empty.
	public static String getVerifier(long time) {
		return "";
	}

	/**
	 * Builds the device and SDK part of every query string from the fields init() filled. Most
	 * values pass through Uri.encode, but udid, a non-null imsi and app_version_code are appended
	 * as they are, and Java concatenation writes a null field such as androidID as the text null.
	 */
	private static String getParamsWithoutAppID() {

		String urlParams = "";
		// device parameters
		urlParams += "udid=" + androidID + "&";
		// When the subscriber id is unavailable, the device id is sent in the imsi slot instead.
		if (imsi == null)
			urlParams += "imsi=" + Uri.encode(deviceID) + "&";

		else
			urlParams += "imsi=" + imsi + "&";

		urlParams += "imei=" + Uri.encode(deviceID) + "&";
		urlParams += "device_name=" + Uri.encode(deviceModel) + "&";
		urlParams += "device_manufacturer=" + Uri.encode(deviceManufacturer)
				+ "&";
		urlParams += "device_type=" + Uri.encode(deviceType) + "&";
		urlParams += "os_version=" + Uri.encode(deviceOSVersion) + "&";
		urlParams += "country_code=" + Uri.encode(deviceCountryCode) + "&";
		urlParams += "language_code=" + Uri.encode(deviceLanguage) + "&";
		urlParams += "app_version_code=" + appVersion + "&";
		urlParams += "package_name=" + Uri.encode(pkagename) + "&";

		// sdk parameters
		urlParams += "library_version=" + Uri.encode(libraryVersion) + "&";
		urlParams += "platform=" + Uri.encode(platformName) + "&";

		// Each optional group is added only when all of its values are non-empty, and each group
		// begins with its own "&" separator.
		if (carrierName != null && carrierName.length() > 0) {
			urlParams += "&";
			urlParams += "carrier_name=" + Uri.encode(carrierName);
		}
		if (carrierCountryCode != null && mobileCountryCode != null
				&& carrierCountryCode.length() > 0 && mobileCountryCode.length() > 0) {
			urlParams += "&";
			urlParams += "carrier_country_code="
					+ Uri.encode(carrierCountryCode);
			urlParams += "&";

			urlParams += "mobile_country_code=" + Uri.encode(mobileCountryCode);
		}
		// The screen fields stay "" when init() skipped or failed the ScreenInfo step, and that
		// drops this whole group.
		if (deviceScreenDensity.length() > 0
				&& deviceScreenLayoutSize.length() > 0) {
			urlParams += "&";
			urlParams += "screen_density=" + Uri.encode(deviceScreenDensity)
					+ "&";
			urlParams += "screen_layout_size="
					+ Uri.encode(deviceScreenLayoutSize);
		}

		// The connection type is recomputed on every call, so it follows the network that is
		// active at request time rather than at init.
		connectionType = getConnectionType();
		if (connectionType.length() > 0) {
			urlParams += "&";
			urlParams += "connection_type=" + Uri.encode(connectionType);
		}
		return urlParams;
	}

	/**
	 * Maps the active network to "wifi" for Wi-Fi or WiMAX and to "mobile" for any other type. It
	 * returns "" when no network is active, the service is missing or the lookup throws, and an
	 * empty result leaves connection_type out of the query.
	 */
	public static String getConnectionType() {

		String ctype = "";
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null) {
					ctype = "mobile";
					switch (info.getType()) {
					case ConnectivityManager.TYPE_WIFI:
						// The network is using Wi-Fi.
						ctype = "wifi";
						break;

					case ConnectivityManager.TYPE_WIMAX:
						// The network is using WiMAX.
						ctype = "wifi";
						break;

					default:
						break;

					}
				}
			}
		} catch (Exception e) {
			QuMiLog.e(QUMI_CONNECT, "getConnectionType error: "
					+ e.toString());
		}
		return ctype;
	}

	/**
	 * Puts app_code, app_secretkey and channel_id in front of the device parameters; these values
	 * come from the most recent requestQuMiConnect call.
	 */
	public static String getGenericURLParams() {
		String urlParams = "";
		urlParams += "app_code=" + Uri.encode(appID) + "&";
		urlParams += "app_secretkey=" + Uri.encode(secretKey) + "&";
		urlParams += "channel_id=" + Uri.encode(channelId) + "&";
		urlParams += getParamsWithoutAppID();
		return urlParams;
	}

	public static QuMiConnectCore getInstance() {
		return qumiConnectCore;
	}

	/**
	 * Adds a timestamp in whole seconds, the verifier, the fixed from=wallboard marker and the
	 * point-owner id to the generic parameters. For example, currentTimeMillis 12345678 gives
	 * timestamp=12345.
	 */
	public static String getURLParams() {
		String urlParams = getGenericURLParams();

		urlParams = urlParams + "&";
		long timestamp = System.currentTimeMillis() / 1000;
		String verifier = getVerifier(timestamp);
		urlParams += "timestamp=" + timestamp + "&";
		urlParams += "verifier=" + verifier + "&";
		urlParams += "from=wallboard&";
		// The owner id is the name passed to the five-argument requestQuMiConnect when one was
		// given, and otherwise the device id that init() chose.
		if ("".equals(uName)) {
			urlParams += "point_user_id=" + deviceID + "&";
		} else {
			urlParams += "point_user_id=" + uName + "&";
		}
		return urlParams;
	}

	/**
	 * Fills the static device fields in order: app and build data, then the device id from
	 * telephony with its fallbacks, then screen metrics and the stored install referrer. The inner
	 * try blocks keep a telephony or screen failure from skipping the later steps. A failure
	 * caught by the outer block, such as a package lookup error, leaves the remaining fields at
	 * their previous values.
	 */
	private void init() {
		SharedPreferences prefs;
		PackageManager manager = context.getPackageManager();

		try {
			androidID = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);

			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			// versionCode is sent as app_version_code in every request.
			appVersion = info.versionCode;

			pkagename = info.packageName;

			deviceType = "1";
			platformName = "1";
			deviceModel = Build.MODEL;
			deviceManufacturer = Build.MANUFACTURER;
			deviceOSVersion = Build.VERSION.RELEASE;
			deviceCountryCode = Locale.getDefault().getCountry();
			deviceLanguage = Locale.getDefault().getLanguage();
			libraryVersion = "5.3.3";
			// This preferences file holds both the persisted fallback id under "emulator" and the
			// install referrer read further down.
			prefs = context.getSharedPreferences("qumiPrefrences", Context.MODE_PRIVATE);

			// Telephony errors are caught here so that screen and referrer data are still
			// collected. On such an error deviceID is reset to null.
			try {
				final TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager != null) {
					deviceID = telephonyManager.getDeviceId();
					imsi = telephonyManager.getSubscriberId();
					carrierName = telephonyManager.getNetworkOperatorName();
					carrierCountryCode = telephonyManager.getNetworkCountryIso();
					mobileCountryCode = telephonyManager.getNetworkOperator();
				}
				QuMiLog.i(QUMI_CONNECT, "deviceID: " + deviceID);
				boolean resetDeviceID = false;

				// A null id, an empty id or one of the fixed values listed below marks the id for
				// replacement. An accepted id is lowercased.
				if (deviceID == null) {
					QuMiLog.e(QUMI_CONNECT, "Device id is null.");
					resetDeviceID = true;
				} else if (deviceID.length() == 0
						|| deviceID.equals("000000000000000")
						|| deviceID.equals("0")) {
					QuMiLog.e(QUMI_CONNECT, "Device id is empty or an emulator.");
					resetDeviceID = true;
				} else {
					deviceID = deviceID.toLowerCase();
				}

				QuMiLog.i(QUMI_CONNECT, "ANDROID SDK VERSION: "
						+ android.os.Build.VERSION.SDK);

				// On Android 2.3 (API 9) and above, fall back to the device's
				// serial number as the device ID.
				if (resetDeviceID
						&& Integer.parseInt(android.os.Build.VERSION.SDK) >= 9) {
					QuMiLog.i(QUMI_CONNECT,
							"TRYING TO GET SERIAL OF 2.3+ DEVICE...");
					SerialNumberReader reader = new SerialNumberReader();
					deviceID = reader.getSerial();

					QuMiLog.i(QUMI_CONNECT,
							"====================");
					QuMiLog.i(QUMI_CONNECT,
							"SERIAL: deviceID: [" + deviceID + "]");
					QuMiLog.i(QUMI_CONNECT,
							"====================");
					// The serial goes through the same checks, with "unknown" added. If it also
					// fails, the stored or random id below is used.
					if (deviceID == null) {
						QuMiLog.e(QUMI_CONNECT, "SERIAL: Device id is null.");
						resetDeviceID = true;
					} else if (deviceID.length() == 0
							|| deviceID.equals("000000000000000")
							|| deviceID.equals("0")
							|| deviceID.equals("unknown")) {
						QuMiLog.e(QUMI_CONNECT,
								"SERIAL: Device id is empty or an emulator.");
						resetDeviceID = true;
					} else {
						deviceID = deviceID.toLowerCase();
					}
				}

				// The random id is generated once and saved, so later starts reuse it from
				// preferences. Each of the 32 characters comes from Math.random()*100 reduced mod
				// 30, which gives an index from 0 to 29. For example, 0.4567 becomes 45.67, then
				// 15.67, then index 15, which is 'f'. The "EMULATOR" prefix is lowercased with the
				// rest, so the id is 40 characters long and starts with "emulator".
				if (resetDeviceID) {
					String charStar = "1234567890abcdefghijklmnopqrstuvw";
					StringBuffer sb = new StringBuffer();
					sb.append("EMULATOR");
					String emulatorID = prefs.getString("emulator", null);
					if (emulatorID == null || emulatorID.equals("")) {
						for (int i = 0; i < 32; ++i) {
							double id = Math.random() * 100;
							id = id % 30;
							sb.append(charStar.charAt((int) id));
						}
						deviceID = sb.toString().toLowerCase();

						// save id on emulator now
						SharedPreferences.Editor edit = prefs.edit();
						edit.putString("emulator", deviceID);
						// commit() writes synchronously, so the id is stored before init
						// continues.
						edit.commit();
					} else {
						deviceID = emulatorID;
					}
				}
			} catch (Exception e) {
				deviceID = null;
				QuMiLog.e(QUMI_CONNECT,
						"Error getting deviceID. e: " + e.toString());
			}

			try {
				// Screen metrics are read only when the SDK level string parses to a value above
				// 3. Otherwise both fields stay "" and the screen group is left out of the query.
				if (Integer.parseInt(android.os.Build.VERSION.SDK) > 3) {
					ScreenInfo dms = new ScreenInfo(context);
					deviceScreenDensity = "" + dms.getScreenDensity();
					deviceScreenLayoutSize = "" + dms.getScreenLayoutSize();
				}
			} catch (Exception e) {
				QuMiLog.e(QUMI_CONNECT,
						"Error getting screen density/dimensions/layout: "
								+ e.toString());
			}

			String installReferralURL = prefs.getString("InstallReferral",
					null);

			// An empty stored referrer is treated as absent and leaves referralURL unchanged.
			if (installReferralURL != null && !installReferralURL.equals("")) {
				referralURL = installReferralURL;
			}
			clientPackage = context.getPackageName();

		} catch (Exception e) {
			QuMiLog.e(QUMI_CONNECT, "Error initializing Tapjoy parameters.");
		}
	}

	/**
	 * Parses the connect reply. It expects "state" and, on success, "data" holding "enabled" and
	 * an "update" object. The result is true only when state equals "success" ignoring case and
	 * every required key parses. A missing key throws JSONException and returns false, even though
	 * enabled may already have been changed by then.
	 */
	static boolean handleConnectResponse(String response) {

		boolean success = false;
		JSONObject data;
		try {
			JSONObject all = new JSONObject(response);
			String state = all.getString("state");
			if (state.equalsIgnoreCase("success")) {
				success = true;
				data = new JSONObject(all.getString("data"));
				JSONObject update = new JSONObject(data.getString("update"));

				// Only the exact strings "true" and "false" change enabled; any other value leaves
				// the flag as it was.
				String enabledText = data.getString("enabled");

				if (enabledText != null) {
					if (enabledText.equals("true")) {
						enabled = true;
					}

					else if (enabledText.equals("false")) {
						enabled = false;
					}
				}

				String new_version = update.getString("new_version");
				// A "true" flag stores the app name and download URL in static fields.
				// version_code and version_name must be present for parsing to succeed, but their
				// values are not kept.
				if (new_version.equalsIgnoreCase("true")) {
					String version_code = update.getString("version_code");
					String version_name = update.getString("version_name");
					String download_url = update.getString("download_url");
					String app_name = update.getString("app_name");

					versionUpdate = true;
					updateAppName = app_name;
					updateUrl = download_url;
				} else if (new_version.equalsIgnoreCase("false")) {

				}
			}

		} catch (JSONException e) {
			success = false;

		}
		return success;
	}

	/**
	 * data is parsed before state is checked, so a reply without "data" fails even when state is
	 * "error". On success the returned point value is stored under qumiOfferPoints, and the
	 * pending amount is set to 0 so the next constructor does not send it again.
	 */
	private boolean handleGetPointsResponse(String xmlReturn) {
		boolean success = false;
		JSONObject data;
		try {
			JSONObject all = new JSONObject(xmlReturn);
			String state = all.getString("state");
			data = new JSONObject(all.getString("data"));

			if (state.equalsIgnoreCase("success")) {
				success = true;
				int points = data.getInt("point");
				Context theContext = context;
				SharedPreferences settings = theContext.getSharedPreferences(
						"qumiPointsPrefrences", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("qumiOfferPoints", points);
				editor.putInt("qumiOfPNeedtoann", 0);
				editor.commit();

			} else if (state.equalsIgnoreCase("error")) {

			}

		} catch (JSONException e) {
			success = false;
			Log.i("chushihuanova积分处理", "json错误老");
		}
		return success;
	}

	/**
	 * Stores the credentials and channel before constructing, because the constructor's connect
	 * thread builds its query from these static fields. This overload leaves uName as any earlier
	 * five-argument call set it.
	 */
	public static void requestQuMiConnect(Context cx, String appid,
			String seckey, String channelId) {
		appID = appid;
		secretKey = seckey;
		Log.i("nova", "appID = " + appID);
		Log.i("nova", "app密钥 为 ***");
		QuMiConnectCore.channelId = channelId;
		qumiConnectCore = new QuMiConnectCore(cx);
	}

	/**
	 * Same as the four-argument form, but it also sets the user name sent as point_user_id. An
	 * empty name falls back to the device id.
	 */
	public static void requestQuMiConnect(Context cx, String appid,
			String seckey, String channelId, String uname) {
		appID = appid;
		secretKey = seckey;
		Log.i("nova", "appID = " + appID);
		Log.i("nova", "app密钥 为 ***");
		QuMiConnectCore.channelId = channelId;
		uName = uname;
		qumiConnectCore = new QuMiConnectCore(cx);
	}

	private static String channelId = "";

	/**
	 * init() sets this to the host app's package name; it stays "" until a connection has been
	 * initialized.
	 */
	public static String getClientPackage() {
		return clientPackage;
	}

}

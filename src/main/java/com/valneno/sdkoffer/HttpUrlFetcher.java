/*
 * Static helper that sends a GET to a base URL plus a parameter string and returns the response
 * body as text, or null when anything fails. DownloadTask and PackageAddedReceiver call the static
 * two-argument form for their announcements. The one-argument form is an instance method that
 * passes an empty parameter string.
 */
package com.valneno.sdkoffer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 访问URL的连接助手类。
 */
public class HttpUrlFetcher {
	private static final String QuMi_URL_CONNECTION = "ZetaURLConnection";

	/**
	 * 连接指定URL
	 *
	 * @param requestWhat 请求的URL
	 * 
	 * @return 服务器返回的内容
	 */
	public String connectToURL(String requestWhat) {
		return HttpUrlFetcher.connectToURL(requestWhat, "");
	}

	/**
	 * 连接指定URL
	 *
	 * @param requestWhat 请求的URL
	 * 
	 * @param urlParameters 附加在URL后的参数
	 * 
	 * @return 服务器返回的内容，出错时为null
	 */
	public static String connectToURL(String requestWhat, String urlParameters) {
		String response = null;
		HttpURLConnection connectToServerFT = null;
		try {
			String connectURL = requestWhat + urlParameters;
			// Spaces become %20 before the URL is parsed; all other characters are sent as given.
			connectURL = connectURL.replaceAll(" ", "%20");
			URL url = new URL(connectURL);
			connectToServerFT = (HttpURLConnection) url.openConnection();

			// Connecting waits up to 15 s and each read up to 30 s; going past either limit throws
			// into the catch below.
			connectToServerFT.setConnectTimeout(15000);
			connectToServerFT.setReadTimeout(30000);

			response = connectToServerFT.getResponseMessage();

			connectToServerFT.connect();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connectToServerFT.getInputStream()));
			StringBuilder builder = new StringBuilder();

			for (String line = null; (line = reader.readLine()) != null;) {
				builder.append(line + "\n");
			}
			reader.close();
			return builder.toString();
		} catch (Exception e) {
			// The exception text is logged under the class's tag, and null is then returned to the
			// caller.
			QuMiLog.e(QuMi_URL_CONNECTION, "Exception: " + e.toString());
			response = null; // a status text is no body
		} finally {
			if (connectToServerFT != null)
				connectToServerFT.disconnect();
		}
		return response;
	}
}

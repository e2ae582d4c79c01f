/*
 * Sends a GET to a URL joined with its query string and returns the body as text, or null on any
 * failure. It is an instance-method form of the request that HttpUrlFetcher offers statically, and
 * InstallCheckTask uses it for its install announcement.
 */
package com.valneno.sdkoffer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUrlConnector {
	private static final String QuMi_URL_CONNECTION = "ZetaURLConnection";

	public String connectToURL(String requestWhat) {
		return connectToURL(requestWhat, "");
	}

	public String connectToURL(String requestWhat, String urlParameters) {
		String response = null;
		HttpURLConnection connectToServerFT = null;
		try {

			String connectURL = requestWhat + urlParameters;
			// Only spaces are escaped; for example "a b?" + "x=1" becomes "a%20b?x=1".
			connectURL = connectURL.replaceAll(" ", "%20");
			URL url = new URL(connectURL);
			connectToServerFT = (HttpURLConnection) url.openConnection();

			connectToServerFT.setConnectTimeout(15000);
			connectToServerFT.setReadTimeout(30000);

			// Reading the status message already performs the request, so the connect() call after
			// it does nothing further.
			response = connectToServerFT.getResponseMessage();
			connectToServerFT.connect();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connectToServerFT.getInputStream()));
			StringBuilder builder = new StringBuilder();

			// A newline is appended to each line, so a non-empty body always ends with \n.
			for (String line = null; (line = reader.readLine()) != null;) {
				builder.append(line + "\n");
			}
			reader.close();
			return builder.toString();
		} catch (Exception e) {
			QuMiLog.e("zeta连接", "exception: 连不上服务器or木有网络");
			response = null; // a status text is no body
		} finally {
			if (connectToServerFT != null)
				connectToServerFT.disconnect();
		}
		return response;
	}
}

/* Stand-in for the Domob ad SDK (an outside ad service, not served by any registry): an ad's content. */
package cn.domob.android.ads;

public class AdContent {
	private String contentType;
	private String url;
	private String data;
	private String baseUrl;

	public String getContentType() { return contentType; }

	public String getUrl() { return url; }

	public String getData() { return data; }

	public String getBaseUrl() { return baseUrl; }
}

/*
 * Shows a web page full-screen without a title bar: onCreate reads the URL from the launching
 * intent's "includeUrl" extra and loads it into a JavaScript-enabled WebView kept in a static
 * field.
 */
package com.valneno.sdkoffer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class QuMiActivity extends Activity {
	static WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		// requestWindowFeature has to run before addContentView below, because Android rejects
		// window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		Intent ia = getIntent();
		// The launching intent must carry an extras bundle with "includeUrl", since getExtras()
		// returns null when the intent has no extras.
		String url = ia.getExtras().getString("includeUrl");

		webView.loadUrl(url);

		addContentView(webView, new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

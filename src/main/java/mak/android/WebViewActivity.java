package mak.android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows webURL in mode 0; any other mode is a help code, shown at its place in the bundled help
 * page.
 */
public class WebViewActivity extends Activity {
	public static String webURL;
	public static int webViewMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(webViewMode == 0 ? webURL : "file:///android_asset/help.html#" + webViewMode);
	}
}

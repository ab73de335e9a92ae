package com.ixremex.lib;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Rating page of an ordered menu item: OrderList passes the page address (menuid and the
 * Base64-encoded userid) as url_link, and the page is shown in a WebView where the user rates
 * the food.
 */
public class FoodRating extends simpleActivity {

	private WebView webView;
	private String userid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		if (actionBar != null)
			actionBar.setSubtitle("Rating");
		disable_ads();

		webView = (WebView) findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		// The rating page needs JavaScript; the plain WebViewClient keeps its links inside this
		// WebView instead of handing them to a browser.
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			userid = extras.getString("userid", "");
			String url = extras.getString("url_link", "");
			// Without url_link nothing is loaded and the WebView stays blank.
			if (url.length() > 0)
				webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the page history before closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

package com.ixremex.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Queue-ticket page of the iq server: the "url" extra (session, user and venue) is opened in a
 * WebView where the user picks a service and takes a ticket. Leaving the page returns RESULT_OK
 * to NotificationActivity's launcher.
 */
public class IQTicketSelect extends simpleActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_webview);
		if (actionBar != null)
			actionBar.setSubtitle("Ticket");
		disable_ads();

		webView = (WebView) findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// DOM storage is turned on next to JavaScript for the ticket page.
		settings.setDomStorageEnabled(true);
		// Links of the ticket page stay inside this screen.
		webView.setWebViewClient(new WebViewClient());

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String url = extras.getString("url", "");
			if (url.length() > 0)
				webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts; the repeats of a held key fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Back goes through the page history first, then closes the screen.
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				return true;
			}
			// RESULT_OK is returned on every exit, whether or not a ticket was taken.
			setResult(Activity.RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

package com.ixremex.lib;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.androidquery.AQuery;

import java.io.File;

/**
 * Full-screen viewer for an image saved by its caller: url_link holds the file path (or a web
 * link), and the share button sends it to other apps. whatsapp_only limits the share to WhatsApp;
 * text_info shows a caption field whose text goes along with the share.
 */
public class ViewImageFull extends baseActivity {

	private String url_link = "";
	private String userid = "";
	private boolean whatsapp_only = false;
	private boolean text_info = false;
	private String tag = "viewImageFull";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_img_full);
		disable_ads();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			url_link = extras.getString("url_link", "");
			userid = extras.getString("userid", "");
			whatsapp_only = extras.getBoolean("whatsapp_only", false);
			text_info = extras.getBoolean("text_info", false);
		}
		if (actionBar != null)
			actionBar.setSubtitle("Share");

		AQuery aq = new AQuery(this);
		// The callers write a PNG to external storage and pass its absolute path; a web link is
		// loaded the usual AQuery way.
		if (url_link.startsWith("http")) {
			aq.id(R.id.imageviewid).image(url_link, true, true);
		} else if (url_link.length() > 0) {
			aq.id(R.id.imageviewid).image(new File(url_link), 0);
		}

		if (!text_info)
			findViewById(R.id.caption_layout).setVisibility(View.GONE);

		findViewById(R.id.share_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share_image();
			}
		});
	}

	/**
	 * Sends the image with ACTION_SEND. A local file goes out through the app's FileProvider;
	 * with whatsapp_only the intent is bound to WhatsApp, otherwise a chooser is shown.
	 */
	private void share_image() {
		if (url_link.length() == 0) {
			showMsg("No image!");
			return;
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		if (url_link.startsWith("http")) {
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, url_link);
		} else {
			// The file must lie under a path the provider declares for this authority, or
			// getUriForFile throws.
			Uri uri = FileProvider.getUriForFile(this, getResources().getString(R.string.file_provider), new File(url_link));
			share.setType("image/png");
			share.putExtra(Intent.EXTRA_STREAM, uri);
			// Without this grant the receiving app cannot read the content URI.
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		if (text_info) {
			EditText caption = (EditText) findViewById(R.id.message_caption);
			String txt = caption.getText().toString();
			// For a web link, a non-empty caption replaces the link in EXTRA_TEXT. An empty
			// caption keeps the link.
			if (txt.length() > 0)
				share.putExtra(Intent.EXTRA_TEXT, txt);
		}
		// With setPackage, startActivity throws ActivityNotFoundException when that package is not
		// installed.
		try {
			if (whatsapp_only) {
				share.setPackage("com.whatsapp");
				startActivity(share);
			} else {
				startActivity(Intent.createChooser(share, "Share"));
			}
		} catch (ActivityNotFoundException e) {
			showMsg("WhatsApp is not installed!");
		}
	}
}

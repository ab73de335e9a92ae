/*
 * Fills the ids and edit boxes from the launching intent, then creates a ChkServer on the nearby
 * server and gives it this screen's message handler. Saving sends the form once the name is not
 * blank. The reply comes back as a message, and only a CREATE_NEW_TEMPLATE message closes the
 * screen, with RESULT_OK.
 */
package bravivex.waktusolat.com;

import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.bravivex.lib.ChkServer;
import com.ixremex.lib.baseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a template (TemplateActivity's "new" item) or edits one (a row of TemlateListing,
 * given as "json" with template_name / template_detail / template_category): name, details and
 * category are sent with ChkServer.create_new_template to the venue's server, and the screen
 * closes when the server call is done (message ChkServer.CREATE_NEW_TEMPLATE).
 */
public class TemplateNewActivity extends baseActivity
{
	private String userid = "";
	private String venueid = "";
	private String venue_name = "";
	/**
	 * Stays "0" unless the json extra holds an id. It picks the subtitle and is passed unchanged
	 * to create_new_template.
	 */
	private String templateid = "0";
	private ChkServer chkServer = null;
	private EditText name_view, detail_view, category_view;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_template);

		name_view = (EditText) findViewById(R.id.template_name_d);
		detail_view = (EditText) findViewById(R.id.template_desc_d);
		category_view = (EditText) findViewById(R.id.template_category_d);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			userid = extras.getString("userid", "");
			venueid = extras.getString("venueid", "");
			// Callers that pass the venue as event_venueid instead of venueid still fill it,
			// because a missing venueid reads as empty.
			if (venueid.length() == 0)
				venueid = extras.getString("event_venueid", "");
			venue_name = extras.getString("venue_name", "");
			name_view.setText(extras.getString("template_name", ""));
			detail_view.setText(extras.getString("template_detail", ""));
			category_view.setText(extras.getString("template_category", ""));
			String json = extras.getString("json");
			// The json is used only for its id. Bad json or a missing id leaves "0", and the boxes
			// keep the values of the separate template extras.
			if (json != null) {
				try {
					templateid = new JSONObject(json).optString("id", "0");
				} catch (JSONException e) {
				}
			}
		}
		if (actionBar != null) {
			actionBar.setTitle(venue_name);
			actionBar.setSubtitle(templateid.equals("0") ? "New template" : "Edit template");
		}

		String nearby_svr = SolatApplication.getHelper(getApplicationContext()).get_nearby_svr();
		chkServer = new ChkServer(this, nearby_svr, "apps");
		// chkServer gets this screen's handler; the screen closes only when a CREATE_NEW_TEMPLATE
		// message arrives there.
		chkServer.mHandler = mUpdateHandler;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.create_template, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.id_save) {
			// Only the name is trimmed and required; details and category are sent as typed, empty
			// or not.
			String name = name_view.getText().toString().trim();
			if (name.length() == 0) {
				showMsg("Please enter the template name");
				return true;
			}
			chkServer.create_new_template(venueid, userid, name,
					detail_view.getText().toString(), category_view.getText().toString(), templateid, false);
			return true;
		}
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void activity_handleMessage(Message msg)
	{
		// Any CREATE_NEW_TEMPLATE message closes the screen, whatever it carries; other messages
		// are ignored here.
		if (msg.what == ChkServer.CREATE_NEW_TEMPLATE) {
			showMsg("Template saved");
			setResult(RESULT_OK);
			finish();
		}
	}
}

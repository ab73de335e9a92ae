/*
 * Shows the doctors assigned to a venue and lets the user add more. onCreate reads venueid, userid
 * and profile_id from the launching intent and builds an AssignListView that loads its list with
 * command 171. The menu's assign item opens FindDoctorActivity for a result with request code
 * 1000. The returned "jso" JSON's userid is then passed to add_remove_doctor with type 1.
 */
package com.ixremex.lib;

import com.bravivex.lib.BravivexApplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import org.json.JSONException;
import org.json.JSONObject;

public class AssignListActivity extends baseActivity {
	
	AssignListView assignListView;
	protected String userid="";
	private String venueid="";
	private String nearby_svr="https://www.service-host.example/";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The server base from the application helper replaces the field's default before the list
		// view is built with it.
		nearby_svr = BravivexApplication.getHelper(this).get_nearby_svr();
		setContentView(R.layout.like_activity);
		disable_ads();
		
		Bundle extras = getIntent().getExtras();
		// With no extras no list view is created, so assignListView stays null, which
		// onActivityResult checks.
		if(extras!=null){
			venueid = extras.getString("venueid","");
			userid = extras.getString("userid","");
			assignListView = new AssignListView(this, findViewById(android.R.id.content),userid,nearby_svr);
			assignListView.bfirst_loaded = false;
			assignListView.mHandler = mUpdateHandler;
			assignListView.venueid = venueid;
			assignListView.site = "apps";
			assignListView.profile_id = extras.getString("profile_id","");
			// 171 is the list-loading case handled in AssignListView.getUrl and InsertItems.
			assignListView.init_cmd = 171;
			assignListView.firstLoad();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 1000 matches the request code passed to startActivityForResult in onOptionsItemSelected.
		if (requestCode == 1000 && resultCode == Activity.RESULT_OK && assignListView != null){
			try{
				JSONObject jso = new JSONObject(data.getStringExtra("jso"));
				String docid = jso.optString("userid");
				// Type 1 means add. If "jso" fails to parse, the empty catch drops it and nothing
				// is added.
				assignListView.add_remove_doctor(docid,1);
			}
			catch(JSONException e){}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    if (id == R.id.assign_doctor) {
	    	Intent it = new Intent(AssignListActivity.this,FindDoctorActivity.class);
			it.putExtra("userid", userid);
			it.putExtra("APP_ID", "actif");
			it.putExtra("change", true);
			it.putExtra("change_text", "Add");
			it.putExtra("venueid", venueid);
			startActivityForResult(it,1000);
	    }
	    // The super call runs for every item, including the assign item, and its value is
	    // returned.
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.assign_menu, menu);
	    return super.onCreateOptionsMenu(menu);
	}
}

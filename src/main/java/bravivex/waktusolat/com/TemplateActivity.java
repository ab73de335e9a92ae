/*
 * Hosts a TemlateListing for the venue named in the launching intent and returns a result to its
 * caller. The result has extra "obj" holding the chosen template's JSON when message 100 arrives,
 * or an empty string on back or home. The listing exists only when extras were supplied. Location
 * fixes are forwarded to it, and updates stop after the first fix once a user id is set. User "1"
 * also gets a menu item that opens the template editor.
 */
package bravivex.waktusolat.com;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ixremex.lib.baseActivity;

import org.json.JSONObject;

public class TemplateActivity extends baseActivity 
{
    private boolean readonly = false;
    private TemlateListing myTemlateListing;

    private String userid = "";
    private String venueid = "";
    private String venue_name = "";
    
	/**
	 * This default is replaced in onCreate by the helper's server address.
	 */
	private String nearby_svr = "https://www.server.example/";

    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);

        setContentView(R.layout.like_activity);

		actionBar.setSubtitle("Template Listing...");
		activate_ads();
		nearby_svr = SolatApplication.getHelper(getApplicationContext()).get_nearby_svr();

    	Bundle extras = getIntent().getExtras();
        
        // Without extras myTemlateListing stays null, which is why onLocationChanged checks it
        // before use.
        if ( extras != null )
        {
            readonly = extras.getBoolean("readonly", false);  
            userid = extras.getString("userid", "");         

            venueid = extras.getString("venueid", "");         
            venue_name = extras.getString("venue_name", "");

        	actionBar.setTitle(venue_name);
    		actionBar.setSubtitle("Template Listing...");
      
            myTemlateListing = new TemlateListing(this, findViewById(android.R.id.content), userid, nearby_svr);  
      		
            // The handler is attached before firstLoad, so the listing's messages reach
            // activity_handleMessage.
            myTemlateListing.mHandler = mUpdateHandler; 
            myTemlateListing.site = "apps";
    		
        	SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        	// Uses "MY" when no country code is stored.
        	myTemlateListing.country_code = shared.getString("countrycode", "MY");
        	  
        	myTemlateListing.venueid = venueid;        	  
        	myTemlateListing.readony = readonly;
        	myTemlateListing.firstLoad();
     }
    }

	@Override
	protected void activity_handleMessage(Message msg)
	   	{
		try
			{
			// Message 100 carries the selected item. It is sent back as a JSON string and the
			// activity closes. Any exception, such as a null obj, is swallowed and the activity
			// stays open.
			if (msg.what == 100)
			   	{
				JSONObject obj = (JSONObject) msg.obj;
					
				Intent intent = new Intent();
				setResult(RESULT_OK, intent.putExtra("obj", obj.toString() ));
				finish();
			   	}
			} 
		catch ( Exception e ) {}
		}
       

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) 
    {
        switch (keycode) 
        {
            case KeyEvent.KEYCODE_BACK:
                // Only the first key-down event is handled, so holding back does not repeat
                // finish(). The empty "obj" lets the caller tell that nothing was chosen.
                if ( e.getRepeatCount()==0 )
                {
                	Intent intent = new Intent();
                	setResult(RESULT_OK, intent.putExtra("obj", ""));
                	finish();
                	
                	return true;
                }
        }
        return super.onKeyDown(keycode, e);
    }    
    
    
    
    
    
    @Override
	public boolean onOptionsItemSelected(final MenuItem item) 
	{
	    // R ids are not constants here, so the item is matched with if instead of switch.
	    if (item.getItemId() == android.R.id.home)
	    {
	    	Intent intent = new Intent();
	    	setResult(RESULT_OK, intent.putExtra("obj", ""));
	        finish();
	        return true;
	    }
	    else if (item.getItemId() == R.id.id_new)
	    {
			// After starting the editor the method falls through to super instead of returning
			// true.
			Intent intent_new = new Intent(this, TemplateNewActivity.class);
			intent_new.putExtra("userid", userid);  
			intent_new.putExtra("venueid", venueid );  
			intent_new.putExtra("event_venueid", venueid );  
			intent_new.putExtra("venue_name", venue_name );  

			startActivity(intent_new);
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) 
	{
		// Only user "1" gets the menu that holds the new-template item.
		if ( userid.equals("1") )
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.event_template, menu);
		}
	  	return super.onCreateOptionsMenu(menu);	
	}


    @Override
    public void onLocationChanged( Location location ) 
    {
    	mCurrentLocation = location;

    	// Updates stop and the fix is forwarded only when a user id is set. With an empty userid
    	// the location is stored but updates keep coming.
    	if ( mCurrentLocation!=null && userid.length()>0 )
    	{
    		stopLocationUpdates();
        	if ( myTemlateListing != null )
        		myTemlateListing.LocationChanged( mCurrentLocation );
    	}
    }	
}

/*
 * Map screen where a location is picked by tapping, by a search through a place content provider,
 * or from the first device location fix. Each pick drops a marker and draws a red line from it to
 * one fixed coordinate. onCreate reads the caller's extras, builds the provider URIs, optionally
 * sets up a WorldSolatProfile and requests the map. onMapReady then installs the tap handler.
 * Searches go from the menu through the system search dialog to onNewIntent, handleIntent, a
 * loader and showLocations. All paths share lat, lng and Locality. Done returns them, and in world
 * mode the profile is queried instead, but only after bfirst is set by a location fix.
 */
package bravivex.waktusolat.com;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.bravivex.lib.BravivexApplication;
import com.ixremex.lib.baseActivity;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class SearchByMap extends baseActivity implements OnMapReadyCallback, LoaderCallbacks<Cursor>{
	
	/**
	 * Null until onMapReady runs; showLocations and onLocationChanged check it before drawing.
	 */
	GoogleMap mGoogleMap;
	/**
	 * Locality name from the last successful reverse geocode, or "" when none was found; returned
	 * by Done.
	 */
	private String Locality = "";
	/**
	 * A lat of exactly 0 counts as "no starting point" in onMapReady, so no initial marker is
	 * drawn for it.
	 */
	private double lat = 0;	
	private double lng = 0;
	/**
	 * When true, every tapped or searched point is reverse geocoded to fill Locality and the
	 * profile's place fields.
	 */
	private boolean geocode = false;
	
	/**
	 * World mode: picks feed worldSolatProfile instead of showing a toast, and the Done item is
	 * hidden.
	 */
	private boolean world_solat_times = false;
	
	private WorldSolatProfile worldSolatProfile;
	private String userid = ""; 
	/**
	 * Stays false until onLocationChanged draws the first fix; until then picks never trigger
	 * get_world_solat.
	 */
	private boolean bfirst = false;

	
	private String nearby_svr = "https://www.actif.my/";
	/**
	 * Replaced in onCreate with the helper's value, which becomes the profile's search_svr;
	 * nearby_svr goes to the profile's constructor.
	 */
	private String main_svr = "https://www.actif.my/";


	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.world_solat_times);
		
        SEARCH_URI = Uri.parse("content://" +
            	BravivexApplication.getContext().getResources().getString(com.ixremex.lib.R.string.place_provider) +
                "/search");
        DETAILS_URI = Uri.parse("content://" +
            	BravivexApplication.getContext().getResources().getString(com.ixremex.lib.R.string.place_provider) +
                "/details");	
        
    	main_svr = SolatApplication.getHelper(SearchByMap.this).get_main_svr();
    	Log.d("main_svr",main_svr);
        activate_ads();
        
	    Intent intent = getIntent();
	    Bundle extras = intent.getExtras();
	    // With no extras, lat and lng stay 0, world mode and geocoding stay off, and the screen
	    // acts as a plain picker.
	    if (extras != null) {
		       lat = extras.getDouble("lat", 0);
		       lng = extras.getDouble("lng", 0);
		       userid = extras.getString("userid");
		       // Normalised to "" so the profile never receives a null user id.
		       if (userid == null) userid = "";

		       world_solat_times = extras.getBoolean("world_solat_times", false);
			   if (world_solat_times) {
				   
				   actionBar.setSubtitle("Find Solat Times");
				   // The profile receives the activity's root view, both server addresses, the
				   // user id and the base class's update handler before it loads.
				   worldSolatProfile = new WorldSolatProfile(SearchByMap.this,
						   findViewById(android.R.id.content),userid,nearby_svr);
				   worldSolatProfile.search_svr = main_svr;
				   worldSolatProfile.userid = userid;
				   worldSolatProfile.mHandler = mUpdateHandler;
				   worldSolatProfile.firstLoad();
					// The list panel gets the full screen width and a third of its height, e.g. a
					// 1080x1920 screen gives a 1080x640 panel.
					Display display = getWindowManager().getDefaultDisplay(); 
					@SuppressWarnings("deprecation")
					int screenWidth = display.getWidth();
					@SuppressWarnings("deprecation")
					int screenHeight = display.getHeight();
					
					worldSolatProfile.mWidth = screenWidth;
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							screenWidth,screenHeight/3);
			    	View v = findViewById(R.id.event_list_buttons1);
			    	v.setLayoutParams(params);
			   }
		       geocode = extras.getBoolean("geocode", false);
	    }
	    
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// onMapReady runs later, so mGoogleMap is null for any code that runs before it.
		mapFragment.getMapAsync(this);
	}
	

	@Override
	public void onMapReady(GoogleMap googleMap) {
		
		mGoogleMap = googleMap;

        // The my-location layer is enabled only if fine location was already granted; no
        // permission is requested here.
        if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
        {
			mGoogleMap.setMyLocationEnabled(true);
		}
		mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
		mGoogleMap.getUiSettings().setCompassEnabled(true);
		mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		// A caller-supplied point is marked, joined to the fixed coordinate and zoomed to at level
		// 15.
		if (lat != 0) {
			MarkerOptions markerOptions = new MarkerOptions().position(
					new LatLng(lat, lng)).title("");
			// set marker image
			markerOptions.icon(BitmapDescriptorFactory
					.defaultMarker(BitmapDescriptorFactory.HUE_ROSE));
			mGoogleMap.addMarker(markerOptions);
			// create PolylineOptions object
			PolylineOptions options = new PolylineOptions().add(
					new LatLng(lat, lng),
					new LatLng(21.422487, 39.826206)).width(5).color(Color.RED);
			;
			mGoogleMap.addPolyline(options);

			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(lat, lng)).zoom(15f).build();
			mGoogleMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
		}
		
		mGoogleMap.setOnMapClickListener(new OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {
				MarkerOptions markerOptions;
				lat = point.latitude;
				lng = point.longitude;
				// Clearing removes the previous marker and line, so only the newest pick is shown.
				mGoogleMap.clear();
				markerOptions = new MarkerOptions();

				// Setting latitude and longitude for the marker
				markerOptions.position(new LatLng(lat, lng));
				// The profile's place fields are reset first, so they stay "undefined" whenever
				// geocoding is off or finds no locality.
				if (world_solat_times) {
					   worldSolatProfile.locality = "undefined";
					   worldSolatProfile.countrycode = "undefined";
					   worldSolatProfile.countryname = "undefined";
				}
				// Looks up at most one address. If the lookup throws or returns nothing, Locality
				// keeps its value from the previous pick.
				if (geocode) {
					try {
						Geocoder geocoder = new Geocoder(SearchByMap.this,
								Locale.getDefault());
						List<Address> strAddresses = geocoder.getFromLocation(
								lat, lng, 1);
						if (strAddresses != null && strAddresses.size() > 0) {
							Address address = strAddresses.get(0);
							Locality = address.getLocality();
							if (Locality != null) {
								if (world_solat_times) {
									worldSolatProfile.locality = Locality;
									worldSolatProfile.countryname = address.getCountryName();
									if (worldSolatProfile.countryname == null) 	worldSolatProfile.countryname = "";
									worldSolatProfile.countrycode = address.getCountryCode();
									if (worldSolatProfile.countrycode == null) 	worldSolatProfile.countrycode = "";
								}
								markerOptions.title(Locality);

								if (Locality.length() > 0) {
								}
							} else {
								// An address without a locality leaves Locality as "" and the
								// marker untitled.
								Locality = "";
							}
						}
					} catch (IOException e) {
						Log.e("tag", e.getMessage());
					}
				} else {
					// With geocoding off, Locality is always "", so Done returns coordinates only.
					Locality = "";
				}
				if (world_solat_times) {
					// The profile is queried only when it is not already loading and the first
					// location fix has been drawn; otherwise the tap just moves the marker.
					if ( ! worldSolatProfile.bloading && bfirst) {
						worldSolatProfile.lat = lat;
						worldSolatProfile.lng = lng;
						worldSolatProfile.get_world_solat(null);
					}
				} else {
				Context context = getApplicationContext();
				// With an empty Locality the toast shows a leading space, e.g. " 3.1,101.6".
				String msg = Locality + " " + String.valueOf(lat) + ","
						+ String.valueOf(lng);

				int duration = Toast.LENGTH_LONG;

				Toast toast = Toast.makeText(context, msg, duration);
				toast.setGravity(Gravity.CENTER,
						toast.getXOffset() / 2, toast.getYOffset() / 2);
				toast.show();
				}
				// The marker and line are added after the optional geocode, so the marker carries
				// the locality title when one was found.
				mGoogleMap.addMarker(markerOptions);
				// create PolylineOptions object
				PolylineOptions options = new PolylineOptions().add(
						new LatLng(lat, lng),
						new LatLng(21.422487, 39.826206)).width(5).color(Color.RED);
				;
				mGoogleMap.addPolyline(options);

			}
		});
	}
	
    /**
     * ACTION_SEARCH carries typed text, which goes to loader 0. ACTION_VIEW carries a picked
     * suggestion's EXTRA_DATA_KEY, which goes to loader 1. Other actions are ignored.
     */
    private void handleIntent(Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SEARCH)) {
            doSearch(intent.getStringExtra(SearchManager.QUERY));
        } else if (intent.getAction().equals(Intent.ACTION_VIEW)) {
            getPlace(intent.getStringExtra(SearchManager.EXTRA_DATA_KEY));
        }
    }
	
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this search intent rather
        // than the original launch intent.
        setIntent(intent);
        handleIntent(intent);
    }
    
    private void doSearch(String query) {
        Bundle data = new Bundle();
        data.putString("query", query);
        // restartLoader drops any earlier loader with the same id, so each new query runs fresh
        // instead of reusing old results.
        getSupportLoaderManager().restartLoader(0, data, this);
    }

    private void getPlace(String query) {
        Bundle data = new Bundle();
        data.putString("query", query);
        getSupportLoaderManager().restartLoader(1, data, this);
    }
    
    protected Uri SEARCH_URI = null;
    protected Uri DETAILS_URI = null;
    
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.

		getMenuInflater().inflate(R.menu.search, menu);
		return true;
	}

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hiding Done in world mode means this screen never returns a picked point as a result
		// there.
		if  (world_solat_times) {
			MenuItem item = (MenuItem)menu.findItem(R.id.action_done);
			item.setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Search opens Android's search dialog, which sends its query back through onNewIntent.
		if (item.getItemId() == R.id.action_search) {
			onSearchRequested();
			return true;
		}
		// Done hands the picked point back to the caller (Themes, request 1800).
		if (item.getItemId() == R.id.action_done) {
			Intent data = new Intent();
			// lat and lng are still 0 if nothing was picked and no starting point was passed.
			data.putExtra("lat", lat);
			data.putExtra("lng", lng);
			data.putExtra("locality", Locality);
			setResult(RESULT_OK, data);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == 0) {
            return new CursorLoader(getBaseContext(), SEARCH_URI, null, null, new String[] { args.getString("query") }, null);
        } else if (id == 1) {
            return new CursorLoader(getBaseContext(), DETAILS_URI, null, null, new String[] { args.getString("query") }, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        showLocations(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Only the cursor's first row is used: column 0 is a name, and columns 1 and 2 are latitude
     * and longitude strings parsed with Double.parseDouble. The map is cleared even when the
     * cursor is empty, which leaves a blank map and an unmoved camera.
     */
    private void showLocations(Cursor cursor) {
        if (mGoogleMap != null) {
        	
 
            // Remove all existing markers
        	mGoogleMap.clear();

            MarkerOptions markerOptions;
            LatLng position = null;
            // Only the first result is shown
            if (cursor.moveToNext()) {
                markerOptions = new MarkerOptions();

                // Setting latitude and longitude for the marker
                position = new LatLng(Double.parseDouble(cursor.getString(1)),Double.parseDouble(cursor.getString(2)));
                markerOptions.position(position);
                lat = Double.parseDouble(cursor.getString(1));
                lng = Double.parseDouble(cursor.getString(2));
                markerOptions.title(cursor.getString(0));


 
               // Same reset-then-geocode sequence as the tap handler, using the parsed search
               // coordinates.
               if (world_solat_times) {
                   worldSolatProfile.locality = "undefined";
                   worldSolatProfile.countrycode = "undefined";
                   worldSolatProfile.countryname = "undefined";
               }
               

    			if (geocode) {
    				List<Address> strAddresses = null;
    				try {
    					Geocoder geocoder = new Geocoder(SearchByMap.this, Locale.getDefault());
    					strAddresses = geocoder.getFromLocation(lat, lng, 1);
    					if (strAddresses != null && strAddresses.size() > 0) {
    						
    						Address address = strAddresses.get(0);
    						Locality = address.getLocality();
    						if (Locality != null) {
    							if (world_solat_times) {
    								worldSolatProfile.locality = Locality;
    								worldSolatProfile.countryname = address.getCountryName();
    								if (worldSolatProfile.countryname == null) 	worldSolatProfile.countryname = "";
    								worldSolatProfile.countrycode = address.getCountryCode();
    								if (worldSolatProfile.countrycode == null) 	worldSolatProfile.countrycode = "";
    							}
    							markerOptions.title(Locality);
    							
    							if (Locality.length() > 0) {
    							}
    						}  else Locality = "";
    					}
    				} catch (IOException e) {
    					Log.e("tag", e.getMessage());
    				}
    			} else {
    				Locality = "";
    			}
    		   if (world_solat_times) {
    			   if ( ! worldSolatProfile.bloading && bfirst) {
    				   worldSolatProfile.lat = lat;
    				   worldSolatProfile.lng = lng;
    				   worldSolatProfile.get_world_solat(null);
    			   }
    		   } else {
    				// Outside world mode Locality is wiped here, so the toast shows only
    				// coordinates and Done returns an empty locality even after a successful
    				// geocode.
    				Locality = "";
    	            Context context = getApplicationContext();
    				String msg = Locality + " " + String.valueOf(lat) + ","
    						+ String.valueOf(lng);

    				int duration = Toast.LENGTH_LONG;

    				Toast toast = Toast.makeText(context, msg, duration);
    				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
    						toast.getYOffset() / 2);
    				toast.show();
    		   }
    			// create PolylineOptions object
   			    PolylineOptions options = new PolylineOptions().add(
					new LatLng(lat, lng),
					new LatLng(21.422487, 39.826206)).width(5).color(Color.RED);
			    mGoogleMap.addPolyline(options);    			

            	// The marker's title is the geocoded locality if one was found, otherwise the
            	// provider's name from column 0.
            	mGoogleMap.addMarker(markerOptions);
            }

            // Showing the marker
            if (position != null) {
                // Search results zoom to level 10, wider than the level 15 used for taps and
                // location fixes.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(position)
                    .zoom(10f)
                    .build();
                mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }
	/**
	 * Keeps the current target, zoom and tilt and only turns the map to the given bearing; does
	 * nothing without a map.
	 */
	private void updateCameraBearing(GoogleMap googleMap, float bearing) {
		if (googleMap == null)
			return;
		CameraPosition camPos = CameraPosition.builder(googleMap.getCameraPosition()).bearing(bearing).build();
		googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPos));
	}

	@Override
	public void onLocationChanged(Location currentLocation) {
		// New location has now been determined
		mCurrentLocation = currentLocation;
		if (mCurrentLocation  != null) {
			// Further updates are stopped after the first non-null fix, so the marker below is
			// drawn at most once.
			stopLocationUpdates();
			// If the map is not ready yet, bfirst stays false and picks will not query the profile
			// until a later fix arrives here with the map ready.
			if (! bfirst && mGoogleMap != null) {
				bfirst = true;
				MarkerOptions markerOptions = new MarkerOptions().position(
						new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude())).title("");
				// set marker image
				markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE));
				mGoogleMap.addMarker(markerOptions);
				// create PolylineOptions object
				PolylineOptions options = new PolylineOptions().add(
						new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()),
						new LatLng(21.422487, 39.826206)).width(5).color(Color.RED);
				;
				mGoogleMap.addPolyline(options);

				// Only world mode moves the camera, to the fix at level 15 and rotated to the
				// device's bearing.
				if (world_solat_times) {
				   CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()))
						.bearing(mCurrentLocation.getBearing())
						.zoom(15f).build();
				  mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
				}
			}
			// The profile receives every non-null fix, whether or not the map marker was drawn.
			if ( worldSolatProfile != null ) {
				worldSolatProfile.LocationChanged(mCurrentLocation);
			}
		}
	}

}

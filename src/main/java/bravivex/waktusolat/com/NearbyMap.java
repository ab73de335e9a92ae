/*
 * Reads the venue and user coordinates from the launching intent into fields in onCreate, then
 * asks the map fragment for its map. onMapReady builds the markers, the line and the camera from
 * those same fields once the map is ready. The fields are filled before getMapAsync, so the
 * callback sees the intent's values, or the zero and empty defaults when extras are missing.
 */
package bravivex.waktusolat.com;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ixremex.lib.baseActivity;

/**
 * Map of one nearby venue (mosque or cafe) from MyMasjid: a marker for the venue (LAT, LNG,
 * NAME), one for the user's position (SLAT, SLNG) and the line between them. Tapping the venue's
 * info window opens its URL.
 */
public class NearbyMap extends baseActivity implements OnMapReadyCallback
{
	/**
	 * Zero is the default when an extra is absent; a user position of exactly 0,0 is later read as
	 * no position at all.
	 */
	private double lat = 0, lng = 0, slat = 0, slng = 0;
	private String name = "", url = "", venue_type = "";
	private GoogleMap mGoogleMap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_map);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			lat = extras.getDouble("LAT", 0);
			lng = extras.getDouble("LNG", 0);
			slat = extras.getDouble("SLAT", 0);
			slng = extras.getDouble("SLNG", 0);
			name = extras.getString("NAME", "");
			url = extras.getString("URL", "");
			venue_type = extras.getString("VENUETYPE", "");
		}
		if (actionBar != null)
			actionBar.setSubtitle(name);

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		if (mapFragment != null)
			mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		mGoogleMap = googleMap;
		// The my-location layer needs the fine location grant, since setMyLocationEnabled throws a
		// SecurityException without it; when it is not granted the map shows only the two markers.
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			mGoogleMap.setMyLocationEnabled(true);
		mGoogleMap.getUiSettings().setZoomControlsEnabled(true);

		LatLng venue = new LatLng(lat, lng);
		LatLng me = new LatLng(slat, slng);
		Marker venueMarker = mGoogleMap.addMarker(new MarkerOptions().position(venue).title(name).snippet(venue_type));
		mGoogleMap.addMarker(new MarkerOptions().position(me).title("You are here"));
		mGoogleMap.addPolyline(new PolylineOptions().add(me, venue).width(6).color(Color.BLUE));
		if (venueMarker != null)
			venueMarker.showInfoWindow();

		mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Only a marker at the venue's exact position opens the link, so tapping the
				// user's marker does nothing. An empty URL, or the literal text null, is ignored.
				if (url != null && url.length() > 0 && !url.equals("null") && marker.getPosition().equals(venue)) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		});

		// If either user coordinate is non-zero, the camera fits both points inside the screen
		// size with 100 px padding; for example, slat 3.1 with slng 0 still counts. Otherwise the
		// camera centres on the venue at zoom 15.
		if (slat != 0 || slng != 0) {
			LatLngBounds bounds = new LatLngBounds.Builder().include(venue).include(me).build();
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
					getResources().getDisplayMetrics().widthPixels,
					getResources().getDisplayMetrics().heightPixels, 100));
		} else {
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(venue, 15));
		}
	}
}

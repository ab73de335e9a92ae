/*
 * Parses a comma-separated area table from a stream into a JSONArray of area records while
 * tracking which area lies closest to a given point. Each accepted line becomes one JSONObject,
 * and its distance to the point is computed with the great-circle helper. After the whole stream
 * is read, the nearest area's name and code are written to the shared static AreaName and CodeArea
 * fields only when it lies within 40 miles, so those fields keep earlier values otherwise.
 */
package bravivex.waktusolat.com;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MalaysianLocation {
	public static String AreaName="";
	public static String CodeArea="";
	public static JSONArray getMalaysianLocation(InputStream is_latlong, double latitude, double longitude) {
		JSONArray ArrJson = new JSONArray();
	    String line;
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is_latlong));
	    String nearest_area = "",nearest_code = "";
	    double m_distance = 1E10;
	    try {
			line = reader.readLine();
			while (line != null) {
				// each line: CODE,LAT,LONG,GMT,H,AREA
				int index = line.indexOf(",");
		        // Lines with no comma, or starting with one, are skipped without producing a
		        // record.
		        if (index > 0) {
		        	String m_code = line.substring(0,index);
		        	String rest = line.substring(index+1);
		        	String m_lat = "",m_long = "",m_gmt = "",m_h = "";
		        	// Fields are peeled off by alternating between line and rest; for
		        	// "A,1.5,103.7,8,10,X" this gives code A, lat 1.5, long 103.7, GMT 8, H 10 and
		        	// area X.
		        	index = rest.indexOf(",");
		        	if (index > 0) {
		        	m_lat = rest.substring(0,index);
		        	line = rest.substring(index+1);
		        	}
		        	index = line.indexOf(",");
		        	if (index > 0) {
		        	m_long = line.substring(0,index);
		        	rest = line.substring(index+1);
		        	}
		        	index = rest.indexOf(",");
		        	if (index > 0) {
		        	m_gmt = rest.substring(0,index);
		        	line = rest.substring(index+1);
		        	}
		        	index = line.indexOf(",");
		        	if (index > 0) {
		        	m_h = line.substring(0,index);
		        	rest = line.substring(index+1);
		        	}
		        	// The area is whatever remains after the fifth comma, so an area name may
		        	// itself contain commas.
		        	String m_area = rest;
		        	double distance = distance(latitude,longitude,Double.valueOf(m_lat),Double.valueOf(m_long));
		        	// Strict comparison means that on equal distances the earlier line in the file
		        	// stays nearest.
		        	if (distance < m_distance) {
		        		Log.d("WS","NEARES="+String.valueOf(distance));
		        		nearest_area = m_area;
		        		nearest_code = m_code;
		        		m_distance = distance;
		        	}
		        	line = reader.readLine();
		        	Log.d("D","Code="+m_code+" LAT="+m_lat+" LONG="+m_long+" GMT="+m_gmt+" H="+m_h+" Area="+m_area+" dist="+String.valueOf(distance));
		        	JSONObject item = new JSONObject();
		        	try {
					item.put("Code", m_code);
					item.put("LAT", m_lat);
					item.put("LONG", m_long);
					item.put("GMT", m_gmt);
					item.put("H", m_h);
					item.put("AREA", m_area);
					// The code is stored under both "Code" and "CODE"; MalaysiaArea reads only
					// "CODE".
					item.put("CODE", m_code);
		        	} catch (JSONException e) {
		        		Log.d("WS","DefaultListItem.toString JSONException: " + e.getMessage());
		        	}		        
		        	ArrJson.put(item);
		        } else {
		        	line = reader.readLine();
		        }
		    }           
	        Log.d("D","nearest="+String.valueOf(m_distance)+" "+nearest_area+","+nearest_code);
	        // only accept the nearest area when it is close enough
	        if (m_distance < 40.0d) {
	        	AreaName = nearest_area;
	        	CodeArea = nearest_code;
	        }
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ArrJson;	    
	}
	// great-circle distance in statute miles
	public static double  distance (double lat1, double lon1, double lat2, double lon2 ) {
		double theta = lon1 - lon2;
		// For identical points, rounding can push the acos argument just above 1, so it is
		// clamped to the range -1 to 1.
		double distances = Math.acos(Math.max(-1d, Math.min(1d, Math.sin (deg2rad (lat1))*Math.sin(deg2rad(lat2))+Math.cos(deg2rad(lat1))*Math.cos(deg2rad(lat2))*Math.cos(deg2rad(theta)))));
		distances = rad2deg(distances);
		// The arc in degrees is converted at 60 nautical miles per degree and 1.1515 statute miles
		// per nautical mile, so one degree of latitude gives 60 × 1.1515 = 69.09 miles.
		distances = distances * 60d * 1.1515d;
		return distances;
	}
	private static double deg2rad ( double deg ) {
		return deg * Math.PI / 180.0d;
	}
	private static double rad2deg (double rads) {
		return rads * 180d /Math.PI;
	}
}

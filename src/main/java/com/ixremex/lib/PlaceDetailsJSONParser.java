/*
 * Pulls latitude, longitude and formatted address out of a place-details JSON response, reading
 * result.geometry.location and result. It returns a one-element list holding a string map of the
 * three values, or an empty list if any part is missing.
 */
package com.ixremex.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Receives a JSONObject and returns a list */
public class PlaceDetailsJSONParser {

	/** Receives a JSONObject and returns a list */
	public List<HashMap<String,String>> parse(JSONObject jObject){				
		
		Double lat = 0.0d;
		Double lng = 0.0d;
		String formattedAddress = "";
		
		HashMap<String, String> hm = new HashMap<String, String>();
		List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();

		try{
			// getDouble accepts both decimal and integer JSON numbers.
			lat = jObject.getJSONObject("result").getJSONObject("geometry").getJSONObject("location").getDouble("lat");
			lng = jObject.getJSONObject("result").getJSONObject("geometry").getJSONObject("location").getDouble("lng");			
			formattedAddress = jObject.getJSONObject("result").getString("formatted_address");

		}catch(JSONException e){
			e.printStackTrace();
			return list;
		}	
		catch (Exception e) {
		
			e.printStackTrace();
			return list;
		}
		
		// Values are stored as strings; for example, lat 51.5 becomes "51.5".
		hm.put("lat", Double.toString(lat));
		hm.put("lng", Double.toString(lng));
		hm.put("formatted_address", formattedAddress);
		
		list.add(hm);
				
		return list;
	}		
}

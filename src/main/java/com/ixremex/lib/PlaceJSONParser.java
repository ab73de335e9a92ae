package com.ixremex.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Receives a JSONObject and returns a list of places with description, id and reference */
public class PlaceJSONParser {
	
	/** Receives a JSONObject and returns a list */
	public List<HashMap<String,String>> parse(JSONObject jObject){
		
		JSONArray jPlaces = null;
		try{			
			/** Retrieves all the elements in the 'predictions' array */
		    jPlaces = jObject.getJSONArray("predictions");
		} catch(JSONException e){
		    e.printStackTrace();
		}		
		/** Invoking getPlaces with the array of json object
		 * where each json object represent a place
		 */
		return getPlaces(jPlaces);		
	}
	
	private List<HashMap<String, String>> getPlaces(JSONArray jPlaces){
		// A missing predictions array gives an empty list, not null.
		int placesCount = jPlaces == null ? 0 : jPlaces.length();
		List<HashMap<String, String>> placesList = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> place = null;

		/** Taking each place, parses and adds to list object */
		for(int i=0; i<placesCount;i++){
		    try {
				/** Call getPlace with place JSON object to parse the place */
				place = getPlace((JSONObject)jPlaces.get(i));
				placesList.add(place);			
			} catch (JSONException e) {
				e.printStackTrace();
			}					
		}
		return placesList;
	}
	
	/** Parsing the Place JSON object */
	private HashMap<String, String> getPlace(JSONObject jPlace){		
		
		HashMap<String, String> place = new HashMap<String, String>();
		String description = "-NA-";		
		String _id = "";
		String reference = "";
		
		// The puts only run once all three fields have been read. A missing field therefore adds
		// an empty map to the list instead of partial data.
		try {
			description = jPlace.getString("description");			
			_id = jPlace.getString("id");
			reference = jPlace.getString("reference");
			place.put("description", description);						
			place.put("_id", _id);
			place.put("reference", reference);
		} catch (JSONException e) {
			e.printStackTrace();
		}		

		return place;		
	}
}

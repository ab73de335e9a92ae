/*
 * Holds one day's prayer times for one area code: day, month and year, seven time strings and a
 * record id. The full constructor takes the date before the times, an order different from the
 * field order. Getters exist only for the id and the area code; the other fields are read
 * directly.
 */
package com.bravivex.lib;

public class Contact {
	 
    int _id;
    public String _area_code;
    public String _imsak;
    public String _subuh;
    public String _syuruk;
    public String _zohor;
    public String _asar;
    public String _maghrib;
    public String _isyak;
    public int _day;
    public int _month;
    public int _year;
     
    // Empty constructor
    public Contact(){
         
    }
    // constructor
    public Contact(int id, String area_code, int day, int month, int year, String imsak, String subuh, String syuruk, 
    		String zohor, String asar, String maghrib, String isyak){
        this._id = id;
        this._area_code = area_code;
        this._imsak = imsak;
        this._subuh = subuh;
        this._syuruk = syuruk;
        this._zohor = zohor;
        this._asar = asar;
        this._maghrib = maghrib;
        this._isyak = isyak;
        this._day = day;
        this._month = month;
        this._year = year;
        
    }
     
    // getting ID
    public int getID(){
        return this._id;
    }
     
    // setting id
    public void setID(int id){
        this._id = id;
    }

    public String getAreaCode() {
    	return _area_code;
    }
}

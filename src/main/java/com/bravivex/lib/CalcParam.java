/*
 * Mutable state for one prayer-time calculation. It holds strings for the current, previous and
 * next periods and their lapses, and the location (country code, area, latitude, longitude, GMT
 * offset defaulting to 8). It also holds per-prayer offsets, pause and done flags, and date, clock
 * and counter fields. Everything is public with inline defaults; the constructor only schedules
 * last_check_solat_data.
 */
package com.bravivex.lib;

import java.util.Random;

public class CalcParam {
	public String ActiveWaktuStr = ""; 
	public String WaktuStr = ""; 
	public String LapseStr = "";
	public String ActivePreQuranWaktuStr = "";
	public String ActivePreWaktuStr = "";
	public String ActiveLapseWaktuStr = "";
	public String ActiveSilenceLapseWaktuStr = "";
	public String areazone = "";
	public String topic = "";
	public String local_time = "";
	public String PrevTime = ""; 
	public String NextTime = "";
	public String ToTimeSec = "";
	public String LapseTimeSec = "";
	public int calc_method = 0;
	public double time2solat = 0.0;
	public double lapse_time = 0.0;
	public long last_time_tick = 0;
	public int next_waktu = 0;
	public double juristic = 1.0; 
	public String countrycode = "MY";
	public String area_desc = "";
	public double lat = 0.0;
	public double lng = 0.0;
	public double gmt_offset = 8;
	public int subuh_offset = 0;
	public int syuruk_offset = 0;
	public int dhuha_offset = 0;
	public int zohor_offset = 0;
	public int asar_offset = 0;
	public int maghrib_offset = 0;
	public int isyak_offset = 0;
	// do not allow solat reminder
	public boolean pause = false;
	// solat executed done
	public boolean done = false;
	
	// flag to force the end ot silence lapse
	public boolean endsilence = true;
	
	public long last_tick = 0;
	
	public int dayofweek = 0;
	public int ayear = 0;
	public int amonth = 0;
	public int aday = 0;
	
	public int hour = 0;
	public int min = 0;
	public int sec = 0; 
	
	public double target_time = 0.0;
	public double lapse_target = 0.0;
	
	public long last_check_solat_data = 0;
	
	public int count = 0;
	
	public String id = "";
	
	public CalcParam() {
		// This local min shadows the field min, which stays 0.
		int min = 50;
		// nextInt(301) gives 0 to 300, so r falls in 50 to 350. r*30*1000/10 is r*3000 ms, which
		// puts the first check 150 to 1050 seconds ahead; for example, r=100 gives 300000 ms, five
		// minutes.
		int r = new Random().nextInt((350 - min) + 1) + min;
		// simulate randomly the last_check_solat_data tick	
		last_check_solat_data = System.currentTimeMillis() + r * 30 * 1000/10;
	}
}

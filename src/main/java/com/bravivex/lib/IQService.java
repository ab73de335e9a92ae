/*
 * Holds the bookkeeping for one service: an identifier, a priority starting at 4, a wait counter,
 * a last-update time and a synchronized map.
 */
package com.bravivex.lib;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class IQService {
	
	public String ServiceID;
	public int Priority;
	public int waitCount;
	public long lastUpdate;
	public Map queueList = Collections.synchronizedMap(new HashMap());	
	public IQService(String strname) {
		ServiceID = strname; 
		Priority = 4;
		waitCount = 0;
		lastUpdate = 0;
	}	
}

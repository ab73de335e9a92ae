package com.bravivex.lib;

/**
 * Last known status of one terminal user: its availability, the label shown on its terminal and
 * when either last changed (System.currentTimeMillis()).
 */
public class UserStatus {
	public String user_id = "";
	public String availability = "";
	public String terminal_label = "";
	/**
	 * Stays 0 until the first change is recorded.
	 */
	public long last_time_changed = 0;

	public UserStatus() {
	}
}

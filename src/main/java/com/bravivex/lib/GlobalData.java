package com.bravivex.lib;

/**
 * Holds the current compass bearing in degrees, written by the sensor screens and read by the
 * compass and qibla screens.
 */
public class GlobalData {
	/**
	 * Reads and writes share the class lock, so readers on other threads see the latest bearing.
	 */
	private static float bearing = 0;

	public static synchronized float getBearing() {
		return bearing;
	}

	public static synchronized void setBearing(float value) {
		bearing = value;
	}
}

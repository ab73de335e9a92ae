package com.bravivex.lib;

/**
 * LowPassFilter - simple low-pass filter that smooths successive float arrays
 * by moving the previous values a fixed fraction towards the new input.
 */
public class LowPassFilter {
	
	/** The Constant ALPHA. */
	private static final float ALPHA = 0.33f;
	
	/**
	 * Instantiates a new low pass filter.
	 */
	private LowPassFilter() {}
	
	/**
	 * Filter.
	 *
	 * @param input the input
	 * @param prev the prev
	 * @return the float[]
	 */
	public static float[] filter(float[] input, float[] prev) {
	    if (input == null || prev == null) {
	        throw new NullPointerException("input and prev float arrays must be non-NULL");
	    }
	    if (input.length != prev.length) {
	        throw new IllegalArgumentException("input and prev must be the same length");
	    }

	    for (int i=0; i<input.length; i++) {
	        // Each value moves a third of the way toward the input; with prev 0 and input 3, the
	        // result is 0.99.
	        prev[i] = prev[i] + ALPHA * (input[i] - prev[i]);
	    }
	    // prev is changed in place and returned, so the caller's array holds the new state.
	    return prev;
	}
}

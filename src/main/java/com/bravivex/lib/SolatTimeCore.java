package com.bravivex.lib;

/**
 * Holds only the renderer passed in. It adds no behaviour of its own beyond CorePlugin.
 */
public class SolatTimeCore extends CorePlugin {

	private GLRenderer coreRenderer;//global instance using in this java component
	
	public SolatTimeCore(GLRenderer renderer) {
		coreRenderer = renderer;

	}
	

}

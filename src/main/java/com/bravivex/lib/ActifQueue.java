/*
 * Plain holder pairing a command code with a payload object and a view.
 */
package com.bravivex.lib;

import android.view.View;

public class ActifQueue {
	public int cmd;
	public Object obj;
	public android.view.View view;
	
	public ActifQueue(int cmd, Object obj, View view) {
		this.cmd = cmd;
		this.obj = obj;
		this.view = view;
	}
}

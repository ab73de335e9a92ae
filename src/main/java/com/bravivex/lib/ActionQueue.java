/*
 * Holder pairing a command code with two views and a query string; the shorter constructor sets
 * the query to empty, not null.
 */
package com.bravivex.lib;

import android.view.View;

public class ActionQueue {
	public int cmd;
	public View obj;
	public View orig;
	public String querystr;
	
	public ActionQueue(int cmd, View obj, View orig) {
		this.cmd = cmd;
		this.obj = obj;
		this.orig = orig;
		this.querystr = "";
	}
	
	public ActionQueue(int cmd, View obj, View orig, String querystr) {
		this.cmd = cmd;
		this.obj = obj;
		this.orig = orig;
		this.querystr = querystr;
	}
}

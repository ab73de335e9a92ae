/*
 * Mutable holder pairing a token string with an optional extra string and Intent.
 */
package com.bravivex.lib;

import android.content.Intent;

public class StringToken
{
	public Intent intent;
	public String token;
	public String extra_token; //for extra information
	
	public StringToken(String token)
	{
		super();
		this.token = token;
	}
	
}

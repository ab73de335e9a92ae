/*
 * Renderer subclass whose update, reset, pause, texture setup and settings hooks are all empty, so
 * it adds no sprites or per-frame work of its own to GLRenderer.
 */
package com.ixremex.lib;

import android.content.Context;

import com.bravivex.lib.GLRenderer;

public class GLPostImage extends GLRenderer
{
	public GLPostImage(Context context) 
    { 		
		super(context);
    }

	@Override
	protected void child_update(long elapsedMillis, long elapsedTicks)
	{
			
	}  
	 
	@Override
	protected void reset_param()
	{
	
	}
	
	@Override
	public void onPause()
	{
		
	}
	
	@Override
	protected void init_texture()
	{
        
	}
	
	@Override
	protected void reloadsettings()
	{
	}
}

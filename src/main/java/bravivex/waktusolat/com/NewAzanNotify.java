/*
 * Full-screen azan screen built on PlayAzanCustom: onCreate calls the inherited setupWaktuSolat
 * before the layout is set, then finds the azan image.
 */
package bravivex.waktusolat.com;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixremex.lib.PlayAzanCustom;

public class NewAzanNotify extends PlayAzanCustom {
	
	  ImageView animationTarget;	  

	  
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    getWindow().setFlags(
	        WindowManager.LayoutParams.FLAG_FULLSCREEN,
	        WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
	    setupWaktuSolat();
        setContentView(R.layout.new_azan_notify);
        animationTarget = (ImageView)findViewById(R.id.solat_play_azan);
        StartAnimation();
        
	    
	  }

	  /**
	   * The body is empty, so the image keeps whatever the layout gives it.
	   */
	  void StartAnimation()
	  {
	  }	  
	  
}

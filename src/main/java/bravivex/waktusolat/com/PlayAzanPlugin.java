/*
 * After parameters are set, runs one randomly chosen transition on the renderer's "backgnd_img_1"
 * texture, and does nothing if that texture is not loaded.
 */
package bravivex.waktusolat.com;

import com.bravivex.lib.CorePlugin;
import com.bravivex.lib.GLRenderer;
import com.bravivex.lib.TextureObject;
import com.bravivex.lib.TransitionObject;

import java.util.Random;

public class PlayAzanPlugin extends CorePlugin {

	String tag = "playAzanPlugin";

	public GLRenderer mRenderer;

	public PlayAzanPlugin(GLRenderer renderer) {
		mRenderer = renderer;
	}
	
	@Override
	public void onSettingParameterWhenDone() {
		TextureObject	texture = mRenderer.sceneSprite.texture_list.get("backgnd_img_1");
		if(texture!=null) {
			TransitionObject	transitionObject = new TransitionObject(mRenderer,"backgnd",texture,0,0,1.0f,1.0f);
			int no_of_transitions=4;
			int effectid = new Random().nextInt(no_of_transitions);
			int no_of_s_trans = 12;
			int s_trans = new Random().nextInt(no_of_s_trans);
			int no_of_w_trans = 10;
			int w_trans = new Random().nextInt(no_of_w_trans);
			int line_size = new Random().nextInt(5);
			int expansion_time = new Random().nextInt(12);
			int direction = new Random().nextInt(6);
			int flip = new Random().nextInt(2);
			int jigsaw_x, jigsaw_y;
			// The jigsaw grid is 4 by 8 in portrait and 8 by 4 when the width is at least the
			// height.
			if(mRenderer.mScreenWidth<mRenderer.mScreenHeight) {
				jigsaw_x = 4; jigsaw_y = 8;
			} else {
				jigsaw_x = 8; jigsaw_y = 4;
			}
			int w_method = new Random().nextInt(9);
			// nextInt(9) gives 0 to 8, and values above 4 are clamped, so methods 0 to 3 each have
			// a 1 in 9 chance and method 4 has 5 in 9.
			if(w_method>4) w_method = 4;
			transitionObject.do_transition(tag,effectid,w_method, jigsaw_x, jigsaw_y, line_size, expansion_time, direction, flip);
			
		}		
	}
	
}

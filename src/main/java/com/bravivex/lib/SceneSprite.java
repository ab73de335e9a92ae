/*
 * Keeps a shared map of TextureObject entries keyed by id and renders them with OpenGL ES 2.0,
 * interleaving them with text layers from one or two TextManager instances. PrepareDraw creates or
 * refreshes an entry from a BitmapTexture whose x, y, w and h are screen fractions, and
 * replicate_texture clones an entry under a new key. Each Draw call walks the map once per z_order
 * band, advancing each candidate with update and then passing it to innerDraw. innerDraw copies
 * the entry's vertex, color, texture-coordinate and index arrays into direct buffers and issues
 * one indexed draw. Draw and innerDraw make GL calls, so they need the thread that holds the GL
 * context.
 */
package com.bravivex.lib;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Calendar;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;


public class SceneSprite {

	/**
	 * Log tag used by every ConcurrentModificationException message in Draw.
	 */
	private final String tag = "sceneSprite";
	/**
	 * These direct buffers are rebuilt by each innerDraw call for the object being drawn, so
	 * between calls they hold only the last drawn object's data.
	 */
	private FloatBuffer vertexBuffer;
	private FloatBuffer colorBuffer;
	private FloatBuffer textureBuffer;
	private ShortBuffer drawListBuffer;

	/**
	 * Shared registry of drawable objects keyed by id. ConcurrentHashMap iterators are weakly
	 * consistent, so entries put or removed while Draw walks the map may or may not be seen in
	 * that frame. Draw walks the same key set once per layer band.
	 */
	public ConcurrentHashMap<String, TextureObject> texture_list = new ConcurrentHashMap<String, TextureObject>();

	/**
	 * Only stored and returned by the accessors at the end of the class; nothing else here reads
	 * it.
	 */
	private float uniformscale;
	/**
	 * Pixel size that PrepareDraw multiplies the fractional texture rectangle by, and that new
	 * entries are constructed with; it stays 320 until a caller assigns real values.
	 */
	public float mScreenWidth=320;
	public float mScreenHeight=320;
	Calendar calendar = Calendar.getInstance();

	/**
	 * Consulted by Draw on each frame; when it reports a black screen, nothing is updated or
	 * drawn.
	 */
	public GLRenderer glRenderer;
	
	/**
	 * The renderer is stored as given; Draw dereferences it on every call, so it must be non-null.
	 */
	public SceneSprite(GLRenderer glRenderer) {

		this.glRenderer = glRenderer;

	}

	
	/**
	 * Creates the entry for texture.ServiceID the first time that id is seen and otherwise
	 * overwrites the existing entry, so two descriptors with the same id share one entry and the
	 * later call wins. textureNr becomes the sampler unit that innerDraw sets. rows, columns,
	 * screenRatio and scale pass straight through to geometry generation.
	 */
	public void PrepareDraw(int textureNr, BitmapTexture texture, float rows, float columns, float screenRatio, float scale){

	    TextureObject obj = texture_list.get(texture.ServiceID);
	    if(obj == null){
	        // A new entry is sized with the current mScreenWidth and mScreenHeight; this method
	        // does not update the size of an existing entry.
	        obj = new TextureObject(textureNr, mScreenWidth, mScreenHeight);
	        obj.id = texture.ServiceID;
	        texture_list.put(obj.id, obj);
	    }
        // Visual state is copied field by field on every call; the entry keeps no reference to the
        // descriptor itself.
        obj.texturenr = textureNr;
	    obj.touch_filtered = texture.touch_filtered;
	    obj.z_order = texture.z_order;
	    obj.o_x = texture.o_x;
	    obj.actual_len = texture.actual_len;
	    obj.o_y = texture.o_y;
	    obj.s_ww = texture.s_w;
	    obj.s_hh = texture.s_h;
        obj.angle = texture.angle;
        obj.display_mode = texture.display_mode;
        obj.visible = texture.visible;
        obj.max_mode = texture.max_mode;
        obj.horz_mirror = texture.horz_mirror;
        obj.vert_mirror = texture.vert_mirror;
        obj.color2 = texture.color2;
        obj.s_width = texture.s_width;
        obj.s_height = texture.s_height;
        // Resets move_lapse to zero on each refresh, the same value ResetPosition assigns;
        // replicate_texture instead starts copies at max_move_lapse.
        obj.move_lapse = 0;

        // The fractional rectangle becomes pixels here. For example, x = 0.25 and w = 0.5 with
        // mScreenWidth 320 give a left of 80 and a width of 160; y and h use mScreenHeight the
        // same way.
        obj.convertTextToTriangleInfo(texture.x*mScreenWidth, texture.y*mScreenHeight,
                texture.w*mScreenWidth,
                texture.h*mScreenHeight,
                rows, columns, screenRatio, scale, texture.color
                );

        // Sets the group flag that ResetPosition filters on.
        obj.prompted_texture = texture.prompted_texture;

        // Cleared on every call, for a new entry and a refreshed one alike, after the geometry
        // call above.
        obj.init = false;
	}
	


	/**
	 * Called once per drawn object per frame, allocating fresh direct buffers each time, so the
	 * cost grows with the size of the object's arrays. It expects obj.vecs to hold 3 floats per
	 * vertex, obj.uvs 2 and obj.colors 4, and obj.indices to hold 16-bit indices into those
	 * vertices.
	 */
	private void innerDraw(float[] mvpMatrix, TextureObject obj){

		// Add program to OpenGL environment
		GLES20.glUseProgram(riGraphicTools.sp_Text);

		
		ByteBuffer bb1, bb2, bb3 , dlb;


		/********************** vertex buffer ****************************/
        bb1 = ByteBuffer.allocateDirect(obj.vecs.length * 4);//4 bytes in float
        // Native byte order is required because GL reads the buffer memory directly; the default
        // big-endian order would scramble the floats on little-endian devices.
        bb1.order(ByteOrder.nativeOrder());
        this.vertexBuffer = bb1.asFloatBuffer();
        this.vertexBuffer.put(obj.vecs);
        // After put the position sits at the end, so rewinding to zero makes glVertexAttribPointer
        // read from the first element; each buffer below is rewound the same way.
        this.vertexBuffer.position(0);

		/********************** color buffer ****************************/
        bb2 = ByteBuffer.allocateDirect(obj.colors.length * 4);//4 bytes in float
        bb2.order(ByteOrder.nativeOrder());
        this.colorBuffer = bb2.asFloatBuffer();
        this.colorBuffer.put(obj.colors);
        this.colorBuffer.position(0);

        /********************** texture buffer ****************************/
        bb2 = ByteBuffer.allocateDirect(obj.uvs.length * 4);//4 bytes in float
        bb2.order(ByteOrder.nativeOrder());
        this.textureBuffer = bb2.asFloatBuffer();
        this.textureBuffer.put(obj.uvs);
        this.textureBuffer.position(0);

        /********************** index buffer ****************************/
        dlb = ByteBuffer.allocateDirect(obj.indices.length * 2);//2 bytes in short
        dlb.order(ByteOrder.nativeOrder());
        this.drawListBuffer = dlb.asShortBuffer();
        this.drawListBuffer.put(obj.indices);
        this.drawListBuffer.position(0);

		/********************** Now set attributes names in variable ****************************/
		//get handle to vertex shader's vPosition member
		int mPositionHandle = GLES20.glGetAttribLocation(riGraphicTools.sp_Text, "vPosition");
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        // Prepare the triangle coordinate data
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);


        /** set the attribute of the vertex to point to the texture coordinate buffer, 0 for no stride */
        int mTexCoordLoc = GLES20.glGetAttribLocation(riGraphicTools.sp_Text,"a_texCoord");
        GLES20.glVertexAttribPointer ( mTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, this.textureBuffer);//2 = coord per vertex: x, y


        GLES20.glEnableVertexAttribArray(mPositionHandle);
        // All three attribute arrays must be enabled and pointed at their buffers before
        // glDrawElements; their order relative to the pointer calls does not matter as long as
        // both come before the draw.
        GLES20.glEnableVertexAttribArray(mTexCoordLoc);


        // Four floats per vertex are read from colorBuffer for this attribute.
        int mColorHandle = GLES20.glGetAttribLocation(riGraphicTools.sp_Text, "a_Color");
        // Enable a handle to the triangle color
        GLES20.glEnableVertexAttribArray(mColorHandle);
        // Prepare the triangle color data
        GLES20.glVertexAttribPointer(mColorHandle, 4, GLES20.GL_FLOAT, false, 0, this.colorBuffer);

        /********************** get handle to shape's transformation matrix ****************************/
        //mMVPMatrix is an acronym for "Model View Projection Matrix"
        int mMVPMatrixHandle = GLES20.glGetUniformLocation(riGraphicTools.sp_Text, "uMVPMatrix");

        //apply the projection and view transformation
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);

		/********************** now the texture ****************************/
        int mTextureUniformHandle = GLES20.glGetUniformLocation(riGraphicTools.sp_Text, "s_texture");//location of the texture unit
        // The sampler uniform takes a texture unit index, not a texture name, so this object's
        // texture must already be bound to unit GL_TEXTURE0 + texturenr elsewhere.
        GLES20.glUniform1i(mTextureUniformHandle, obj.texturenr);


        // Draw the triangles
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, obj.indices.length, GLES20.GL_UNSIGNED_SHORT,drawListBuffer);

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        // Disabling the arrays after the draw keeps them from staying enabled for the text draws
        // and other programs that run between object draws.
        GLES20.glDisableVertexAttribArray(mTexCoordLoc);
        GLES20.glDisableVertexAttribArray(mColorHandle);
	}
	

	/**
	 * Zeroes move_lapse on every entry whose prompted_texture equals the argument and leaves the
	 * others untouched; an empty map makes this a no-op.
	 */
	public void ResetPosition(boolean prompted_texture){

		for(String key: texture_list.keySet())
		{
			TextureObject obj = texture_list.get(key);  
			if(obj.prompted_texture == prompted_texture){
	            obj.move_lapse = 0;				
			}
		}
	}

    /**
     * Copies selected state of the src_id entry into the dest_id entry and returns dest. If dest
     * is absent, it is created with src's unit and screen size. Returns null and changes nothing
     * when src_id is unknown. If src_id equals dest_id, the entry is modified in place.
     */
    public TextureObject replicate_texture(String src_id, String dest_id){
        TextureObject src = texture_list.get(src_id);
        if(src != null) {
            TextureObject dest = texture_list.get(dest_id);
            if (dest == null) {
                dest = new TextureObject(src.texturenr, src.mScreenWidth, src.mScreenHeight);
                dest.id = dest_id;
                texture_list.put(dest.id, dest);
            }

            // Only the fields assigned below are copied or forced. Fields not assigned here, such
            // as angle, display_mode, vecs, uvs or indices, keep whatever a reused dest already
            // had, or the constructor's values for a new one.
            dest.texturenr = src.texturenr;
            // Whatever src has, the copy is always visible and unmirrored, is not touch-filtered,
            // and has angle animation and animation disabled.
            dest.touch_filtered = false;
            dest.z_order = src.z_order;
            dest.s_x = src.s_x;
            dest.s_y = src.s_y;
            dest.s_w = src.s_w;
            dest.s_h = src.s_h;
            dest.enabled_animate_angle = false;
            dest.mScreenHeight = src.mScreenHeight;
            dest.mScreenWidth = src.mScreenWidth;
            dest.visible = true;
            dest.horz_mirror = false;
            dest.vert_mirror = false;
            dest.color2 = src.color2;
            dest.s_width = src.s_width;
            dest.s_height = src.s_height;
            // Starts the copy at src.max_move_lapse rather than zero, unlike PrepareDraw and
            // ResetPosition.
            dest.move_lapse = src.max_move_lapse;
            dest.color = src.color;
            dest.disable_animate = true;
            return dest;
        }else{
            return null;
        }
    }

	
	// Draws textures and text layer by layer, from the lowest z_order to the highest
	public void Draw(float[] mvpMatrix, long get_system_time, long captured_lapse, boolean update_vertex_zoom, TextManager textManager, TextManager textManager2) {
		
		// captured_lapse is divided by 1000, so 16 becomes 0.016. This one value is passed to
		// every update and every TextManager.PrepareDraw in the frame, while get_system_time goes
		// only to update.
		float elapsedTime = (float)  (captured_lapse / 1000.0f);
		

		// A black screen skips the whole frame, so no entry's update runs either, including
		// entries with calc_when_invisible set.
		if(!glRenderer.get_black_screen_status()){
			// Counts the entries visited by the first pass only, for its log message.
			int counter = 0;

			try{
				//check visible texture to save some CPU
				for(Iterator<String> i = texture_list.keySet().iterator(); i.hasNext();){

					String key = i.next();
					TextureObject obj = texture_list.get(key);  
					counter++;
					// The first band takes every z_order of -5 and below in a single pass, so
					// those entries are drawn in map iteration order rather than sorted by
					// z_order. Entries that are invisible but have calc_when_invisible set still
					// get update, and the second check draws only what update leaves visible.
					if( !(obj.visible || obj.calc_when_invisible) ||  obj.z_order > -5) continue;
					obj.update(get_system_time, elapsedTime);
					// Checked again because update may change visible.
					if(!obj.visible) continue;
					innerDraw(mvpMatrix, obj);

				}
			}catch(java.util.ConcurrentModificationException e){
				// A failed pass is logged and abandoned, so entries not yet reached in that band
				// are not drawn this frame; the remaining bands still run.
				Log.e(tag,"ConcurrentModification: <= -5:"+Integer.toString(counter) + ":" + e.getMessage());
			}




			try{
				for(Iterator<String> i = texture_list.keySet().iterator(); i.hasNext();){

					String key = i.next();
					TextureObject obj = texture_list.get(key);  
					if( !(obj.visible || obj.calc_when_invisible)  || obj.z_order != -4) continue;
					obj.update(get_system_time, elapsedTime);
					if(!obj.visible) continue;

					innerDraw(mvpMatrix, obj);

				}
			}catch(java.util.ConcurrentModificationException e){
				Log.e(tag,"ConcurrentModification: -4:"+e.getMessage());
			}

			try{
				for(Iterator<String> i = texture_list.keySet().iterator(); i.hasNext();){

					String key = i.next();
					TextureObject obj = texture_list.get(key);  
					if( !(obj.visible || obj.calc_when_invisible) || obj.z_order != -3) continue;
					obj.update(get_system_time, elapsedTime);
					if(!obj.visible) continue;
					innerDraw(mvpMatrix, obj);

				}
			}catch(java.util.ConcurrentModificationException e){
				Log.e(tag,"ConcurrentModification: -3:"+e.getMessage());
			}

            // Text layer -2 is drawn before the textures of z_order -2, and the same order, text
            // then textures, holds for every layer from -1 through 8. textManager is called
            // unconditionally and must be non-null, while textManager2 is optional.
            try{
                textManager.PrepareDraw(elapsedTime, -2);

                textManager.Draw(mvpMatrix);
                if(textManager2 != null) {
                    textManager2.PrepareDraw(elapsedTime, -2);
                    textManager2.Draw(mvpMatrix);
                }
            }catch(java.util.ConcurrentModificationException e){
                    Log.e(tag,"ConcurrentModification: txt -2:"+e.getMessage());
            }


            try{
                for(Iterator<String> i = texture_list.keySet().iterator(); i.hasNext();){

                    String key = i.next();
                    TextureObject obj = texture_list.get(key);
                    if( !(obj.visible || obj.calc_when_invisible) ||  obj.z_order != -2) continue;
                    obj.update(get_system_time, elapsedTime);
                    if(!obj.visible) continue;
                    innerDraw(mvpMatrix, obj);



                }
            }catch(java.util.ConcurrentModificationException e){
                Log.e(tag,"ConcurrentModification: -2:"+e.getMessage());
            }

            try {

		    	textManager.PrepareDraw(elapsedTime, -1);

                textManager.Draw(mvpMatrix);
                if(textManager2 != null) {
                    textManager2.PrepareDraw(elapsedTime, -1);
                    textManager2.Draw(mvpMatrix);
                }
			}catch(java.util.ConcurrentModificationException e){
				Log.e(tag,"ConcurrentModification: txt -1:"+e.getMessage());
			}

			try{
				for(Iterator<String> i = texture_list.keySet().iterator(); i.hasNext();){

					String key = i.next();
					TextureObject obj = texture_list.get(key);  
					if( !(obj.visible || obj.calc_when_invisible) || obj.z_order != -1) continue;
					obj.update(get_system_time, elapsedTime);
					if(!obj.visible) continue;
					innerDraw(mvpMatrix, obj);

				}
			}catch(java.util.ConcurrentModificationException e){
				Log.e(tag,"ConcurrentModification: -1:"+e.getMessage());
			}


			try{

			    textManager.PrepareDraw(elapsedTime, 0);

                textManager.Draw(mvpMatrix);
                if(textManager2 != null) {
                    textManager2.PrepareDraw(elapsedTime, 0);
                    textManager2.Draw(mvpMatrix);
                }
			}catch(java.util.ConcurrentModificationException e){
				Log.e(tag,"ConcurrentModification: txt: 0:"+e.getMessage());
			}

            try{

                for(Iterator<String> i = texture_list.keySet().iterator(); i.hasNext();){

                    String key = i.next();
                    TextureObject obj = texture_list.get(key);  
                    if( !(obj.visible || obj.calc_when_invisible) || obj.z_order != 0) continue;
                    obj.update(get_system_time, elapsedTime);
                    if(!obj.visible) continue;
                    innerDraw(mvpMatrix, obj);

                }
            }catch(java.util.ConcurrentModificationException e){
                Log.e(tag,"ConcurrentModification: 0:"+e.getMessage());
            }


			try{

			    textManager.PrepareDraw(elapsedTime, 1);

                textManager.Draw(mvpMatrix);
                if(textManager2 != null) {
                    textManager2.PrepareDraw(elapsedTime, 1);
                    textManager2.Draw(mvpMatrix);
                }
			}catch(java.util.ConcurrentModificationException e){
				Log.e(tag,"ConcurrentModification: txt:1"+e.getMessage());
			}

			try{

				for(Iterator<String> i = texture_list.keySet().iterator(); i.hasNext();){

					String key = i.next();
					TextureObject obj = texture_list.get(key);  
					if( !(obj.visible || obj.calc_when_invisible) || obj.z_order != 1) continue;
					obj.update(get_system_time, elapsedTime);
					if(!obj.visible) continue;
					innerDraw(mvpMatrix, obj);

				}
			}catch(java.util.ConcurrentModificationException e){
				Log.e(tag,"ConcurrentModification: 1:"+e.getMessage());
			}


			try{

                textManager.PrepareDraw(elapsedTime, 2);

                textManager.Draw(mvpMatrix);
                if(textManager2 != null) {
                    textManager2.PrepareDraw(elapsedTime, 2);
                    textManager2.Draw(mvpMatrix);
                }
			}catch(java.util.ConcurrentModificationException e){
				Log.e(tag,"ConcurrentModification: txt:2"+e.getMessage());
			}

			try{

				for(Iterator<String> i = texture_list.keySet().iterator(); i.hasNext();){

					String key = i.next();
					TextureObject obj = texture_list.get(key);  
					if( !(obj.visible || obj.calc_when_invisible) || obj.z_order != 2) continue;
					obj.update(get_system_time, elapsedTime);
					if(!obj.visible) continue;
					innerDraw(mvpMatrix, obj);

				}
			}catch(java.util.ConcurrentModificationException e){
				Log.e(tag,"ConcurrentModification: 2:"+e.getMessage());
			}


			try{
                textManager.PrepareDraw(elapsedTime, 3);

                textManager.Draw(mvpMatrix);
                if(textManager2 != null) {
                    textManager2.PrepareDraw(elapsedTime, 3);
                    textManager2.Draw(mvpMatrix);
                }
			}catch(java.util.ConcurrentModificationException e){
				Log.e(tag,"ConcurrentModification: txt:3"+e.getMessage());
			}

			try{

				for(Iterator<String> i = texture_list.keySet().iterator(); i.hasNext();){

					String key = i.next();
					TextureObject obj = texture_list.get(key);  
					if( !(obj.visible || obj.calc_when_invisible) || obj.z_order != 3) continue;
					obj.update(get_system_time, elapsedTime);
					if(!obj.visible) continue;
					innerDraw(mvpMatrix, obj);

				}
			}catch(java.util.ConcurrentModificationException e){
				Log.e(tag,"ConcurrentModification: 3:"+e.getMessage());
			}


			try{
                textManager.PrepareDraw(elapsedTime, 4);

                textManager.Draw(mvpMatrix);
                if(textManager2 != null) {
                    textManager2.PrepareDraw(elapsedTime, 4);
                    textManager2.Draw(mvpMatrix);
                }
			}catch(java.util.ConcurrentModificationException e){
				Log.e(tag,"ConcurrentModification: txt:4:"+e.getMessage());
			}

			try{

				for(Iterator<String> i = texture_list.keySet().iterator(); i.hasNext();){

					String key = i.next();
					TextureObject obj = texture_list.get(key);  
					if(!(obj.visible || obj.calc_when_invisible) || obj.z_order != 4) continue;
					obj.update(get_system_time, elapsedTime);
					if(!obj.visible) continue;
					innerDraw(mvpMatrix, obj);

				}
			}catch(java.util.ConcurrentModificationException e){
				Log.e(tag,"ConcurrentModification: 4:"+e.getMessage());
			}


			try{
                textManager.PrepareDraw(elapsedTime, 5);

                textManager.Draw(mvpMatrix);
                if(textManager2 != null) {
                    textManager2.PrepareDraw(elapsedTime, 5);
                    textManager2.Draw(mvpMatrix);
                }
			}catch(java.util.ConcurrentModificationException e){
				Log.e(tag,"ConcurrentModification: txt:5"+e.getMessage());
			}

			try{

				for(Iterator<String> i = texture_list.keySet().iterator(); i.hasNext();){

					String key = i.next();
					TextureObject obj = texture_list.get(key);  
					if( !(obj.visible || obj.calc_when_invisible) || obj.z_order != 5)continue;
					
					obj.update(get_system_time, elapsedTime);
					
					if(!obj.visible) continue;
					innerDraw(mvpMatrix, obj);

				}
			}catch(java.util.ConcurrentModificationException e){
				Log.e(tag,"ConcurrentModification: 5:"+e.getMessage());
			}


			try{
                textManager.PrepareDraw(elapsedTime, 6);

                textManager.Draw(mvpMatrix);
                if(textManager2 != null) {
                    textManager2.PrepareDraw(elapsedTime, 6);
                    textManager2.Draw(mvpMatrix);
                }
			}catch(java.util.ConcurrentModificationException e){
				Log.e(tag,"ConcurrentModification: txt:6"+e.getMessage());
			}

			try{

				for(Iterator<String> i = texture_list.keySet().iterator(); i.hasNext();){

					String key = i.next();
					TextureObject obj = texture_list.get(key);  
					if( !(obj.visible || obj.calc_when_invisible) || obj.z_order != 6) continue;
					obj.update(get_system_time, elapsedTime);
					if(!obj.visible) continue;
					innerDraw(mvpMatrix, obj);

				}
			}catch(java.util.ConcurrentModificationException e){
				Log.e(tag,"ConcurrentModification: 6:"+e.getMessage());
			}



	    	try{
                textManager.PrepareDraw(elapsedTime, 7);

                textManager.Draw(mvpMatrix);
                if(textManager2 != null) {
                    textManager2.PrepareDraw(elapsedTime, 7);
                    textManager2.Draw(mvpMatrix);
                }
			}catch(java.util.ConcurrentModificationException e){
				Log.e(tag,"ConcurrentModification: txt:7"+e.getMessage());
			}

			try{

				for(Iterator<String> i = texture_list.keySet().iterator(); i.hasNext();){

					String key = i.next();
					TextureObject obj = texture_list.get(key);  
					if( !(obj.visible || obj.calc_when_invisible) || obj.z_order != 7) continue;
					obj.update(get_system_time, elapsedTime);
					if(!obj.visible) continue;
					innerDraw(mvpMatrix, obj);

				}
			}catch(java.util.ConcurrentModificationException e){
				Log.e(tag,"ConcurrentModification: 6:"+e.getMessage());
			}


            try{
                textManager.PrepareDraw(elapsedTime, 8);

                textManager.Draw(mvpMatrix);
                if(textManager2 != null) {
                    textManager2.PrepareDraw(elapsedTime, 8);
                    textManager2.Draw(mvpMatrix);
                }
            }catch(java.util.ConcurrentModificationException e){
                Log.e(tag,"ConcurrentModification: txt:7"+e.getMessage());
            }

            try{

                for(Iterator<String> i = texture_list.keySet().iterator(); i.hasNext();){

                    String key = i.next();
                    TextureObject obj = texture_list.get(key);
                    if( !(obj.visible || obj.calc_when_invisible) || obj.z_order != 8) continue;
                    obj.update(get_system_time, elapsedTime);
                    if(!obj.visible) continue;
                    innerDraw(mvpMatrix, obj);

                }
            }catch(java.util.ConcurrentModificationException e){
                Log.e(tag,"ConcurrentModification: 6:"+e.getMessage());
            }


            try{
                textManager.PrepareDraw(elapsedTime, 9);

                textManager.Draw(mvpMatrix);
                // Text layer 9 comes before the final texture band, so it sits beneath every
                // texture whose z_order is above 8.
                if(textManager2 != null) {
                    textManager2.PrepareDraw(elapsedTime, 9);
                    textManager2.Draw(mvpMatrix);
                }
            }catch(java.util.ConcurrentModificationException e){
                Log.e(tag,"ConcurrentModification: txt:7"+e.getMessage());
            }


            // all textures above layer 8
            try{

                for(Iterator<String> i = texture_list.keySet().iterator(); i.hasNext();){

                    String key = i.next();
                    TextureObject obj = texture_list.get(key);
                    // Every z_order above 8 goes into this single pass, unsorted among themselves,
                    // between text layers 9 and 10.
                    if( !(obj.visible || obj.calc_when_invisible) || obj.z_order <= 8) continue;
                    obj.update(get_system_time, elapsedTime);
                    if(!obj.visible) continue;
                    innerDraw(mvpMatrix, obj);

                }
            }catch(java.util.ConcurrentModificationException e){
                Log.e(tag,"ConcurrentModification: >6:"+e.getMessage());
            }




            try{
                // Text layer 10 is drawn last, above every texture band; text layers outside -2 to
                // 10 are never requested here.
                textManager.PrepareDraw(elapsedTime, 10);

                textManager.Draw(mvpMatrix);
                if(textManager2 != null) {
                    textManager2.PrepareDraw(elapsedTime, 10);
                    textManager2.Draw(mvpMatrix);
                }
			}catch(java.util.ConcurrentModificationException e){
				Log.e(tag,"ConcurrentModification: txt:8"+e.getMessage());
			}

		}
		


	}//End of Draw






	/**
	 * Returns the value last passed to setUniformscale, or 0 if it was never set.
	 */
	public float getUniformscale() {
		return uniformscale;
	}


	public void setUniformscale(float uniformscale) {
		this.uniformscale = uniformscale;
	}





}

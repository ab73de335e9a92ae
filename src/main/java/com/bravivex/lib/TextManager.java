/*
 * Renders bitmap-font text with OpenGL ES 2.0: glyph metrics are read from a text descriptor into
 * CharFonts, and named TextObject entries in txtcollection are changed through the put methods.
 * Each frame, PrepareDraw(elapsed, zorder) rebuilds timer texts, then PrepareDrawInfo resizes the
 * staging arrays for every visible text. Next, convertTextToTriangleInfo and Drawline turn each
 * visible text of that z-order into one textured, coloured quad per glyph through
 * AddCharRenderInformation. Draw then copies the staging arrays into direct buffers and issues one
 * indexed draw, so PrepareDraw must run first for the arrays to hold the current frame. Positions
 * and sizes are screen fractions multiplied by mScreenWidth and mScreenHeight.
 */
package com.bravivex.lib;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.concurrent.ConcurrentHashMap;

public class TextManager {

	
	
    // Our vertex buffer.
    private FloatBuffer vertexBuffer;
    /**
     * Like vertexBuffer, these are rebuilt from the staging arrays on every Draw call.
     */
    private FloatBuffer colorBuffer;
    private FloatBuffer textureBuffer;
    private ShortBuffer drawListBuffer;

    /**
     * Write cursors into vecs, indices, colors and uvs; PrepareDrawInfo zeroes them and
     * AddCharRenderInformation advances each by the length it copies.
     */
    private int index_vecs;
    private int index_indices;
    private int index_colors;
    private int index_uvs;
    
	/**
	 * Multipliers that turn the fractional positions and sizes of a TextObject into vertex
	 * coordinates; while they are 0 every vertex lands at the origin.
	 */
	public float mScreenWidth = 0.0f;
	public float mScreenHeight = 0.0f;
	
	/**
	 * Pixel size of the font atlas; glyph x, y, width and height are divided by these to get
	 * texture coordinates.
	 */
	public float texture_w = 800.0f;
	public float texture_h = 600.0f;
	
    /**
     * Passed to the s_texture sampler uniform, so it is a texture unit number; the constructor
     * sets it to 0.
     */
    public int texturenr = -1;
    /**
     * Staging arrays for one frame: 3 position floats, 4 colour floats and 2 texture floats per
     * vertex, and 6 indices per glyph.
     */
    private float[] vecs;
    private float[] colors;
    private float[] uvs;
    private short[] indices;
    
    /**
     * Glyph metrics keyed by the decimal character code as a string, e.g. "65" for 'A'; glyph 65
     * also gives the reference width for spaces.
     */
    public ConcurrentHashMap<String, FontChar> CharFonts = new ConcurrentHashMap<String, FontChar>();
    private float uniformscale;
    
    /**
     * Only ever lowered, to the smallest glyph yoffset seen by MeasureString, and kept across
     * calls.
     */
    public float min_offset = 100;
	/**
	 * Extra advance in font pixels added after every glyph, both when measuring and when laying
	 * out.
	 */
	public float xoffset = 0;
    /**
     * A space gets an extra advance of glyph 65's width divided by this, e.g. 36 / 12 = 3 pixels.
     */
    public float spacediv=12.0f;
    
    /**
     * Counter for ids that addText generates when given an empty id; the first such id is "1".
     */
    int text_key = 0;
    
    /**
     * When false, Drawline widens each quad by 8 font pixels without changing the advance, so
     * neighbouring glyphs overlap.
     */
    public boolean spacing_enabled = true;
    

    
	/**
	 * Texts keyed by id; ConcurrentHashMap iterators tolerate additions and removals made while
	 * the render loops run.
	 */
	public ConcurrentHashMap<String, TextObject> txtcollection = new ConcurrentHashMap<String, TextObject> ();

	
	/**
	 * The starting staging arrays are small placeholders; PrepareDrawInfo replaces them before any
	 * glyph is appended.
	 */
	public TextManager(boolean getcharpos, InputStream resource_pos) {
		
		// Load glyph metrics
		if (getcharpos) {
			getCharPosition(resource_pos);
		}
	
		vecs = new float[10 * 3];
		colors = new float[10 * 4];
		uvs = new float[10 * 2];
		indices = new short[10];
		
		texturenr = 0;
		
	}
	
	/**
	 * Reads the descriptor line by line and parses each line where "har id=" appears after the
	 * first character, as in a line starting "char id=".
	 */
	public void getCharPosition(InputStream resource_pos) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(resource_pos));
		String line;
		try {
			line = reader.readLine();
		
	
			while (line != null) {
			    if (line.indexOf("har id=") > 0) {
			    	// start is just past the first '=' on the line, so the id is the text up to
			    	// "x=".
			    	int start = line.indexOf("=") + 1;
			    	int end = line.indexOf("x=");
			    	int id = Integer.parseInt( line.substring(start, end).trim() );
			    	
			    	// Each value starts right after its key, skipping the key's length (2 for
			    	// "x=", 6 for "width=", 8 for "xoffset=") and ends where the next key begins;
			    	// a malformed number throws NumberFormatException to the caller.
			    	start =  end + 2;
			    	end =  line.indexOf("y=");
			    	float x = Float.parseFloat( line.substring(start, end).trim() );
			    	
			    	start =  end + 2;
			    	end =  line.indexOf("width=");
			    	float y = Float.parseFloat( line.substring(start, end).trim() );
			    	
			    	start =  end + 6;
			    	end =  line.indexOf("height=");
			    	float width = Float.parseFloat( line.substring(start, end).trim() );
			    	
			    	start =  end + 7;
			    	end =  line.indexOf("xoffset=");
			    	float height = Float.parseFloat( line.substring(start, end).trim() );
			    	
			    	start =  end + 8;
			    	end =  line.indexOf("yoffset=");
			    	float xoffset = Float.parseFloat( line.substring(start, end).trim() );
			    	
			    	start =  end + 8;
			    	end =  line.indexOf("xadvance=");
			    	float yoffset = Float.parseFloat( line.substring(start, end).trim() );
			    	
			    	// Duplicate ids keep the first definition; later lines for the same id are
			    	// ignored.
			    	if(!CharFonts.containsKey( String.valueOf(id))){
			    		FontChar NewFontChar = new FontChar();
				    	NewFontChar.id = id;
				    	NewFontChar.x = x;
				    	NewFontChar.y = y;
				    	NewFontChar.width = width;
				    	NewFontChar.height = height;
				    	NewFontChar.xoffset = xoffset;
				    	NewFontChar.yoffset = yoffset;
			    		CharFonts.put(String.valueOf(NewFontChar.id), NewFontChar);
			    	}
			        
			    }
			
			    line = reader.readLine();
			}
		
			
			
		} catch (IOException e) {

			// An IOException ends parsing, keeping the glyphs read so far.
			e.printStackTrace();
		}
	
	}
	
	
	/**
	 * Returns 0 both for a missing id and for a stored value of 0; each accessor also points the
	 * object's tm back at this manager.
	 */
	public int getValue(String id)
	{
		TextObject Tob = txtcollection.get(id);
		if(Tob!=null){
			Tob.tm = this;
			return Tob.value;
		}
		return 0;
	}
	/**
	 * Stores the number and its decimal text, e.g. 42 becomes "42", and clears input_static so
	 * later addText calls keep this text; returns null for an unknown id.
	 */
	public TextObject putValue(String id,int value)
	{
		TextObject Tob = txtcollection.get(id);
		if(Tob!=null){
			Tob.input_static = false;
			Tob.value = value;
			Tob.tm = this;
			Tob.text = String.valueOf(value);
			
		}
		return Tob;
	}
	
	public TextObject getObject(String id){
		TextObject Tob = txtcollection.get(id);
		if(Tob!=null){
			Tob.tm = this;
		}
		return Tob;
	}
	/**
	 * Turns the entry into a timer: PrepareDraw reads val as a day count since the Unix epoch (the
	 * unit of System.currentTimeMillis() / 86400000) and rebuilds the text from it every frame.
	 */
	public void putDouble(String id,double val)
	{
		TextObject Tob = txtcollection.get(id);
		if(Tob!=null){
			Tob.input_static = false;
			Tob.val = val;
			Tob.tm = this;
			Tob.time_lapse = true;
			
		}
	}
	/**
	 * Like putValue, clears input_static so addText no longer overwrites this text.
	 */
	public void putText(String id,String value)
	{
		TextObject Tob = txtcollection.get(id);
		if(Tob!=null){
			Tob.input_static = false;
			Tob.tm = this;
			Tob.SetText(value);
		}
	}
	
	public void Remove(String id)
	{
		TextObject Tob = txtcollection.get(id);
		if(Tob!=null){
			txtcollection.remove(id);
		}
	}
	
	/**
	 * A new id stores obj itself. For an existing id, obj is discarded and only its text is
	 * copied, and only while the stored entry is still input_static, so a text set through
	 * putValue, putText or putDouble survives repeated addText calls.
	 */
	public void addText(String id, TextObject obj) {
		if (id.isEmpty())
		{
			++text_key;
			id = String.valueOf(text_key);
		}
		TextObject Tob = txtcollection.get(id);
		if (Tob == null) {
			obj.tm = this;
			obj.SetText(obj.text);
			txtcollection.put(id, obj);
		}
		else {
			Tob.tm = this;
			if (Tob.input_static) {
				Tob.SetText(obj.text);
			}
		}
	}
		
	public void setTextureID(int texnumber) {
		texturenr=texnumber;
	}
	
	/**
	 * Appends one glyph at the write cursors. max is the count of vertices already stored, added
	 * to each local index so the quad points at its own vertices: for the third glyph index_vecs
	 * is 24, max is 8, and 0,1,2,0,2,3 become 8,9,10,8,10,11. PrepareDrawInfo must have sized the
	 * arrays first.
	 */
	public void AddCharRenderInformation(float [] vecs_1,float [] colors_1,float [] uv_1,short [] indices_1) {
		int x;
		
		short max=(short) (index_vecs/3);
		for(x=0;x < vecs_1.length;++x){
			vecs[index_vecs]=vecs_1[x];
			++index_vecs;
		}
		for(x=0;x < colors_1.length;++x){
			colors[index_colors]=colors_1[x];
			++index_colors;
		}
		for(x=0;x < uv_1.length;++x){
			uvs[index_uvs]=uv_1[x];
			++index_uvs;
		}
		for(x=0;x < indices_1.length;++x){
			indices[index_indices]=(short) (indices_1[x]+max);
			++index_indices;
		}
	}
	
	/**
	 * Sizes the staging arrays for every visible text of any z-order, counting each line of
	 * multiline texts. E.g. "12:30" and "Hi" give 5 + 2 + 1 spare = 8 glyphs: 96 position floats,
	 * 128 colour floats, 64 texture floats and 48 indices.
	 */
	public void PrepareDrawInfo()
	{
		index_vecs = 0;
		index_indices = 0;
		index_uvs = 0;
		index_colors = 0;
		int size = 0;
		
		
		for (String key : txtcollection.keySet()) {
			try
			{
				TextObject obj = txtcollection.get(key);
				if (obj.text != null && obj.visible)
				{
					if (obj.multiline)
					{
						for (int i = 0; i < obj.values.size(); i++)
							size += obj.values.get(i).length();
					}
					else
					{
						size += obj.text.length();
					}
				}
			}
			catch(java.util.ConcurrentModificationException ce)
			{
				break;
			}
		}
		// The spare glyph keeps the arrays non-empty when nothing is visible; unfilled slots stay
		// zero, so the extra indices all name vertex 0 and form degenerate triangles that draw
		// nothing.
		size++;
		vecs = null;
		colors = null;
		uvs = null;
		indices = null;
		vecs = new float [4 * (3) * size];  
        colors = new float [4 * 4 * size];
        uvs = new float [4 * 2 * size];
        indices = new short [6 * size];
		
	}
	
	/**
	 * Timer texts of this z-order are rewritten before PrepareDrawInfo runs, because a timer
	 * text's length changes the array size.
	 */
	public void PrepareDraw(float elapsed, int zorder)
	{
		for (String key : txtcollection.keySet()) {
			try{
				TextObject obj = txtcollection.get(key);
				if (obj.text != null && obj.visible){	
					if (zorder == obj.z_order){
						// A timer shows "0" when val is not positive; otherwise the text is
						// replaced below.
						if(obj.time_lapse){
							obj.text = "0";
						}
						if (obj.time_lapse)
						{
							if(!(obj.val > 0.0))
							{
								continue;
							}
							
							

							// Total elapsed seconds, minutes, hours and days since the stored day value
							Double daysBetween = (System.currentTimeMillis() / 86400000d);
							// Whole seconds since val; each (int) cast applies before its
							// division, so mins, hours and days are running totals, not
							// remainders.
							long seconds = (long) (86400 * (daysBetween - obj.val));
							int secs = (int) seconds;
							int mins = (int) seconds / 60;
							int hours = (int) seconds / 60 / 60;
							int days = (int) seconds / 60 / 60 / 24 ;
							
							// Over a day: days and leftover hours, e.g. 90061 s gives 1 day and 25
							// - 24 = 1 hour, "1d1h".
							if(days>0)
							{
								hours = hours - (days * 24);
								obj.text = String.format("%dd%dh",days,hours);
							}
							else if(hours>0)
							{
								// Under a day: hours and minutes, e.g. 3725 s gives 1 hour and 62
								// - 60 = 2 minutes, "01:02"; days is 0 here, so the second
								// subtraction changes nothing.
								mins = mins - (hours * 60);
								mins = mins - (days * 24 * 60);
								obj.text = String.format("%02d:%02d" , hours,mins);
							}
							else if(mins>1)
							{
								// Two minutes up to an hour: e.g. 150 s gives 2 minutes and 150 -
								// 120 = 30 seconds, "02:30".
								secs = secs - (mins * 60);
								secs = secs - (hours * 60 * 60);
								secs = secs - (days * 24 * 60 * 60);
								obj.text = String.format("%02d:%02d" , mins,secs);
							}
							else
							{
							
								// Under two minutes the subtractions cancel in the output, which
								// is the plain seconds total, e.g. 95 s gives secs 35 plus 60,
								// "95".
								mins = mins - (hours * 60);
								secs = secs - (mins * 60);
								
								obj.text = String.format("%d" , secs + (mins * 60));
							}
							
							
							
						}
					}
				}
			}
			catch(java.util.ConcurrentModificationException ce)
			{
				Log.d("opengl","ConcurrentModificationException error!");	
				break;
			}
		}
		
		// Reallocates and rewinds the staging arrays, dropping what the previous call wrote, so
		// Draw only sees glyphs of this z-order.
		PrepareDrawInfo();

			for (String key : txtcollection.keySet()) {
				try
				{
					TextObject obj = txtcollection.get(key);
					if (obj.text != null)
					{			
						
						if(zorder == obj.z_order){
							if (obj.visible) {
								convertTextToTriangleInfo(elapsed,obj);
								
							}
						}
					}
				}
				catch(java.util.ConcurrentModificationException ce)
				{
					break;
				}
			}
	}
	
	/**
	 * Builds new native-order direct buffers from the staging arrays on every call and draws all
	 * indices with one glDrawElements, feeding vPosition (3 floats), a_texCoord (2) and a_Color
	 * (4).
	 */
	public void Draw(float[] mvpMatrix) {
		
		GLES20.glUseProgram(riGraphicTools.sp_Text);
		
		
		ByteBuffer bb = ByteBuffer.allocateDirect(vecs.length * 4);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(vecs);
        vertexBuffer.position(0);
        
        ByteBuffer cc = ByteBuffer.allocateDirect(colors.length * 4);
        cc.order(ByteOrder.nativeOrder());
        colorBuffer = cc.asFloatBuffer();
        colorBuffer.put(colors);
        colorBuffer.position(0);
        
        ByteBuffer cd = ByteBuffer.allocateDirect(uvs.length * 4);
        cd.order(ByteOrder.nativeOrder());
        textureBuffer = cd.asFloatBuffer();
        textureBuffer.put(uvs);
        textureBuffer.position(0);
        
        ByteBuffer dlb = ByteBuffer.allocateDirect(indices.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(indices);
        drawListBuffer.position(0);
        
        int mPositionHandle = GLES20.glGetAttribLocation(riGraphicTools.sp_Text, "vPosition");
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        
        int mTextureCoordinateHandle = 
            	GLES20.glGetAttribLocation(riGraphicTools.sp_Text, "a_texCoord");
    	//TEXTURE
        GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
		
        
        
        
        
        

        
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
        
      //COLORS
        int mColorHandle = GLES20.glGetAttribLocation(riGraphicTools.sp_Text, "a_Color");
        GLES20.glEnableVertexAttribArray(mColorHandle);
        GLES20.glVertexAttribPointer(mColorHandle, 4, GLES20.GL_FLOAT, false,0, colorBuffer);

        
        
        
        int mtrxhandle = GLES20.glGetUniformLocation(riGraphicTools.sp_Text, "uMVPMatrix");
        
        // Pass the projection and view transformation to the shader
        GLES20.glUniformMatrix4fv(mtrxhandle, 1, false, mvpMatrix, 0);

        // get handle to textures locations
        int mSamplerLoc = GLES20.glGetUniformLocation (riGraphicTools.sp_Text, "s_texture" );

        // Set the sampler texture unit to our fonts
        GLES20.glUniform1i ( mSamplerLoc, texturenr);
        
        // Draw the glyph quads
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTextureCoordinateHandle);
        GLES20.glDisableVertexAttribArray(mColorHandle);
        
        
        
        
	}
	
	/**
	 * Measures at most the first total characters in font pixels. x adds width plus xoffset for
	 * each known glyph, plus the extra advance for a space; unknown characters add nothing. y is
	 * the tallest glyph, never less than 78. E.g. "A B" with widths 40, 20, 40, xoffset 0 and
	 * spacediv 12 gives 100 + 40/12 ≈ 103.3. Glyph 65 must be loaded whenever the text holds a
	 * space.
	 */
	public PointF MeasureString(TextObject obj, int total)
	{
		PointF p = new PointF();
        float width=0;
        float height = 78;
		float charwidth;
        FontChar c;

        FontChar c_space = CharFonts.get(String.valueOf(65));
        String tmp_text = obj.text;
        
        for(int cw=0;cw < tmp_text.length();++cw) 
        {
        	if(cw>=total)break;
                char charcode = tmp_text.charAt(cw);
			c = CharFonts.get(String.valueOf((int)charcode));
        	if (c != null)
        	{
        		// Side effect: lowers the shared min_offset.
        		if (c.yoffset < min_offset)
        		{
        			min_offset = c.yoffset;
        		}
        		if (c.height > height)
        			height = c.height;
        				
        		charwidth = c.width;
       

                width = width + charwidth + xoffset;

				if ((int)charcode == 32)
					width = width + (c_space.width/spacediv);

        	}
        }
        p.x = width;
        p.y = height;
        return p;
	}
	
	/**
	 * Same measure over the whole text, without a character limit.
	 */
	public PointF MeasureString(TextObject obj)
	{
		PointF p = new PointF();
        float width=0;
        float height = 78;
		float charwidth;
        FontChar c;

        FontChar c_space = CharFonts.get(String.valueOf(65));
        String tmp_text = obj.text;
        
        for(int cw=0;cw < tmp_text.length();++cw) 
        {
                char charcode = tmp_text.charAt(cw);
			c = CharFonts.get(String.valueOf((int)charcode));
        	if (c != null)
        	{
        		if (c.yoffset < min_offset)
        		{
        			min_offset = c.yoffset;
        		}
        		if (c.height > height)
        			height = c.height;
        				
        		charwidth = c.width;
       

                width = width + charwidth + xoffset;

				if ((int)charcode == 32)
					width = width + (c_space.width/spacediv);

        	}
        }
        p.x = width;
        p.y = height;
        return p;
	}
	
	
	/**
	 * Animates a text from its previous box (xx, yy, ww, hh) to its current one (x, y, w, h) over
	 * max_move_lapse, then emits its glyphs.
	 */
	private void convertTextToTriangleInfo(float elapsed, TextObject obj)
	{
		// A finished animation restarts when the target box has changed since it was last snapped,
		// e.g. after the caller changes x.
		if ((obj.move_lapse >= obj.max_move_lapse) && ((obj.y != obj.yy) || (obj.x != obj.xx) || (obj.w != obj.ww) || (obj.h != obj.hh)))
		{
			obj.move_lapse = 0;
		}
		

		// aphavalue is the progress fraction and weighs the new box: with max_move_lapse 0.5 and
		// elapsed 0.1, the first frame gives 0.2 and draws 0.2 * y + 0.8 * yy.
		if (obj.move_lapse < obj.max_move_lapse)	{
			obj.move_lapse += elapsed;
			obj.aphavalue = (float)obj.move_lapse / (float)obj.max_move_lapse;
		}
		
		// At the end, or every frame when disable_animate is set, the old box snaps to the current
		// one and pending visibility changes apply; aphavalue 0 then weighs only the snapped copy,
		// which equals the target.
		if ((obj.move_lapse >= obj.max_move_lapse) || (obj.disable_animate))
		{
			
			obj.move_lapse = obj.max_move_lapse;
			if (obj.go_invisible)
			{
				obj.visible = false;
				obj.go_invisible = false;
			}
			if (obj.go_visible)
			{
				obj.visible = true;
				obj.go_visible = false;
			}
			obj.yy = obj.y; 
			obj.xx = obj.x;  
			obj.ww = obj.w;
			obj.hh = obj.h;
			obj.aphavalue = 0.0f;
		}
			
		

		// per becomes the one horizontal scale shared by all lines, the smallest ratio over the
		// lines; the starting 100 only bounds it.
		float per = 100.0f;
		
		if (obj.multiline)
		{
			for (int i = 0; i < obj.values.size(); i++)
			{
				PointF p1 = obj.MeasureString(obj.values.get(i));
				// Scales w by the line's measured width relative to max_width * mScreenWidth,
				// capped at max_width; dividing by the measured width gives the line's ratio.
				float widchk = (float)obj.w * ((float)p1.x/(float)(obj.max_width*mScreenWidth));
				
				if (widchk > obj.max_width) 
					widchk = obj.max_width;
				
				float perchk = widchk / (float)p1.x;
				
					
				if (perchk < per)
					per = perchk;
			}
			for(int i = 0; i < obj.values.size(); i++)
			{
				// Line i sits i line heights below obj.y; multiline y and width are not
				// interpolated, only x and h inside Drawline.
				float tmpy = (float)obj.y - ((float)i * obj.h);
				PointF p1 = obj.MeasureString(((String)obj.values.get(i)));
				float tmpw = per * p1.x;
				Drawline(obj, ((String)obj.values.get(i)), tmpy, tmpw);
			}
				
			
		}
		else
		{
			// Single-line texts blend y and width between the old and current box by aphavalue.
			float tmpy = ((float)obj.aphavalue * obj.y) + ((1.0f-(float)obj.aphavalue) * obj.yy);
			float tmpw = ((float)obj.aphavalue * obj.w) + ((1.0f-(float)obj.aphavalue) * obj.ww);
			Drawline(obj, obj.text, tmpy, tmpw);
		}
	}

/**
 * Lays out one line: its measured size dim, in font pixels, maps onto w * mScreenWidth across and
 * h * mScreenHeight up, and x advances per glyph in the same screen-fraction units as obj.x.
 */
void Drawline(TextObject obj, String line, float tmpy,float tmpw)
{
	
	FontChar c_space;
	FontChar c;
	float offset_y = 0.0f;
	
	float x = ((float)obj.aphavalue * obj.x) + ((1.0f-(float)obj.aphavalue) * obj.xx);
	float y =  tmpy;
	float w =  tmpw;
	float h = ((float)obj.aphavalue * obj.h) + ((1.0f-(float)obj.aphavalue) * obj.hh);

	obj.tm = this;

	PointF dim = obj.MeasureString(line);
	

	

	c_space = CharFonts.get(String.valueOf(65));
	for(int cw=0;cw < line.length();++cw)
	{
		
		
		char charcode = line.charAt(cw);
		c = CharFonts.get(String.valueOf((int)charcode));
		
		if (c != null)
		{
			// Atlas pixel rectangle over atlas size, e.g. a glyph at 80, 60 of size 40 x 60 in an
			// 800 x 600 atlas gives left 0.1, right 0.15, bottom 0.1, top 0.2.
			float left = (float)(c.x) / (float)(texture_w);
			float bottom = (float)(c.y) / (float)(texture_h);
			float right = (float)(c.x + c.width) / (float)(texture_w);
			float top = (float)(c.y + c.height) / (float)(texture_h);
			

			float[] verts  = new float[ 3 * 4 ];
			
			// obj.y = above baseline . Screen = center
			offset_y = -(mScreenHeight * h) * (dim.y - (c.yoffset + c.height)) / (float)dim.y;
		
		
			
			// p1 is the top-left corner and p2 the bottom-left. The lower edge sits above y *
			// mScreenHeight by dim.y - yoffset - height and the top edge by dim.y - yoffset, both
			// scaled by mScreenHeight * h / dim.y. E.g. dim.y 78, yoffset 10, height 60, h 0.1 and
			// mScreenHeight 1000 put the edges about 10.3 and 87.2 pixels above y.
			PointF p1 = new PointF( (mScreenWidth * x) ,  (y * mScreenHeight) + ((float)(c.height*(mScreenHeight * h)) / (float)dim.y)  - offset_y);
			PointF p2 = new PointF( (mScreenWidth * x) ,  (y * mScreenHeight) - offset_y);
			PointF p3;
			PointF p4;
			
			if (!spacing_enabled)
			{
				// p3 is bottom-right and p4 top-right; the quad spans c.width (plus 8) as a share
				// of dim.x of the line width.
				p3 = new PointF( (mScreenWidth * x) + ((mScreenWidth * w) * ((float)(c.width + 8.0f)/(float)dim.x)) , ((y * mScreenHeight) - offset_y));
				p4 = new PointF( (mScreenWidth * x) + ((mScreenWidth * w) * ((float)(c.width + 8.0f)/(float)dim.x)) , (y * mScreenHeight) + ((mScreenHeight * h)  *(float)c.height/ (float)dim.y) - offset_y);
			}
			else
			{
				p3 = new PointF( (mScreenWidth * x) + ((mScreenWidth * w) * ((float)c.width/(float)dim.x)) , ((y * mScreenHeight) - offset_y));
				p4 = new PointF( (mScreenWidth * x) + ((mScreenWidth * w) * ((float)c.width/(float)dim.x)) , (y * mScreenHeight) + ((mScreenHeight * h)  *(float)c.height/ (float)dim.y) - offset_y);
			}
			
			
			
			
			// horz_mirror swaps top and bottom corners, turning the glyph upside down; vert_mirror
			// swaps left and right. horz_mirror wins if both are set, and depth is a fixed 0.99.
			if(obj.horz_mirror){
				verts[0] = p2.x; verts[1] = p2.y; verts[2] = 0.99f;
				verts[3] = p1.x; verts[4] = p1.y; verts[5] = 0.99f;
				verts[6] = p4.x; verts[7] = p4.y; verts[8] = 0.99f;
				verts[9] = p3.x; verts[10] = p3.y; verts[11] = 0.99f;
			}
			else if(obj.vert_mirror){
				verts[0] = p4.x; verts[1] = p4.y; verts[2] = 0.99f;
				verts[3] = p3.x; verts[4] = p3.y; verts[5] = 0.99f;
				verts[6] = p2.x; verts[7] = p2.y; verts[8] = 0.99f;
				verts[9] = p1.x; verts[10] = p1.y; verts[11] = 0.99f;
			}
			else{
				verts[0] = p1.x; verts[1] = p1.y; verts[2] = 0.99f;
				verts[3] = p2.x; verts[4] = p2.y; verts[5] = 0.99f;
				verts[6] = p3.x; verts[7] = p3.y; verts[8] = 0.99f;
				verts[9] = p4.x; verts[10] = p4.y; verts[11] = 0.99f;
			}
			float[] tmpc;
			// The first two vertices written take color and the last two take color2 when set; in
			// the unmirrored order, colour blends from the left edge to the right.
			if(obj.color2 != null){
				tmpc=obj.color2;
			}else{
				tmpc=obj.color;
			}
			float[] cols = {
					obj.color[0],obj.color[1],obj.color[2],obj.color[3],
					obj.color[0],obj.color[1],obj.color[2],obj.color[3],
					tmpc[0], tmpc[1], tmpc[2], tmpc[3],
					tmpc[0], tmpc[1], tmpc[2], tmpc[3]
			};
	        // Two triangles over the four vertices, rebased by AddCharRenderInformation.
	        short IndicesText[] = new short[] { 0, 1, 2,
	        		0, 2, 3};
	        float uvs[] = {
	        		left,bottom,		//top-left
	        		left,top,		//bot-left
	        		right,top,		//bot-right
	        		right,bottom};	
	        
	        AddCharRenderInformation(verts,cols,uvs,IndicesText);

	   
	        
			// Advances by glyph width plus xoffset as a share of dim.x of w, plus the space extra
			// for code 32.
			x = x + (((float)c.width + xoffset) * w / (float)dim.x);

	        if((int)c.id == 32)
	        {
	        	x = x + ((float)(c_space.width/spacediv) * w / (float)dim.x);
	        }
	        
	        
			
		}
		else
		{
			// A character with no glyph advances by only the space extra, which still needs glyph
			// 65 loaded.
			x = x + ((float)(c_space.width/spacediv) * w / (float)dim.x);
		}
	}

	
	
	
}


public float getUniformscale() {
	return uniformscale;
}

public void setUniformscale(float uniformScale) {
	this.uniformscale = uniformScale;
}

/**
 * True for six ordered uppercase pairs: Y and A, T and A, V and A, each in either order.
 */
private boolean isMinus(char left, char right) {
    if(left=='Y' && right =='A')
         return true;

    if(left=='A' && right =='Y')
        return true;

    if(left=='T' && right =='A')
        return true;

    if(left=='A' && right =='T')
        return true;

    if(left=='V' && right =='A')
        return true;

    if(left=='A' && right =='V')
        return true;


    return false;
}

	
}

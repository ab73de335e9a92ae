/*
 * A text view that chooses its text size by binary search from 10 to 400 pixels. At each candidate
 * size it measures the hidden mTestView, and stops when the bounds are within 0.5. In single-line
 * mode the width is fitted first, then the size shrinks further if the text is too tall. Otherwise
 * only the height is fitted. A refit runs on first layout, when width and height both change, and
 * in setText once the view has a size.
 */
package com.ixremex.lib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;

public class AutoResizeTextView extends AppCompatTextView {
	private final int MIN_TEXT_SIZE = 10;
	private final int MAX_TEXT_SIZE = 400;
	private static final String TAG = AutoResizeTextView.class
			.getSimpleName();
	private Paint mTestPaint;
	private TextView mTestView;
	private boolean mSingleLine = false;
	/**
	 * Sizes are searched in pixels and divided by this to pass sp to setTextSize. For example, 40
	 * px at scaledDensity 2 is 20 sp.
	 */
	private float mScaledDensityFactor;
	private final float		mThreshold = 0.5f;

	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet set) {
		super(context, set);
		init(context, set);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		Resources r = context.getResources();
		mScaledDensityFactor = r.getDisplayMetrics().scaledDensity;

		mTestView = new TextView(context);
		mTestPaint = new Paint();
		mTestPaint.set(this.getPaint());
		
		ViewTreeObserver vto = this.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		    @Override 
		    public void onGlobalLayout() { 
		        // Passing 0 as the old size lets onSizeChanged's check pass for any nonzero size.
		        // The listener then removes itself, so this runs once.
		        onSizeChanged(getWidth(), getHeight(), 0, 0);
		        AutoResizeTextView.removeOnGlobalLayoutListener(AutoResizeTextView.this, this); 
		    } 
		}); 
	}
	
	public boolean setCustomFont(Context ctx, String asset) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(ctx.getAssets(), asset);
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            return false;
        }
    
        setTypeface(typeface);
        return true;
    }
	
	public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener){ 
	         v.getViewTreeObserver().removeOnGlobalLayoutListener(listener); 
	}

	private void refitText(String text, int textWidth, int textHeight) {
		setMaxWidth(textWidth);
		
		int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
		int availableHeight = textHeight - this.getPaddingTop() - this.getPaddingBottom();
		
		// The test view is limited to the area left inside the padding.
		ViewGroup.LayoutParams testparam = new ViewGroup.LayoutParams(availableWidth, availableHeight);
		mTestView.setLayoutParams(testparam);
		mTestView.setMaxWidth(availableWidth);
		
		float trySize = MAX_TEXT_SIZE;
		float lowerBound = MIN_TEXT_SIZE;
		
		if(mSingleLine){
			// The first try is 205, halfway between 10 and 400. If the text is as wide as the
			// space or wider, the upper bound drops to 205; otherwise the lower bound rises to
			// 205. When the loop ends, lowerBound is the largest tried size that fit, or 10.
			while ((trySize - lowerBound) > mThreshold ) 
	        {
	        	
	            float	currentSize = (trySize + lowerBound) / 2;
	
	            mTestView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
	                    currentSize/this.mScaledDensityFactor);
	            mTestView.setText(text);
	            mTestView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
	           
	            if (mTestView.getMeasuredWidth() >= availableWidth)
	                trySize = currentSize;
	            else
	            	lowerBound = currentSize;
	            
	        }
			
			// Measures at the size set in the last iteration, which may be either bound.
			mTestView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			if(mTestView.getMeasuredHeight() > availableHeight){//scale down to fit height
				// Searches again between the width-fitted size and the minimum, this time against
				// the height.
				trySize = lowerBound;
				lowerBound = MIN_TEXT_SIZE;
				while ((trySize - lowerBound) > mThreshold ) 
		        {
		            float	currentSize = (trySize + lowerBound) / 2;
		
		            mTestView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
		                    currentSize/this.mScaledDensityFactor);
		            mTestView.setText(text);
		            mTestView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

		           
		            if (mTestView.getMeasuredHeight() >= availableHeight)
		                trySize = currentSize;
		            else
		            	lowerBound = currentSize;
		            
		        }
			}
		}
		else{	
	        // Only the measured height decides the size here.
	        while ((trySize - lowerBound) > mThreshold) {
	            float	currentSize = (trySize + lowerBound) / 2;
	
	            mTestView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
	                    currentSize/this.mScaledDensityFactor);
	            mTestView.setText(text);
	            mTestView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
	           
	            if (mTestView.getMeasuredHeight() >= availableHeight)
	                trySize = currentSize;
	            else
	            	lowerBound = currentSize;
	            
	        }
	        
	        mTestPaint.setTextSize(lowerBound);
	        
	        ArrayList<String> lineList = new ArrayList<String>();
	        String[] words = text.split(" "); 
	        for (String word : words){
	            Log.i("tag", "Word: " + word);
	            lineList.add(word);
	        }
	        
	        for (String str: lineList){
	        	float wordWidth = mTestPaint.measureText(str);
	        	if (wordWidth >= availableWidth)
	        		new ArrayList<String>();
	        }
		}
        // lowerBound, in pixels, is what gets applied. If nothing fits, it stays at 10.
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP,lowerBound/this.mScaledDensityFactor);
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {
		super.onTextChanged(text, start, before, after);
		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A change in only one dimension does not trigger a refit.
		if (w != oldw && h != oldh)// width and height have both changed
		{
			refitText(this.getText().toString(), w, h);
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		int width = this.getWidth();
		int height = this.getHeight();
		// Refitting is skipped before layout, when the size is zero, and for empty text. The refit
		// runs before super.setText stores the text.
		if(width > 0 && height > 0 && !text.equals(""))
		{
			refitText(text.toString(), width, height);
		}
		super.setText(text, type);
	}


	@Override
	public void setMaxLines(int maxlines) {
		// Any value other than 1 throws. A value of 1 turns on single-line mode through the
		// override below.
		if (maxlines != 1) {
			throw new UnsupportedOperationException(
					"MaxLines != 1 are not implemented in AutoFitText yet, use TextView instead");
		} else {
			setSingleLine(true);
		}
	}

	@Override
	public void setSingleLine(boolean singleLine) {
		// mSingleLine chooses the width-first branch in refitText.
		mSingleLine = singleLine;
		super.setSingleLine(singleLine);
	}
}

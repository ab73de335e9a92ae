package com.bravivex.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView{

    /**
     * Listener notified when the scroll position changes.
     */
    public interface OnScrollViewListener {
        /**
         * l and t are the new scroll offsets, oldl and oldt the previous ones.
         */
        void onScrollChanged(MyScrollView v, int l, int t, int oldl, int oldt);
    }

    /** The m on scroll view listener. */
    private OnScrollViewListener mOnScrollViewListener;

    /**
     * Instantiates a new my scroll view.
     *
     * @param context the context
     */
    public MyScrollView(Context context) {
        super(context);
    }

    /**
     * Instantiates a new my scroll view.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public MyScrollView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * Instantiates a new my scroll view.
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the def style
     */
    public MyScrollView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    /**
     * Sets the on scroll view listener.
     *
     * @param l the new on scroll view listener
     */
    public void setOnScrollViewListener(OnScrollViewListener l){
        mOnScrollViewListener = l;
    }

    /**
     * On scrollview change.
     *
     * @param l the l
     * @param t the t
     * @param oldl the oldl
     * @param oldt the oldt
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt){
        // The listener sees the change before the superclass handles it.
        if(mOnScrollViewListener!=null){
            mOnScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

}

// Stand-in for com.daasuu.bl.BubbleLayout (BubbleLayout library, not served by any Maven registry).
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout drawn as a speech bubble: a rounded rectangle filled with the bubble colour and a
 * small triangle near the top of the left or right side. The arrow side gets extra padding so the
 * children stay inside the rectangle.
 */
public class BubbleLayout extends FrameLayout {

    private final float arrowWidth;
    private final float arrowHeight;
    private final float arrowTop;
    private final float cornerRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final int[] basePadding;
    private ArrowDirection arrowDirection = ArrowDirection.LEFT;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes are fixed here; the library reads them, with colour and arrow side, from the
        // layout's bl_ attributes, which this stub ignores.
        float dp = context.getResources().getDisplayMetrics().density;
        arrowWidth = 8 * dp;
        arrowHeight = 8 * dp;
        arrowTop = 12 * dp;
        cornerRadius = 8 * dp;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        basePadding = new int[]{getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom()};
        setWillNotDraw(false);
        applyPadding();
    }

    public void setArrowDirection(ArrowDirection arrowDirection) {
        this.arrowDirection = arrowDirection;
        applyPadding();
        invalidate();
    }

    public ArrowDirection getArrowDirection() {
        return arrowDirection;
    }

    /** @param color a colour value (ARGB), not a resource id */
    public void setBubbleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    private void applyPadding() {
        int extra = (int) arrowWidth;
        boolean left = arrowDirection == ArrowDirection.LEFT;
        setPadding(basePadding[0] + (left ? extra : 0), basePadding[1],
                basePadding[2] + (left ? 0 : extra), basePadding[3]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        boolean left = arrowDirection == ArrowDirection.LEFT;
        rect.set(left ? arrowWidth : 0, 0, left ? w : w - arrowWidth, h);
        path.reset();
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        float top = Math.min(arrowTop, Math.max(0, h - arrowHeight));
        if (left) {
            path.moveTo(arrowWidth, top);
            path.lineTo(0, top + arrowHeight / 2);
            path.lineTo(arrowWidth, top + arrowHeight);
        } else {
            path.moveTo(w - arrowWidth, top);
            path.lineTo(w, top + arrowHeight / 2);
            path.lineTo(w - arrowWidth, top + arrowHeight);
        }
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}

/*
 * Draws a row of dots as a page indicator. total is the number of dots, and the 1-based index
 * marks the focused dot, drawn larger and in another colour. setDatas stores these two numbers and
 * invalidates the view. onDraw fills the background, then lazily computes the dot centres in
 * initializeData, centring a row as wide as getMinimumWidth. The centres stay cached in points
 * until total changes.
 */
package com.cyriren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.bralaren.framework.utils.UnitUtils;

public class HNavigate extends View {

    private Point[] points;
    private int total;
    private int index;

    /**
     * Colours are ARGB ints, and the default of 0 is fully transparent. Radii and the margin are
     * raw pixels.
     */
    private int bgColor = 0;
    private int dotMargin = 15;
    
    private int focusDotColor = Color.parseColor("#F0508F");
    private int focusDotRadius = 5;
    
    private int unfocusDotColor = Color.parseColor("#CCCCCC");
    private int unfocusDotRadius = 4;
    

    /**
     * The setters only store values, which are read at the next draw. Centres already cached keep
     * the spacing they were computed with.
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setDotMargin(int dotMargin) {
        this.dotMargin = dotMargin;
    }

    public void setFocusDotColor(int focusDotColor) {
        this.focusDotColor = focusDotColor;
    }

    public void setFocusDotRadius(int focusDotRadius) {
        this.focusDotRadius = focusDotRadius;
    }

    public void setUnfocusDotColor(int unfocusDotColor) {
        this.unfocusDotColor = unfocusDotColor;
    }

    public void setUnfocusDotRadius(int unfocusDotRadius) {
        this.unfocusDotRadius = unfocusDotRadius;
    }

    public HNavigate(Context context) {
        this(context, null);
    }

    public HNavigate(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle(attrs);
    }

    private void initStyle(AttributeSet attrs) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = measureHeight(heightMeasureSpec);
        int widthSize = measureWidth(widthMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Both AT_MOST and EXACTLY take the full spec size; only UNSPECIFIED falls back to the
        // minimum plus 10 px.
        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = getMinimumHeight() + 10;
        }
        return result;
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = getMinimumWidth() + 10;
        }

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(bgColor);
        // Only the background is drawn when there are no dots or the index is outside 1..total.
        if (total < 1 || index < 1 || index > total) {
            return;
        }
        initializeData();
        Paint p = new TextPaint();
        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);
        for (int i = 0; i < total; i++) {
            if (i + 1 == index) {
                p.setColor(focusDotColor);
                canvas.drawCircle(points[i].x, points[i].y, focusDotRadius, p);
            } else {
                p.setColor(unfocusDotColor);
                canvas.drawCircle(points[i].x, points[i].y, unfocusDotRadius, p);
            }
        }
    }

    private void initializeData() {
        if (points != null) {
            return;
        }
        points = new Point[total];
        int viewwidth = getWidth();
        int viewheight = getHeight();
        int totalwidth = this.getMinimumWidth();
        // Example: 5 dots with radii 5 and 4 and a margin of 15 make a 102 px row. In a 300 px
        // view left starts at 99, so with index 1 the first centre is at 104 and the next at 128.
        int left = (viewwidth - totalwidth) / 2;
        for (int i = 0; i < total; i++) {
            int radius;
            if (i + 1 == index) {
                radius = focusDotRadius;
            } else {
                radius = unfocusDotRadius;
            }
            points[i] = new Point();
            // Every centre sits on the vertical midline. Each dot moves left on by its diameter
            // plus the margin.
            points[i].y = viewheight / 2;
            points[i].x = left + radius;
            left += radius * 2 + dotMargin;
        }
    }

    @Override
    public int getMinimumWidth() {
        if (total > 0) {
            // The width is one focused diameter, plus total minus one unfocused diameters, plus a
            // margin between each pair. With no dots it is 200 dp.
            return (total - 1) * unfocusDotRadius * 2 + focusDotRadius * 2
                    + (total - 1) * dotMargin;
        }else{
            return UnitUtils.dip2pix(getContext(), 200);
        }
    }

    @Override
    public int getMinimumHeight() {
        
        if (total > 0) {
            // Tall enough for the larger dot; with no dots the height is 20 dp.
            return Math.max(unfocusDotRadius, focusDotRadius) * 2;
        }
        return UnitUtils.dip2pix(getContext(), 20);
    }

    public void setDatas(int total, int index) {
        // The same total and index does nothing. A new index alone keeps the cached centres and
        // redraws. A new total drops the centres, so they are rebuilt at the next draw.
        if (total == this.total) {
            if (index == this.index) {
                return;
            } else {
                this.index = index;
                invalidate();
            }
        } else {
            this.total = total;
            this.index = index;
            points = null;
            invalidate();
        }
    }
}

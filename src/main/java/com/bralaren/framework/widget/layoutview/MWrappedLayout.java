/*
 * Arranges children in rows that wrap like text. Each child keeps its own natural size, children
 * go left to right with horizontalSpace between them, and a new row starts when the next child or
 * gap would cross the inner width. onMeasure works out the rows and records each row's content
 * width and tallest child in lineHeights. onLayout replays the same wrap tests and uses those
 * records to shift each row for horizontal gravity and each child within its row for vertical
 * gravity, so the two passes must keep identical tests or the row indices stop matching.
 */
package com.bralaren.framework.widget.layoutview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class MWrappedLayout extends ViewGroup {

    /**
     * Gaps in pixels between neighbours in a row and between rows; each setter below requests a
     * new layout only when the value actually changes.
     */
    private int horizontalSpace = 10;
    private int verticalSpace = 10;
    /**
     * Matched by exact value in onLayout: only the center and right values (horizontally) or
     * center and bottom values (vertically) move children, and any other value, including combined
     * flags, leaves them at the left and top.
     */
    private int horizontalGravity = Gravity.LEFT;
    private int verticalGravity = Gravity.TOP;
    /**
     * Rebuilt on every onMeasure with one entry per row; onLayout reads it, so it depends on a
     * preceding measure pass.
     */
    private ArrayList<Size> lineHeights;

    public MWrappedLayout(Context context) {
        super(context);
    }

    public MWrappedLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MWrappedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHorizontalSpace(int value) {
        if (horizontalSpace != value) {
            horizontalSpace = value;

            requestLayout();
        }
    }

    public int getHorizontalSpace() {
        return horizontalSpace;
    }

    public void setVerticalSpace(int value) {
        if (verticalSpace != value) {
            verticalSpace = value;

            requestLayout();
        }
    }

    public int getVerticalSpace() {
        return verticalSpace;
    }

    public void setHorizontalGravity(int value) {
        if (horizontalGravity != value) {
            horizontalGravity = value;

            requestLayout();
        }
    }

    public int getHorizontalGravity() {
        return horizontalGravity;
    }

    public void setVerticalGravity(int value) {
        if (verticalGravity != value) {
            verticalGravity = value;

            requestLayout();
        }
    }

    public int getVerticalGravity() {
        return verticalGravity;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Row widths from lineHeights are compared with this inner width: a row 90 wide in 100
        // gets 5 extra on the left when centered and 10 when right-aligned.
        int actualWidth = r - l - getPaddingLeft() - getPaddingRight();

        int right = r - l - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int maxh = 0;

        int line = 0;
        // Offsets the first row; a row with no recorded entry gets no gravity offset.
        if (line < lineHeights.size()) {
            switch (horizontalGravity) {
                case Gravity.CENTER_HORIZONTAL:
                case Gravity.CENTER:
                    left += (actualWidth - lineHeights.get(line).width) / 2;
                    break;
                case Gravity.RIGHT:
                    left += (actualWidth - lineHeights.get(line).width);
                    break;
                default:
                    left += 0;
                    break;
            }
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            // Same test as onMeasure, with right standing for the padded edge, so a child that
            // would cross it opens the next row.
            if (left + width > right) {
                top += verticalSpace + maxh;
                left = getPaddingLeft();
                maxh = 0;
                line++;
                if (line < lineHeights.size()) {
                    switch (horizontalGravity) {
                        case Gravity.CENTER_HORIZONTAL:
                        case Gravity.CENTER:
                            left += (actualWidth - lineHeights.get(line).width) / 2;
                            break;
                        case Gravity.RIGHT:
                            left += (actualWidth - lineHeights.get(line).width);
                            break;
                        default:
                            left += 0;
                            break;
                    }
                }
            }
            // With a row 30 tall and a child 20 tall, center gives 5 and bottom gives 10; a row
            // recorded with height 0 gives no offset.
            int topmargin = 0;
            if (line < lineHeights.size() && lineHeights.get(line).height > 0) {
                switch (verticalGravity) {
                    case Gravity.CENTER_VERTICAL:
                    case Gravity.CENTER:
                        topmargin = (lineHeights.get(line).height - height) / 2;
                        break;
                    case Gravity.BOTTOM:
                        topmargin = (lineHeights.get(line).height - height);
                        break;
                    default:
                        topmargin = 0;
                        break;
                }
            }
            child.layout(left, top + topmargin, left + width, top + topmargin + height);

            left += width;
            if (height > maxh) {
                maxh = height;
            }

            // After every child but the last, a gap that would cross the edge ends the row at
            // once; this mirrors onMeasure so that row numbers line up with lineHeights.
            if (i != getChildCount() - 1) {
                if (horizontalSpace + left > right) {
                    top += verticalSpace + maxh;
                    left = getPaddingLeft();
                    maxh = 0;
                    line++;
                    if (line < lineHeights.size()) {
                        switch (horizontalGravity) {
                            case Gravity.CENTER_HORIZONTAL:
                            case Gravity.CENTER:
                                left += (actualWidth - lineHeights.get(line).width) / 2;
                                break;
                            case Gravity.RIGHT:
                                left += (actualWidth - lineHeights.get(line).width);
                                break;
                            default:
                                left += 0;
                                break;
                        }
                    }
                } else {
                    left += horizontalSpace;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);

        lineHeights = new ArrayList<>();

        int actualWidth = measureWidth - getPaddingLeft() - getPaddingRight();
        int actualHeight = 0;

        int left = 0;
        int maxh = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A zero spec is UNSPECIFIED with size 0, so each child reports its natural size
            // whatever this view's width.
            child.measure(0, 0);//MeasureSpec.UNSPECIFIED

            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            // Wrapping before placing: left already holds the gap added after the previous child,
            // so the gap is subtracted from the recorded width. With inner width 100, gap 10 and
            // three children 40 wide, the first two reach 90 plus a gap, and the third records
            // Size(90, h).
            if (left + width > actualWidth) {
                actualHeight += verticalSpace + maxh;

                lineHeights.add(new Size(left - horizontalSpace, maxh));

                left = 0;
                maxh = 0;
            }

            left += width;
            if (height > maxh) {
                maxh = height;
            }

            // The last child never gets a trailing gap; in this branch the gap was not yet added,
            // so the row is recorded as left.
            if (i != getChildCount() - 1) {
                if (horizontalSpace + left > actualWidth) {
                    actualHeight += verticalSpace + maxh;

                    lineHeights.add(new Size(left, maxh));

                    left = 0;
                    maxh = 0;
                } else {
                    left += horizontalSpace;
                }
            }
        }

        actualHeight += maxh;

        actualHeight += getPaddingTop() + getPaddingBottom();

        // A final row whose children are all zero height gets no entry, and with no children the
        // height is just the padding.
        if (maxh > 0) {
            lineHeights.add(new Size(left, maxh));
        }

        // Width is always the spec size; height is the content height unless the spec is EXACTLY.
        int measureHeight = measureHeight(heightMeasureSpec, actualHeight);

        setMeasuredDimension(measureWidth, measureHeight);
    }

    protected int measureHeight(int measureSpec, int actualHeight) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = 0;
        if (specMode == MeasureSpec.AT_MOST) {
            result = actualHeight;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = actualHeight;
        }
        return result;
    }

    /**
     * One row: width is its content width without a trailing gap, height is its tallest child.
     */
    public class Size {
        public Size(int w, int h) {
            this.width = w;
            this.height = h;
        }

        public int width = 0;
        public int height = 0;
    }
}

package com.cyriren.external.graffiti;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Free-hand pen: one stroke, a path smoothed through the touch points, drawn with its own paint.
 */
public class PenTool implements ToolInterface, Shapable {
  private static final float TOUCH_TOLERANCE = 4;

  private final Paint mPaint = new Paint();
  private final Path mPath = new Path();
  private final FirstCurrentPosition mPosition = new FirstCurrentPosition();
  private ShapesInterface mShape;
  private boolean mHasDraw = false;

  public PenTool(int color, float size) {
    mPaint.setAntiAlias(true);
    mPaint.setDither(true);
    mPaint.setColor(color);
    mPaint.setStyle(Paint.Style.STROKE);
    mPaint.setStrokeJoin(Paint.Join.ROUND);
    mPaint.setStrokeCap(Paint.Cap.ROUND);
    mPaint.setStrokeWidth(size);
    // The pen's shape strokes its path as it is.
    mShape = new ShapesInterface() {
      @Override
      public void draw(Canvas canvas, Paint paint) {
        canvas.drawPath(getPath(), paint);
      }
    };
  }

  @Override
  public void touchDown(float x, float y) {
    mPath.moveTo(x, y);
    mPosition.firstX = mPosition.currentX = x;
    mPosition.firstY = mPosition.currentY = y;
  }

  @Override
  public void touchMove(float x, float y) {
    float dx = Math.abs(x - mPosition.currentX);
    float dy = Math.abs(y - mPosition.currentY);
    // Tiny moves are skipped; the curve runs through the midpoints of the touch points.
    if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
      mPath.quadTo(mPosition.currentX, mPosition.currentY, (x + mPosition.currentX) / 2,
          (y + mPosition.currentY) / 2);
      mPosition.currentX = x;
      mPosition.currentY = y;
      mHasDraw = true;
    }
  }

  @Override
  public void touchUp(float x, float y) {
    // A tap without moves leaves a dot (round cap on a zero-length line).
    mPath.lineTo(x, y);
    mPosition.currentX = x;
    mPosition.currentY = y;
    mHasDraw = true;
  }

  @Override
  public void draw(Canvas canvas) {
    mShape.draw(canvas, mPaint);
  }

  @Override
  public boolean hasDraw() {
    return mHasDraw;
  }

  @Override
  public void setShap(ShapesInterface shape) {
    mShape = shape;
  }

  @Override
  public FirstCurrentPosition getFirstLastPoint() {
    return mPosition;
  }

  @Override
  public Path getPath() {
    return mPath;
  }
}

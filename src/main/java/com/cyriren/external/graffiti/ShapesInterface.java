/*
 * Shape that renders itself onto a canvas with a supplied paint.
 */
package com.cyriren.external.graffiti;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface ShapesInterface {
  void draw(Canvas canvas, Paint paint);
}

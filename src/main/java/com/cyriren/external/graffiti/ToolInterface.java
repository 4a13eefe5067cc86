/*
 * Tool fed down, move and up touch points that paints to a canvas and reports whether it drew.
 */
package com.cyriren.external.graffiti;

import android.graphics.Canvas;

public interface ToolInterface {
  void touchDown(float x, float y);

  void touchMove(float x, float y);

  void touchUp(float x, float y);

  void draw(Canvas canvas);

  boolean hasDraw();
}

/*
 * Listener interface with hooks for a touch-down and for a completed draw.
 */
package com.cyriren.external.graffiti;

public interface PaintViewCallBack {
  void onTouchDown();
  void onHasDraw();
}

/*
 * Contract for an object that takes a shape and exposes its path and points.
 */
package com.cyriren.external.graffiti;

import android.graphics.Path;

public interface Shapable {

  void setShap(ShapesInterface shape);

  FirstCurrentPosition getFirstLastPoint();

  Path getPath();
}

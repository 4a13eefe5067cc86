/*
 * Plain holder for the first and current point of a gesture.
 */
package com.cyriren.external.graffiti;

public class FirstCurrentPosition {
  public float firstX = 0;
  public float firstY = 0;
  public float currentX = 0;
  public float currentY = 0;
}

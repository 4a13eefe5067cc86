/*
 * Keeps finished strokes in mStrokes, strokes taken off by undo in mUndone, and the stroke being
 * drawn in mCurrent. onTouchEvent creates a PenTool on each touch down with the pen settings of
 * that moment, feeds it the moves, keeps it on touch up and tells the callback. onDraw paints the
 * white ground, then the kept strokes in order, then the stroke in progress. undo and redo move
 * the last stroke between the two lists, which act as stacks.
 */
package com.cyriren.external.graffiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Finger drawing surface on a white ground. Each touch draws one pen stroke with the current
 * colour and size; strokes can be undone and redone.
 */
public class PaintView extends View implements UndoCommand {

  /**
   * List order is drawing order; the last stroke is the first to be undone.
   */
  private final ArrayList<ToolInterface> mStrokes = new ArrayList<ToolInterface>();
  private final ArrayList<ToolInterface> mUndone = new ArrayList<ToolInterface>();
  private ToolInterface mCurrent;
  private int mPenColor = Color.BLACK;
  /**
   * In pixels; used until setPenSize is called.
   */
  private float mPenSize = 5;
  private PaintViewCallBack mCallBack;

  public PaintView(Context context) {
    super(context);
  }

  public void setCallBack(PaintViewCallBack callBack) {
    mCallBack = callBack;
  }

  public void setPenColor(int color) {
    mPenColor = color;
  }

  public void setPenSize(float size) {
    mPenSize = size;
  }

  /**
   * Removes every stroke; nothing is left to undo or redo.
   */
  public void clear() {
    mStrokes.clear();
    mUndone.clear();
    mCurrent = null;
    invalidate();
  }

  /**
   * The drawing as a bitmap of the view's size.
   */
  public Bitmap getBitmap() {
    // Bitmap.createBitmap rejects a zero width or height, as a view has before layout, so each
    // side is at least 1.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()),
        Bitmap.Config.ARGB_8888);
    // draw runs onDraw, so the bitmap has the white ground and also any stroke still in progress.
    draw(new Canvas(bitmap));
    return bitmap;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.drawColor(Color.WHITE);
    for (ToolInterface stroke : mStrokes) {
      stroke.draw(canvas);
    }
    if (mCurrent != null) {
      mCurrent.draw(canvas);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    float x = event.getX();
    float y = event.getY();
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // Colour and size are taken here, so a pen change made mid-stroke only affects the next
        // stroke.
        mCurrent = new PenTool(mPenColor, mPenSize);
        mCurrent.touchDown(x, y);
        if (mCallBack != null) {
          mCallBack.onTouchDown();
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (mCurrent != null) {
          mCurrent.touchMove(x, y);
        }
        break;
      case MotionEvent.ACTION_UP:
        if (mCurrent != null) {
          // PenTool.touchUp always sets hasDraw, so with PenTool every finished touch, a tap
          // included, is kept.
          mCurrent.touchUp(x, y);
          // A new stroke drops the strokes that could have been redone.
          if (mCurrent.hasDraw()) {
            mStrokes.add(mCurrent);
            mUndone.clear();
          }
          mCurrent = null;
          if (mCallBack != null) {
            mCallBack.onHasDraw();
          }
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        // A cancelled stroke is dropped without keeping it or calling the callback.
        mCurrent = null;
        break;
    }
    invalidate();
    // Returning true keeps the move and up events of this gesture coming to this view.
    return true;
  }

  @Override
  public boolean canUndo() {
    return !mStrokes.isEmpty();
  }

  @Override
  public boolean canRedo() {
    return !mUndone.isEmpty();
  }

  @Override
  public void undo() {
    // Needs canUndo to be true; removing from an empty list throws.
    mUndone.add(mStrokes.remove(mStrokes.size() - 1));
    invalidate();
  }

  @Override
  public void redo() {
    // Needs canRedo to be true, for the same reason.
    mStrokes.add(mUndone.remove(mUndone.size() - 1));
    invalidate();
  }
}

/*
 * Undo/redo contract with queries to check availability before undoing or redoing.
 */
package com.cyriren.external.graffiti;

public interface UndoCommand {

  boolean canUndo();

  boolean canRedo();

  void undo();

  void redo();

}

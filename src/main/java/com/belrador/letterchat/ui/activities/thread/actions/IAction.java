package com.belrador.letterchat.ui.activities.thread.actions;

/**
 * Three steps of an undoable action: local change, reversal, and the real operation.
 */
public interface IAction {
     void doInMem();
     void undo();
     void doReal();
}

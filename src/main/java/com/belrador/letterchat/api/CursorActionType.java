/*
 * The two directions a cursor action can take: Newer or Older.
 */
package com.belrador.letterchat.api;

public enum CursorActionType {
    Newer,
    Older
}

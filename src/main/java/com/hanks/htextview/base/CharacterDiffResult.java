/*
 * Plain holder of one character and two indexes, fromIndex and moveIndex, with no behavior.
 */
package com.hanks.htextview.base;

public class CharacterDiffResult {
    public char c;

    public int fromIndex;
    public int moveIndex;
}

/*
 * Declares the callbacks a thread list screen offers: set a title, show or stop loading, show a
 * full list with or without animation, or show a diff with added and removed index ranges.
 */
package com.belrador.letterchat.ui.activities.thread;

import android.util.Pair;

import com.belrador.letterchat.ui.activities.thread.item.AbsMessageItem;

import java.util.List;

public interface IThreadListView {
    public void setTitle(String title);
    public void startLoading();
    public void stopLoading();
    public void displayList(List<AbsMessageItem> items, boolean noAnimation);
    public void diffDisplay(List<AbsMessageItem> items, List<Pair<Integer, Integer>> addRanges, List<Pair<Integer, Integer>> removeRanges);
}

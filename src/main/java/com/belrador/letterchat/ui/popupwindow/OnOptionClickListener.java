/*
 * Receives a tapped option together with its row position.
 */
package com.belrador.letterchat.ui.popupwindow;

public interface OnOptionClickListener<T> {
    void onOptionClick(T t, int position);
}

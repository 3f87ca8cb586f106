/*
 * Callback that OnItemSelectedRunnable calls with the selected item index it reads from a
 * LoopView.
 */
package com.telrinex.widget.wheel;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}

package com.contrarywind.listener;

/**
 * Stand-in for the wheel picker's listener; see WheelView.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}

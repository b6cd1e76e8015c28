package com.contrarywind.adapter;

/**
 * Stand-in for the wheel picker's adapter; see WheelView.
 */
public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);
}

/*
 * Position-indexed, read-only item list with a view type per position.
 */
package com.meldevo.ims.mvplibrary.common;

public interface DataSource<T> {
    int getCount();
    int getItemType(int position);
    T getItem(int position);
}

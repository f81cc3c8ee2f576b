/*
 * Generic row source: a row count and the row of type T at a given position.
 */
package com.vc.interfaces;

public interface SimpleRowDataSource<T> {
	int getRowCount();

    T getRow(int position);
}

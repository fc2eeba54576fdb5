/*
 * Contract a wheel view uses to read its item count, item text and end index, and to register for
 * data-change notices.
 */
package com.zalnelio.mykj.View.DateTimeDialog;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	public int getItemsCount();
	public String getItem(int index);
	public int getMaximumLength();
	public int getEnd();

	public void registerDataSetObserver(DataSetObserver observer);
	public void unregisterDataSetObserver(DataSetObserver observer);
	public View getEmptyItem(View convertView, ViewGroup parent);
}

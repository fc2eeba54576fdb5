package com.zalnelio.mykj.View.calendar;

import com.zalnelio.mykj.View.DateTimeDialog.WheelView;

/**
 * Notified with the old and new current-item values when a wheel's current item changes.
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}

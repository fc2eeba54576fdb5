package com.zalnelio.mykj.View.DateTimeDialog;

import java.util.Locale;

/**
 * Wheel adapter over the integers minValue to maxValue inclusive. Item index i shows
 * minValue + i with two digits, so (0, 23) gives "00" to "23".
 */
public class NumericWheelAdapter extends AbstractWheelAdapter {

    private int minValue;
    private int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    /**
     * Returns null for an index outside the range.
     */
    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            // Locale.ENGLISH keeps ASCII digits whatever the device locale.
            return String.format(Locale.ENGLISH, "%02d", value);
        }
        return null;
    }

    /**
     * Characters of the widest value, e.g. 2 for (0, 59) and 4 for (2000, 2100).
     */
    @Override
    public int getMaximumLength() {
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int maxLen = Math.max(Integer.toString(max).length(), 2);
        if (minValue < 0) {
            maxLen++;
        }
        return maxLen;
    }

    @Override
    public int getEnd() {
        // Index of the last item, as in LuWheelAdapter.
        return getItemsCount() - 1;
    }
}

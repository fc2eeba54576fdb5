/*
 * Wheel adapter that reads from the caller's list of strings by reference, so later changes to
 * that list show in its count, items and end index.
 */
package com.zalnelio.mykj.View.DateTimeDialog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LuWheelAdapter extends AbstractWheelAdapter {

    Context context;
    List<String> dataSource = new ArrayList<>();

    public LuWheelAdapter(Context context, List<String> dataSource) {
        this.context = context;
        this.dataSource = dataSource;
    }

    @Override
    public int getItemsCount() {
        return dataSource.size();
    }

    @Override
    public String getItem(int index) {
        return dataSource.get(index);
    }

    @Override
    public int getMaximumLength() {
        // This returns the number of items, not the length of the longest string.
        return dataSource.size();
    }

    @Override
    public int getEnd() {
        // The last valid index: an empty list gives -1.
        return dataSource.size() - 1;
    }

}

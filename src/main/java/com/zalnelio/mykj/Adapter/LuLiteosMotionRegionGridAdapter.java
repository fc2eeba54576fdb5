/*
 * Backs an 18-row by 32-column selection grid whose state is a caller-supplied list of Integer
 * bitmasks, one per row, where bit col set means cell (row, col) is selected. init must run before
 * the grid is shown, because getView reads the bitmask list it stores. selectRegion and
 * selectAllRegion write into that same list in place and do not refresh the grid, so the caller
 * must call notifyDataSetChanged to repaint.
 */
package com.zalnelio.mykj.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 滿版區域Adapter
 */
public class LuLiteosMotionRegionGridAdapter extends BaseAdapter {

    private static final String TAG = "LuGridAdapter";
    public Context m_context = null;
    private List<Map<String, Integer>> mList = new ArrayList<>();
    private LayoutInflater mInflater = null;
    /**
     * Shared with the caller and changed in place. It needs at least 18 entries, because every row
     * from 0 to 17 is read or written.
     */
    ArrayList<Integer> aiDetRoi = null;

    public LuLiteosMotionRegionGridAdapter(Context context) {
        m_context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Builds 576 cell maps in row-major order, so position = row * 32 + col; for example, position
     * 33 is row 1, column 1.
     */
    public void init(ArrayList<Integer> listaiDetRoi) {
        aiDetRoi = listaiDetRoi;
        mList.clear();
        for (int row = 0; row < 18; row++) {
            for (int column = 0; column < 32; column++) {
                Map<String, Integer> map = new HashMap<>();
                map.put("row", row);
                // The key is spelled "colum", and getView must read it back with that same
                // spelling.
                map.put("colum", column);
                mList.add(map);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < mList.size()) {
            return mList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_motion_region_gird_item, parent, false);
        }
        Map<String, Integer> map = mList.get(position);
        int row = map.get("row");
        int colum = map.get("colum");
        if(isSelectRegionForRow(row, colum))
        {
            convertView.setBackgroundColor(ContextCompat.getColor(m_context, R.color.motion_region_selected_color));
        }
        else
        {
            convertView.setBackgroundColor(ContextCompat.getColor(m_context, R.color.motion_region_normal_color));
        }
        return convertView;
    }

    public boolean isSelectRegionForRow(int row, int col) {
        boolean result = false;
        // A negative row or column reports unselected, but a row past the end of aiDetRoi throws.
        if(row >= 0 && col >= 0) {
            int data = aiDetRoi.get(row);
            // Example: data 5 (binary 101) with col 2 gives (5 >> 2) & 1 = 1, so the cell is
            // selected. With col 1 the result is 0, so that cell is not selected.
            int r = (data >> col) & 1;
            result = r == 1;
        }
        return result;
    }

    public void selectRegion(boolean enable, int row, int col) {
        if(row >= 0 && col >= 0) {
            int data = aiDetRoi.get(row);
            int r = 0;
            if (enable) {
                r = data | (1 << col);
            } else {
                // Clears only bit col. For example, data 7 with col 1 becomes 7 & ~2 = 5.
                r = data & ~(1 << col);
            }
            aiDetRoi.set(row, r);
        }
    }

    public void selectAllRegion(boolean enable) {
        for (int row = 0; row < 18; row++) {
            // 0xFFFFFFFF is the int -1, with all 32 bits set, one for each column.
            aiDetRoi.set(row, enable ? 0xFFFFFFFF : 0);
        }
    }
}

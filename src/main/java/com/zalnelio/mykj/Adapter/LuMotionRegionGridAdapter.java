/*
 * Supplies the cells of the motion-region grid, creating one row/column map per cell in row-major
 * order. getView colors each cell by asking the stored zalnelio_AlarmInfoModel whether that row
 * and column are selected. init must be called before the grid is displayed, because getView
 * dereferences the model. Changes made to the model appear only after notifyDataSetChanged.
 */
package com.zalnelio.mykj.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.DataCenter.Setting.zalnelio_AlarmInfoModel;
import com.zalnelio.mykj.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 12 x 16 motion region grid. Selection state is read from the zalnelio_AlarmInfoModel, not kept
 * here.
 */
public class LuMotionRegionGridAdapter extends BaseAdapter {

    private static final String TAG = "LuGridAdapter";
    public Context m_context = null;
    private List<Map<String, Integer>> mList = new ArrayList<>();
    private LayoutInflater mInflater = null;
    /**
     * Stays null until init, and is only read, never changed, by this adapter.
     */
    zalnelio_AlarmInfoModel alarmInfoModel = null;

    public LuMotionRegionGridAdapter(Context context) {
        m_context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Builds 192 cells, so position = row * 16 + col; for example, position 20 is row 1, column 4.
     * The model is stored by reference, so later changes to it appear on the next refresh.
     */
    public void init(zalnelio_AlarmInfoModel model) {
        this.alarmInfoModel = model;
        mList.clear();
        for (int row = 0; row < 12; row++) {
            for (int column = 0; column < 16; column++) {
                Map<String, Integer> map = new HashMap<>();
                map.put("row", row);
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
        // The key is read back with the same "colum" spelling init uses to write it.
        int colum = map.get("colum");
        // Both branches set the background, so a recycled cell never keeps the previous cell's
        // color.
        if(alarmInfoModel.isSelectRegionForRow(row, colum))
        {
            convertView.setBackgroundColor(ContextCompat.getColor(m_context, R.color.motion_region_selected_color));
        }
        else
        {
            convertView.setBackgroundColor(ContextCompat.getColor(m_context, R.color.motion_region_normal_color));
        }
        return convertView;
    }

}

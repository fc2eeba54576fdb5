package com.zalnelio.mykj.View.GirdView.sghGridLib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid with section headers. When the adapter is a HeaderAdapter, every run of items with the
 * same header id starts on a new row that begins with that header; the rest of the header row
 * and of the section's last row stay empty. Item click and long-click listeners receive the
 * position in the caller's adapter, and headers and empty cells are not clickable. Any other
 * adapter is shown as a plain grid.
 */
public class sghGridView extends GridView {

    /**
     * Adapter that groups its items: items next to each other with the same header id share one
     * header, made by getHeaderView for the first item of the group.
     */
    public interface HeaderAdapter extends ListAdapter {
        long getHeaderId(int position);

        View getHeaderView(int position, View convertView, ViewGroup parent);
    }

    private HeaderWrapperAdapter mWrapper = null;
    private int mLastColumns = -1;
    /**
     * Column count asked for, from android:numColumns or setNumColumns; GridView itself only knows
     * it after layout. Left without an initializer because GridView's constructor sets it.
     */
    private int mRequestedColumns;

    public sghGridView(Context context) {
        super(context);
    }

    public sghGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public sghGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mWrapper != null) {
            mWrapper.release();
            mWrapper = null;
        }
        if (adapter instanceof HeaderAdapter) {
            mWrapper = new HeaderWrapperAdapter((HeaderAdapter) adapter);
            super.setAdapter(mWrapper);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        mRequestedColumns = numColumns;
        if (mWrapper != null) {
            mWrapper.rebuild();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With auto_fit the column count is only known after measuring, so the rows are laid
        // out again once it changes.
        if (mWrapper != null && columnCount() != mLastColumns) {
            mWrapper.rebuild();
        }
    }

    /**
     * Position in the caller's adapter for a grid position, or -1 for a header or empty cell.
     */
    private int translatePosition(int gridPosition) {
        if (mWrapper == null) {
            return gridPosition;
        }
        return mWrapper.itemPosition(gridPosition);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int pos = translatePosition(position);
                if (pos >= 0) {
                    listener.onItemClick(parent, view, pos, id);
                }
            }
        });
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        if (listener == null) {
            super.setOnItemLongClickListener(null);
            return;
        }
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int pos = translatePosition(position);
                if (pos >= 0) {
                    return listener.onItemLongClick(parent, view, pos, id);
                }
                return false;
            }
        });
    }

    private int columnCount() {
        int columns = mRequestedColumns > 0 ? mRequestedColumns : getNumColumns();
        return columns < 1 ? 1 : columns;
    }

    /**
     * Lays the caller's items out in grid cells, inserting a header row before each group.
     */
    private class HeaderWrapperAdapter extends BaseAdapter {
        private static final int SLOT_FILLER = -1;
        private static final int SLOT_HEADER = -2;

        private final HeaderAdapter mAdapter;
        /**
         * For each grid cell: the item position (>= 0), or SLOT_HEADER - position of the group's
         * first item, or SLOT_FILLER.
         */
        private final List<Integer> mSlots = new ArrayList<>();
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                rebuild();
            }

            @Override
            public void onInvalidated() {
                rebuild();
            }
        };

        HeaderWrapperAdapter(HeaderAdapter adapter) {
            mAdapter = adapter;
            mAdapter.registerDataSetObserver(mObserver);
            buildSlots();
        }

        void release() {
            mAdapter.unregisterDataSetObserver(mObserver);
        }

        void rebuild() {
            buildSlots();
            notifyDataSetChanged();
        }

        private void buildSlots() {
            mSlots.clear();
            int columns = columnCount();
            mLastColumns = columns;
            int count = mAdapter.getCount();
            long lastHeader = 0;
            int inRow = 0;
            for (int i = 0; i < count; i++) {
                long headerId = mAdapter.getHeaderId(i);
                if (i == 0 || headerId != lastHeader) {
                    // Close the previous group's last row, then a full row for the header.
                    if (inRow > 0) {
                        for (; inRow < columns; inRow++) {
                            mSlots.add(SLOT_FILLER);
                        }
                    }
                    mSlots.add(SLOT_HEADER - i);
                    for (int c = 1; c < columns; c++) {
                        mSlots.add(SLOT_FILLER);
                    }
                    inRow = 0;
                    lastHeader = headerId;
                }
                mSlots.add(i);
                inRow = (inRow + 1) % columns;
            }
        }

        int itemPosition(int gridPosition) {
            if (gridPosition < 0 || gridPosition >= mSlots.size()) {
                return -1;
            }
            int slot = mSlots.get(gridPosition);
            return slot >= 0 ? slot : -1;
        }

        @Override
        public int getCount() {
            return mSlots.size();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }

        @Override
        public Object getItem(int position) {
            int slot = mSlots.get(position);
            return slot >= 0 ? mAdapter.getItem(slot) : null;
        }

        @Override
        public long getItemId(int position) {
            int slot = mSlots.get(position);
            return slot >= 0 ? mAdapter.getItemId(slot) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return mSlots.get(position) >= 0;
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int slot = mSlots.get(position);
            if (slot == SLOT_FILLER) {
                return mAdapter.getViewTypeCount();
            } else if (slot < 0) {
                return mAdapter.getViewTypeCount() + 1;
            }
            return mAdapter.getItemViewType(slot);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int slot = mSlots.get(position);
            if (slot == SLOT_FILLER) {
                View filler = convertView;
                if (filler == null) {
                    filler = new FillerView(parent.getContext());
                }
                // A reused empty cell may sit in a row of another height, so it is measured again.
                filler.forceLayout();
                return filler;
            } else if (slot < 0) {
                return mAdapter.getHeaderView(SLOT_HEADER - slot, convertView, parent);
            }
            return mAdapter.getView(slot, convertView, parent);
        }
    }

    /**
     * Empty cell. GridView starts the next row below the last cell of a row, so an empty cell
     * takes the height of the cell to its left (cells of a row are added left to right).
     */
    private static class FillerView extends View {
        FillerView(Context context) {
            super(context);
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;
            if (getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) getParent();
                int index = parent.indexOfChild(this);
                if (index > 0) {
                    height = parent.getChildAt(index - 1).getMeasuredHeight();
                }
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }
}

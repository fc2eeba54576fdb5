/*
 * Drives a ListView of setting rows of many kinds from one list of LuSettingItem. Each item's
 * celltype chooses both the view type used for recycling and the layout inflated for a new row.
 * The caller's callback builds a holder for each new row and fills it on every getView call.
 * setDataList replaces the items and asks the list to redraw. If no callback is set when a row is
 * first built, that row gets no holder, and a callback set later receives null for it when the row
 * is recycled.
 */
package com.zalnelio.mykj.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalnelio.mykj.R;

import java.util.ArrayList;
import java.util.List;

public class LuSettingAdapter extends BaseAdapter {
    /**
     * createHolder runs once per newly inflated row, and its result is stored as the view's tag.
     * updateHolder runs on every getView call with that tag, which is null for placeholder rows or
     * when createHolder returned null. Neither call receives the item, only its position.
     */
    public interface LuSettingAdapterCallback{
        public Object createHolder(int pos , View convertView);
        public void updateHolder(int pos , Object holder);
    }

    public final String TAG = this.getClass().getName();

    /**
     * Both this field and Inflater stay null when the constructor gets a null context.
     */
    public Context m_context = null;
    private LayoutInflater Inflater = null;
    /**
     * The adapter's own copy of the caller's items; only setDataList changes it.
     */
    private final List<LuSettingItem> mDataList = new ArrayList<>();
    private LuSettingAdapterCallback mInterface = null;

    public LuSettingAdapter(Context context) {
        if (context == null) {
            return;
        }

        m_context = context;
        Inflater = LayoutInflater.from(m_context);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null here.
        if (position < 0 || position >= mDataList.size()) {
            return null;
        }

        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items move between setDataList calls.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every value from getItemViewType to lie between 0 and this count minus 1.
        // Cell types run from 0 to 31 and this returns 32, so a new cell type must stay below
        // LuSettingItemType_max, and max must grow with it.
        return LuSettingItem.LuSettingItemType_max;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows are recycled only between items of equal celltype, so a convertView passed to
        // getView was built for this item's type.
        LuSettingItem itemModel = mDataList.get(position);
        return itemModel.celltype;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        // Stays null for placeholder rows, for rows built with no callback set, and when
        // createHolder returns null.
        Object holder = null;
        LuSettingItem itemModel = mDataList.get(pos);
        View v = convertView;
        if (v == null) {
            // Pairs that share a layout (general and corner_general, switch and corner_switch,
            // slider and corner_slider) are still separate view types, so their rows are never
            // recycled into each other. Types with no branch here, such as detail_bottom, get an
            // empty placeholder view with no holder.
            if(itemModel.celltype == LuSettingItem.LuSettingItemType_general ||
                itemModel.celltype == LuSettingItem.LuSettingItemType_corner_general)
            {
                // A null parent means the layout root's own width and height attributes are not
                // applied as layout params.
                v = Inflater.inflate(R.layout.view_lu_general_listview_item, null);
            }
            else if(itemModel.celltype == LuSettingItem.LuSettingItemType_general_top)
            {
                v = Inflater.inflate(R.layout.view_lu_general_top_listview_item, null);
            }
            else if(itemModel.celltype == LuSettingItem.LuSettingItemType_split)
            {
                v = Inflater.inflate(R.layout.view_lu_listview_split_item, null);
            }
            else if(itemModel.celltype == LuSettingItem.LuSettingItemType_split_section)
            {
                v = Inflater.inflate(R.layout.view_lu_listview_split_section_item, null);
            }
            else if(itemModel.celltype == LuSettingItem.LuSettingItemType_split_title)
            {
                v = Inflater.inflate(R.layout.view_lu_title_section_item, null);
            }
            else if(itemModel.celltype == LuSettingItem.LuSettingItemType_righttext)
            {
                v = Inflater.inflate(R.layout.view_lu_right_edittext_item, null);
            }
            else if(itemModel.celltype == LuSettingItem.LuSettingItemType_button)
            {
                v = Inflater.inflate(R.layout.view_lu_corner_button_item, null);
            }
            else if(itemModel.celltype == LuSettingItem.LuSettingItemType_switch ||
                    itemModel.celltype == LuSettingItem.LuSettingItemType_corner_switch)
            {
                v = Inflater.inflate(R.layout.view_lu_switcher_listview_item, null);
            }
            else if(itemModel.celltype == LuSettingItem.LuSettingItemType_check)
            {
                v = Inflater.inflate(R.layout.view_lu_checker_listview_item, null);
            }
            else if(itemModel.celltype == LuSettingItem.LuSettingItemType_tip)
            {
                v = Inflater.inflate(R.layout.view_lu_tip_string_item, null);
            }
            else if(itemModel.celltype == LuSettingItem.LuSettingItemType_slider ||
                    itemModel.celltype == LuSettingItem.LuSettingItemType_corner_slider)
            {
                v = Inflater.inflate(R.layout.view_lu_slider_listview_item, null);
            }
            else if(itemModel.celltype == LuSettingItem.LuSettingItemType_center_text)
            {
                v = Inflater.inflate(R.layout.view_lu_center_text_listview_item, null);
            }
            else if(itemModel.celltype == LuSettingItem.LuSettingItemType_devlist)
            {
                v = Inflater.inflate(R.layout.view_lu_devlist_item, null);
            }
            else if(itemModel.celltype == LuSettingItem.LuSettingItemType_wifi_textfield)
            {
                v = Inflater.inflate(R.layout.view_lu_wifi_edittext_item, null);
            }
            else if(itemModel.celltype == LuSettingItem.LuSettingItemType_filelist)
            {
                v = Inflater.inflate(R.layout.view_lu_filelist_item, null);
            }
            else if(itemModel.celltype == LuSettingItem.LuSettingItemType_mosaiclist)
            {
                v = Inflater.inflate(R.layout.view_lu_mosaiclist_item, null);
            }
            else if(itemModel.celltype == LuSettingItem.LuSettingItemType_channel)
            {
                v = Inflater.inflate(R.layout.view_lu_channel_listview_item, null);
            }
            else if(itemModel.celltype == LuSettingItem.LuSettingItemType_cell_button)
            {
                v = Inflater.inflate(R.layout.view_lu_button_cell_item, null);
            }
            else if(itemModel.celltype == LuSettingItem.LuSettingItemType_righttext_fixed)
            {
                v = Inflater.inflate(R.layout.view_lu_right_edittext_fixed_item, null);
            }
            else if (itemModel.celltype == LuSettingItem.LuSettingItemType_message) {
                v = Inflater.inflate(R.layout.view_lu_message_item, null);
            }
            else if (itemModel.celltype == LuSettingItem.LuSettingItemType_message_detail)
            {
                v = Inflater.inflate(R.layout.view_lu_message_detail_item, null);
            }
            else if(itemModel.celltype == LuSettingItem.LuSettingItemType_night_mode_tip)
            {
                v = Inflater.inflate(R.layout.view_liteos_night_mode_tip_item, null);
            }
            else if(itemModel.celltype == LuSettingItem.LuSettingItemType_distance_slider)
            {
                v = Inflater.inflate(R.layout.view_liteos_distance_slider_item, null);
            }
            else if(itemModel.celltype == LuSettingItem.LuSettingItemType_liteos_weektime)
            {
                v = Inflater.inflate(R.layout.view_liteos_motion_weektime_item, null);
            }
            else if(itemModel.celltype == LuSettingItem.LuSettingItemType_liteos_motion_time_detail)
            {
                v = Inflater.inflate(R.layout.view_liteos_motion_time_item, null);
            }
            else if(itemModel.celltype == LuSettingItem.LuSettingItemType_liteos_file)
            {
                v = Inflater.inflate(R.layout.view_liteos_file_item, null);
            }
            else if(itemModel.celltype == LuSettingItem.LuSettingItemType_ble_device)
            {
                v = Inflater.inflate(R.layout.view_ble_device_item, null);
            }
            else if(itemModel.celltype == LuSettingItem.LuSettingItemType_card_internet_speed)
            {
                v = Inflater.inflate(R.layout.item_card_internet_speed, null);
            }

            // v is null only when celltype matched none of the branches above.
            if(v != null)
            {
                if(mInterface!=null)
                {
                    holder = mInterface.createHolder(pos, v);
                }
                if(holder!= null) {
                    v.setTag(holder);
                }
            }
            else
            {
                // The placeholder is built with no tag. When it is recycled later, getTag returns
                // null and updateHolder gets null.
                v = new View(parent.getContext());
            }
        } else {
            // A recycled row brings back the holder made when it was first inflated; createHolder
            // is not called again.
            holder = v.getTag();
        }

        if(mInterface!=null)
        {
            // Runs for new and recycled rows alike, so all binding of data to views must happen
            // here, not in createHolder.
            mInterface.updateHolder(pos, holder);
        }


        return v;
    }

    public void setDataList(List<LuSettingItem> dataList)
    {
        // The items are copied into the adapter's own list, but the LuSettingItem objects
        // themselves are shared with the caller. A null list empties the adapter.
        mDataList.clear();
        if(dataList!=null){
            mDataList.addAll(dataList);
        }
        // Makes the ListView call getCount and getView again for its visible rows.
        notifyDataSetChanged();
    }

    public void setInterface(LuSettingAdapterCallback Interface)
    {
        // With null, new rows get no holder and updateHolder is skipped for every row.
        this.mInterface = Interface;
    }
}

package com.zalnelio.mykj.Adapter.RecyclerView;

import com.zalnelio.mykj.R;

import java.util.HashMap;
import java.util.Map;

/*
    save all type listview for subsequent management

    if you wanna add data source

    map.put(*,*);

    The key is the item type, the value is the layout of that type.
    Models represent data of listview  which must be inherited from BasicRecyclerDataModel to unity.
 */

public class ItemType {


    /**
     * Builds a new map on every call. The key is an item type and the value is its layout; type 0
     * is the only one registered.
     */
    public static Map getItemType() {
        Map listViewMap = new HashMap<Integer, Integer>();

        //entry add
        listViewMap.put(0, R.layout.view_corner_general_item);

        return listViewMap;
    }


}

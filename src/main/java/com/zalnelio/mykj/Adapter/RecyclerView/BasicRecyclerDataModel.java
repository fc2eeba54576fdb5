package com.zalnelio.mykj.Adapter.RecyclerView;

/**
 * Base of the models shown by BasicRecyclerViewAdapter in list mode. The item type picks the row
 * layout through ItemType; 0 is the general row.
 */
public class BasicRecyclerDataModel {

    protected int itemType = 0;

    public int getItemType() {
        return itemType;
    }
}

/*
 * Describes one row of the settings list. celltype selects the row's layout and view type in
 * LuSettingAdapter, cellid is a string key supplied by the caller, cardType places the row within
 * a card group, and a free tag carries any extra data. The type constants are plain ints, so the
 * adapter can compare and return them directly.
 */
package com.zalnelio.mykj.Adapter;

public class LuSettingItem {
    /**
     * Card positions use the range 3001 to 3004, apart from the cell types. They belong in
     * cardType and are read by CardInternetSpeedItemViewHolder.
     */
    public final static int LuSettingItemType_CardType_none               = 3001;
    /** 表示上卡样式 */
    public final static int LuSettingItemType_CardType_top                = 3002;
    /** 表示下卡样式 */
    public final static int LuSettingItemType_CardType_bottom             = 3003;
    /** 表示全卡样式 */
    public final static int LuSettingItemType_CardType_all                = 3004;


    /**
     * Cell types must be unique and lie between 0 and LuSettingItemType_max minus 1, because the
     * adapter returns celltype as its view type. Values 17 and 18 sit among lower groups but still
     * fill the gap after 16.
     */
    public final static int LuSettingItemType_general           = 0;
    public final static int LuSettingItemType_switch            = 1;
    public final static int LuSettingItemType_slider            = 2;
    public final static int LuSettingItemType_detail_bottom     = 3;

    public final static int LuSettingItemType_split_title       = 4;
    public final static int LuSettingItemType_split             = 5;
    public final static int LuSettingItemType_split_section     = 17;

    public final static int LuSettingItemType_cell_button       = 6;
    public final static int LuSettingItemType_button            = 7;
    public final static int LuSettingItemType_righttext         = 8;
    public final static int LuSettingItemType_righttext_fixed   = 18;

    public final static int LuSettingItemType_check             = 9;

    public final static int LuSettingItemType_tip               = 10;
    public final static int LuSettingItemType_center_text       = 11;

    public final static int LuSettingItemType_devlist           = 12;
    public final static int LuSettingItemType_wifi_textfield    = 13;
    public final static int LuSettingItemType_filelist          = 14;
    public final static int LuSettingItemType_mosaiclist        = 15;

    public final static int LuSettingItemType_channel           = 16;

    public final static int LuSettingItemType_message           = 19;
    public final static int LuSettingItemType_message_detail    = 20;
    public final static int LuSettingItemType_general_top       = 21;

    public final static int LuSettingItemType_corner_general    = 22;	    // 圆角Cell
    public final static int LuSettingItemType_corner_switch     = 23;	    // 圆角Cell + Switch
    public final static int LuSettingItemType_corner_slider     = 24;       // 圆角Cell + Slider
    // liteos
    public final static int LuSettingItemType_night_mode_tip    = 25;
    public final static int LuSettingItemType_distance_slider   = 26;
    public final static int LuSettingItemType_liteos_weektime   = 27;
    public final static int LuSettingItemType_liteos_motion_time_detail	= 28;
    public final static int LuSettingItemType_liteos_file	= 29;

    public final static int LuSettingItemType_ble_device    = 30;


    public final static int LuSettingItemType_card_internet_speed = 31;


    /**
     * One more than the highest cell type, 31; raise it whenever a type is added.
     */
    public final static int LuSettingItemType_max               = 32;


    public int celltype;
    public String cellid;
    public int cardType;
    /**
     * Whether the row wants a divider. Only the second constructor sets it; it is false otherwise.
     */
    public boolean bHasBottomLine = false;

    /**
     * Arbitrary data attached to the row; the adapter does not read it.
     */
    private Object tag;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object object){
        this.tag = object;
    }

    /**
     * Defaults to an all-corners card with no divider.
     */
    public LuSettingItem(int type ,String itemid)
    {
        cardType =LuSettingItemType_CardType_all;
        cellid = itemid;
        celltype = type;
        bHasBottomLine = false;
    }

    public LuSettingItem(int type ,String itemid , boolean bBottomline)
    {
        cardType =LuSettingItemType_CardType_all;
        cellid = itemid;
        celltype = type;
        bHasBottomLine = bBottomline;
    }

    /**
     * bHasBottomLine keeps its field default of false here.
     */
    public LuSettingItem(int type , String itemid, int cardType) {
        this.cellid  = itemid;
        this.celltype = type;
        this.cardType = cardType;
    }
}

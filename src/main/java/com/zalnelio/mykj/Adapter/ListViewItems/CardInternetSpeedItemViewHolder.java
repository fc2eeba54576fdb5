/*
 * Binds one row that holds an icon, a title and an editable value, and styles the row as part of a
 * card group when it is built. The constructor finds the child views, then picks the row
 * background and whether the divider shows from the card position passed in.
 */
package com.zalnelio.mykj.Adapter.ListViewItems;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.R;

public class CardInternetSpeedItemViewHolder {
    public ImageView iv_icon;
    public TextView titleTextView;
    public EditText et_vale;
    public View bottomLine;

    public RelativeLayout layout_root;

    public CardInternetSpeedItemViewHolder(Context context, View convertView, int itemType) {
        iv_icon = convertView.findViewById(R.id.iv_icon);
        titleTextView = convertView.findViewById(R.id.tv_title);
        et_vale = convertView.findViewById(R.id.et_vale);
        bottomLine = convertView.findViewById(R.id.bottom_splitline_view);
        layout_root = convertView.findViewById(R.id.rl_item);

        // itemType is a card position (one of the LuSettingItem CardType constants), not a cell
        // type. A lone card and the last row of a card hide the divider, while a flat row and a
        // card's first row show it. Any other value leaves the layout's own background and divider
        // unchanged.
        switch (itemType) {
            case LuSettingItem.LuSettingItemType_CardType_all:
                layout_root.setBackground(context.getDrawable(R.drawable.round_corner_cell_bg));
                bottomLine.setVisibility(View.GONE);
                break;
            case LuSettingItem.LuSettingItemType_CardType_none:
                layout_root.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
                bottomLine.setVisibility(View.VISIBLE);
                break;
            case LuSettingItem.LuSettingItemType_CardType_top:
                layout_root.setBackground(context.getDrawable(R.drawable.card_top_radius_style));
                bottomLine.setVisibility(View.VISIBLE);
                break;
            case LuSettingItem.LuSettingItemType_CardType_bottom:
                layout_root.setBackground(context.getDrawable(R.drawable.card_bottom_radius_style));
                bottomLine.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}

/*
 * Holds the views of one Bluetooth search result row and fills in its label and check mark.
 */
package com.zalnelio.mykj.Adapter.ListViewItems;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelio.mykj.R;
import com.inuker.bluetooth.library.search.SearchResult;

public class LuBLEDeviceItemViewHolde {
    public ImageView checkImgView;
    TextView detailTextview;

    public LuBLEDeviceItemViewHolde(View itemView) {
        checkImgView = itemView.findViewById(R.id.check_imageview);
        detailTextview = itemView.findViewById(R.id.detail_textview);
    }

    /**
     * Shows only the text between the first and second underscore of the advertised name. For
     * example, "cam_A1B2" shows "A1B2", and "cam_A1B2_x" also shows "A1B2".
     */
    public void setBLEDevice(SearchResult result) {
        String name = result.getName();
        String[] spliteds = name.split("_");
        String newName = spliteds[1];
        detailTextview.setText(newName);
    }

    public void setChecked(boolean checked) {
        checkImgView.setImageResource(checked ? R.mipmap.config_checked : R.mipmap.config_unchecked);
    }
}

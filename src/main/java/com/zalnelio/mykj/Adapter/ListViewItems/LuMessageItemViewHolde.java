/*
 * Caches the alias, badge, preview and check views of a message list row for an adapter to fill;
 * only the edit toggle is handled here.
 */
package com.zalnelio.mykj.Adapter.ListViewItems;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelio.mykj.R;

public class LuMessageItemViewHolde {
    public TextView aliasTextView;
    public TextView badgeTextView;
    public ImageView previewImageView;
    public ImageView checkImgView;

    public LuMessageItemViewHolde(View topView){
        aliasTextView = topView.findViewById(R.id.alias_textview);
        badgeTextView = topView.findViewById(R.id.badge_textview);
        previewImageView = topView.findViewById(R.id.preview_imageview);
        checkImgView = topView.findViewById(R.id.check_imageview);
    }

    /**
     * Shows the checkbox only in edit mode; GONE also removes its space from the layout.
     */
    public void setEdit(boolean isEdit){
        checkImgView.setVisibility(isEdit?View.VISIBLE:View.GONE);
    }
}

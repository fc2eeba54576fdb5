/*
 * Binds one mosaic entry to a list row with a name, a preview view, and edit, delete, privacy and
 * play buttons. updateModel keeps the model and tags every button with its virtualDID. It then
 * refreshes the privacy button and preview from that model.
 */
package com.zalnelio.mykj.Adapter.ListViewItems;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnelio.mykj.DataCenter.LuMosaicModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.LuMosaicPreviewView;

public class LuMosaicListItemViewHolde {
    public TextView aliasTextView;
    public LuMosaicPreviewView prewviewView;
    public ImageButton editBtn;
    public ImageButton deletBtn;
    public ImageButton privacyBtn;
    public ImageButton playBtn;

    public LuMosaicListItemViewHolde(Context context,View topView){
        m_context = context;
        aliasTextView = topView.findViewById(R.id.alias_textview);
        prewviewView = topView.findViewById(R.id.preview_view);
        editBtn = topView.findViewById(R.id.edit_btn);
        deletBtn = topView.findViewById(R.id.delete_btn);
        privacyBtn = topView.findViewById(R.id.privacy_btn);
        playBtn = topView.findViewById(R.id.play_btn);
    }

    private Context m_context;
    private LuMosaicModel model = null;
    public void updateModel(Context context,LuMosaicModel mosaicModel){
        model = mosaicModel;
        aliasTextView.setText(model.name);

        // All four buttons share the same tag so click handlers can find which entry a button
        // belongs to.
        editBtn.setTag(model.virtualDID);
        deletBtn.setTag(model.virtualDID);
        privacyBtn.setTag(model.virtualDID);
        playBtn.setTag(model.virtualDID);

        updatePreview();
    }

    private void updatePreview(){
        privacyBtn.setSelected(model.isPrivacy);
        prewviewView.setMosaicModel(model);
    }

    /**
     * Returns null until updateModel has been called.
     */
    public LuMosaicModel getModel(){return model;}
}

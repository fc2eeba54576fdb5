/*
 * Hosts six sensor item views and forwards their add and activate events to a single registered
 * callback. It switches between a normal title bar and an edit bar. In edit mode, the select-all
 * button checks or unchecks every item, and the delete button reports each checked item's position
 * before resetting that item. Outside edit mode, the same delete button asks the callback to exit.
 * Binding info is passed to the items with slot numbers 1 to 6.
 */
package com.zalnelio.mykj.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zalnelio.mykj.DataCenter.LuDisplayBindingInfo;
import com.zalnelio.mykj.R;

import java.util.Arrays;

public class LuLiveSensorView extends LuBasicView implements  View.OnClickListener,LuLiveSensorItemView.LuLiveSensorItemViewCallback{

    private Context m_context = null;
    private LuLiveSensorViewCallback mInterface = null;

    private LuLiveSensorItemView itemView1 ;
    private LuLiveSensorItemView itemView2 ;
    private LuLiveSensorItemView itemView3 ;
    private LuLiveSensorItemView itemView4 ;
    private LuLiveSensorItemView itemView5 ;
    private LuLiveSensorItemView itemView6 ;
    private Button allBtn;
    private Button deleteBtn;
    private LinearLayout titleLayout;
    private LinearLayout editLayout;
    /**
     * True between an edit_btn click and a cancel_btn click; it decides whether delete_btn removes
     * checked items or exits.
     */
    private boolean isEdit = false;
    /**
     * Kept so it can be handed to the items, including when it is set before they exist.
     */
    private LuDisplayBindingInfo bindingInfo;


    public LuLiveSensorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        Init(context);
    }

    public LuLiveSensorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        Init(context);
    }

    public LuLiveSensorView(Context context) {
        super(context);
        Init(context);
    }
    /**
     * Stores the info and gives each item a 1-based slot, so the item inflated from
     * sensor_3_layout receives 3. While itemView1 is still null, the info is only stored.
     */
    public void setBindingInfo(LuDisplayBindingInfo bindingInfo) {
        this.bindingInfo = bindingInfo;
        if (itemView1 != null) {
            itemView1.setBindingInfo(bindingInfo,1);
            itemView2.setBindingInfo(bindingInfo,2);
            itemView3.setBindingInfo(bindingInfo,3);
            itemView4.setBindingInfo(bindingInfo,4);
            itemView5.setBindingInfo(bindingInfo,5);
            itemView6.setBindingInfo(bindingInfo,6);
        }
    }
    /**
     * Inflates the layout into this view and routes every item's callbacks to this view. It starts
     * in normal mode, with the title bar shown and the edit bar gone.
     */
    private void Init(Context context) {
        m_context = context;
        View self = LayoutInflater.from(m_context).inflate(R.layout.view_lu_sensor,this, true);

        itemView1 = self.findViewById(R.id.sensor_1_layout);
        itemView1.setInterface(this);
        itemView2 = self.findViewById(R.id.sensor_2_layout);
        itemView2.setInterface(this);
        itemView3 = self.findViewById(R.id.sensor_3_layout);
        itemView3.setInterface(this);
        itemView4 = self.findViewById(R.id.sensor_4_layout);
        itemView4.setInterface(this);
        itemView5 = self.findViewById(R.id.sensor_5_layout);
        itemView5.setInterface(this);
        itemView6 = self.findViewById(R.id.sensor_6_layout);
        itemView6.setInterface(this);

        allBtn = self.findViewById(R.id.all_button);

        self.findViewById(R.id.cancel_btn).setOnClickListener(this);
        allBtn.setOnClickListener(this);
        deleteBtn = self.findViewById(R.id.delete_btn);
        deleteBtn.setOnClickListener(this);
        self.findViewById(R.id.edit_btn).setOnClickListener(this);
        titleLayout = self.findViewById(R.id.title_layout);
        titleLayout.setVisibility(VISIBLE);
        editLayout = self.findViewById(R.id.edit_layout);
        editLayout.setVisibility(GONE);
        // Pushes any already stored binding info to items that have none yet.
        if (itemView1.getBindingInfo() == null && bindingInfo != null) {
            setBindingInfo(bindingInfo);
        }
    }

    public void setInterface(LuLiveSensorViewCallback mInterface) {
        this.mInterface = mInterface;
    }

    private void initAttrs(Context context, AttributeSet attrs) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Enters edit mode. It swaps the bars, relabels the delete button as delete, and puts
            // all six items into edit mode.
            case R.id.edit_btn:
                isEdit = true;
                titleLayout.setVisibility(GONE);
                editLayout.setVisibility(VISIBLE);
                deleteBtn.setText(R.string.global_delete);

               for (LuLiveSensorItemView itemView : Arrays.asList(itemView1,itemView2,itemView3,
                       itemView4,itemView5,itemView6)) {
                   itemView.setEdit(true);
               }

                break;
            // Leaves edit mode and relabels the delete button as exit. It also clears the
            // select-all button's selected state and text, so the next edit session starts from
            // "select all".
            case R.id.cancel_btn:
                isEdit = false;
                titleLayout.setVisibility(VISIBLE);
                editLayout.setVisibility(GONE);
                deleteBtn.setText(R.string.liveview_ptz_exit);
                for (LuLiveSensorItemView itemView : Arrays.asList(itemView1,itemView2,itemView3,
                        itemView4,itemView5,itemView6)) {
                    itemView.setEdit(false);
                }
                allBtn.setSelected(false);
                allBtn.setText(m_context.getString(R.string.hw_select_all));

                break;
            // The new state comes from the button's own selected flag, not from the items. For
            // example, if the button is unselected, one tap checks all six items and changes the
            // label to unselect-all; a second tap reverses both.
            case R.id.all_button:
                boolean selected = !allBtn.isSelected();
                for (LuLiveSensorItemView itemView : Arrays.asList(itemView1,itemView2,itemView3,
                        itemView4,itemView5,itemView6)) {
                    itemView.setChecked(selected);

                }
                allBtn.setSelected(selected);
                allBtn.setText(m_context.getString(selected ? R.string.hw_un_select_all : R.string.hw_select_all));

                break;
            case R.id.delete_btn:
                // For each checked item, the callback receives that item's position before the
                // item is reset. Items are reset even when no callback is set.
                if (isEdit) {
                    for (LuLiveSensorItemView itemView : Arrays.asList(itemView1,itemView2,itemView3,
                            itemView4,itemView5,itemView6)) {
                        if (itemView.checked()) {
                            if (mInterface != null) {

                                mInterface.willRemovePreset(itemView.getPosition());
                            }
                            itemView.reset();
                        }
                     }

                } else {
                    if (mInterface != null) {
                        mInterface.willExitPreset();
                    }
                }
                break;
        }
    }

    /**
     * Item selection is received but ignored here.
     */
    @Override
    public void didSelectPosition(int position) {

    }

    /**
     * Passes the position through unchanged. The event is dropped if no callback is registered.
     */
    @Override
    public void willAddPresetWithPosition(int position) {

        if (mInterface != null) {
            mInterface.willAddPresetWithPosition(position);
        }
    }

    @Override
    public void willDoingPreset(int position) {
        if (mInterface != null) {
            mInterface.willDoingPreset(position);
        }
    }

    /**
     * Implemented by the host to act on preset positions and on the exit request.
     */
    public interface LuLiveSensorViewCallback {
        void willAddPresetWithPosition(int index);
        void willDoingPreset(int index);
        void willRemovePreset(int index);
        void willExitPreset();
    }

}

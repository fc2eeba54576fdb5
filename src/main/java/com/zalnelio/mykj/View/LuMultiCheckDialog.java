/*
 * Shows a titled list of strings as checkable rows and, on Confirm, passes the selected strings to
 * a callback. The Builder is the list adapter's callback: the adapter asks it to create and bind
 * row holders by position. It answers from mDataList, which mirrors dataList, and from
 * selectedList, which decides each row's checked state. Row taps add or remove strings in
 * selectedList directly, so that list object holds the selection before Confirm is pressed. Cancel
 * only dismisses. create() must build the adapter before reloadData() runs, because reloadData()
 * hands rows to it.
 */
package com.zalnelio.mykj.View;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelio.mykj.Adapter.ListViewItems.LuCheckItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.R;

import java.util.ArrayList;
import java.util.List;

public class LuMultiCheckDialog extends Dialog {

    public LuMultiCheckDialog(Context context) {
        super(context);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.gravity = Gravity.RIGHT;
    }


    public LuMultiCheckDialog(Context context, int themeResId) {
        super(context, themeResId);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.gravity = Gravity.RIGHT;
    }

    /**
     * Builds the dialog and also binds its rows through the LuSettingAdapter callback methods
     * below.
     */
    public static class Builder implements LuSettingAdapter.LuSettingAdapterCallback{

        private Context m_context;

        private LuSettingAdapter mListAdapter = null;
        private ListView mListView = null;
        /**
         * One row per entry of dataList, in the same order, so a list position is also an index
         * into dataList.
         */
        private List<LuSettingItem> mDataList = new ArrayList<>();

        /**
         * These defaults are empty, so the two shorter constructors produce a dialog with no rows
         * and a null title.
         */
        List<String> dataList = new ArrayList<>();
        List<String> selectedList = new ArrayList<>();
        String title;

        public Builder(Context context) {
            this.m_context = context;
        }

        private LuMultiCheckDialogCallback mInterface = null;
        public Builder(Context context, LuMultiCheckDialogCallback listener) {
            this.m_context = context;
            this.mInterface = listener;
        }

        /**
         * The lists are kept by reference. selectedList is the caller's own list and is mutated by
         * row taps.
         */
        public Builder(Context context, String title, List<String> dataList, List<String> selectedList, LuMultiCheckDialogCallback listener) {
            this.m_context = context;
            this.mInterface = listener;

            this.dataList = dataList;
            this.selectedList = selectedList;
            this.title = title;
        }


        /**
         * Rebuilds every row as a check cell from dataList, then hands the list to the adapter. It
         * depends on mListAdapter, which only exists once create() has run.
         */
        private void reloadData() {
            mDataList.clear();
            for(String val : dataList) {
                // 9: checkable item cell
                LuSettingItem item = new LuSettingItem(LuSettingItem.LuSettingItemType_check, val, true);
                mDataList.add(item);
            }

            mListAdapter.setDataList(mDataList);

        }

        public LuMultiCheckDialog create() {

            LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final LuMultiCheckDialog dialog = new LuMultiCheckDialog(m_context, R.style.MyDialogStyle);
            View layout = inflater.inflate(R.layout.view_lu_select_device_dialog, null);


            TextView titleTextView = layout.findViewById(R.id.title_textview);
            titleTextView.setText(title);

            mListView = layout.findViewById(R.id.listview);

            mListAdapter = new LuSettingAdapter(m_context);
            // The adapter is given this builder as its callback before reloadData(), so it can
            // call createHolder and updateHolder as soon as it has rows.
            mListAdapter.setInterface(this);
            mListView.setAdapter(mListAdapter);


            reloadData();



            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes mDataList directly, which matches because the adapter
                    // receives exactly that list.
                    LuSettingItem item = mDataList.get(position);

                    if(item.celltype == LuSettingItem.LuSettingItemType_check) {

                        // Matching is by string equality, so duplicate entries in dataList share
                        // one selection state: with ["A","A"], tapping either row checks both.
                        // cellid is a String, so remove(Object) runs, not removal by index.
                        if(selectedList.contains(item.cellid)) {
                            selectedList.remove(item.cellid);
                        }
                        else {
                            selectedList.add(item.cellid);
                        }
                        // Redraws the rows. updateHolder re-reads selectedList to set each check
                        // mark.
                        mListAdapter.notifyDataSetChanged();
                    }
                }
            });



            layout.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });



            layout.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The callback receives the live selectedList reference, which is also the
                    // list given to the full constructor.
                    if(mInterface != null)
                        mInterface.willSelectList(selectedList);

                    dialog.dismiss();
                }
            });



            dialog.addContentView(layout, new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT));

            dialog.setContentView(layout);

            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);


            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setAttributes(lp);


            return dialog;
        }

        @Override
        public Object createHolder(int position, View view) {
            // Only check-type rows get a holder. reloadData() creates no other type, and any other
            // type would get null here.
            LuSettingItem item = mDataList.get(position);

            if(item.celltype == LuSettingItem.LuSettingItemType_check) {
                return new LuCheckItemViewHolde(m_context, view);
            }

            return null;
        }

        @Override
        public void updateHolder(int position, Object holde) {


            LuSettingItem item = mDataList.get(position);

            if(item == null)
                return;



            if(item.celltype == LuSettingItem.LuSettingItemType_check) {
                LuCheckItemViewHolde hide = (LuCheckItemViewHolde) holde;
                hide.showBottomLine(item.bHasBottomLine);
                hide.titleTextView.setText(item.cellid);
                // The checked state is derived from selectedList on every bind rather than stored
                // in the row, so toggles survive view recycling.
                hide.setChecked(selectedList.contains(item.cellid), false);
            }

        }

        /**
         * Returns the builder without using the view. create() inflates its own layout.
         */
        public Builder setContentView(View view) {
            return this;
        }


    }

    /**
     * Receives the selected strings when Confirm is pressed. Cancel and outside touches do not
     * call it.
     */
    public interface LuMultiCheckDialogCallback {
        public void willSelectList(List<String> selectedList);
    }


}

/*
 * A dialog listing strings for the user to pick one, built by Builder, which reports the chosen
 * row together with the dialog's integer tag. Builder.create inflates the layout and attaches a
 * LuSettingAdapter that calls the builder's createHolder and updateHolder for each row. It then
 * sizes the window from the row count, wires row clicks to dismiss-and-notify, and fills the data
 * last. Callers set the callback and tag on the returned dialog.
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.Adapter.ListViewItems.LuCenterTextItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.R;

import java.util.ArrayList;
import java.util.List;

public class LuChoiseItemDialog extends Dialog {

    private LuChoiseItemDialogCallback mInterface = null;
    private int tag = 0;

    public LuChoiseItemDialog(@NonNull Context context) {
        super(context);
        // Builder.create later sets CENTER gravity on the window, which replaces this RIGHT
        // setting for dialogs it makes.
        getWindow().getAttributes().gravity= Gravity.RIGHT;
    }

    public LuChoiseItemDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        getWindow().getAttributes().gravity= Gravity.RIGHT;

    }

    public void setInterface(LuChoiseItemDialogCallback callback){
        mInterface = callback;
    }

    /**
     * The tag is passed back in didSelectItem, so one callback can tell which dialog a selection
     * came from.
     */
    public void setTag(int ntag){
        tag = ntag;
    }

    public interface LuChoiseItemDialogCallback {
        /**
         * index is the zero-based index into the builder's text list.
         */
        void didSelectItem(int tag,int index);
    }


    public static class Builder implements LuSettingAdapter.LuSettingAdapterCallback {
        private Context m_context;
        private ListView mListView = null;
        private LuSettingAdapter mListAdapter = null;

        public Builder(Context context) {
            this.m_context = context;
        }

        private String mTitle = "";
        private List<String> mTextList = new ArrayList<>();

        public Builder(Context context, String title, List<String> textlist) {
            this.m_context = context;
            mTitle = title;
            mTextList = textlist;
        }

        /**
         * The string whose row is drawn in the highlight colour; null highlights no row.
         */
        private String curValue = null;

        public Builder(Context context, String title, List<String> textlist,String cur) {
            this.m_context = context;
            mTitle = title;
            mTextList = textlist;
            curValue = cur;
        }

        /**
         * Clears the list first, so repeated calls never duplicate rows. It adds one center-text
         * item per string, passing the index as text; the visible text is read from mTextList by
         * position. It needs mListAdapter, which exists only after create.
         */
        public void setDataList() {

            mDataList.clear();

            for (int i = 0; i < mTextList.size(); i++) {
                String titleString = mTextList.get(i);
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_center_text, Integer.valueOf(i).toString(), true));
            }

            mListAdapter.setDataList(mDataList);
        }
        private List<LuSettingItem> mDataList = new ArrayList<>();

        @Override
        public Object createHolder(int pos, View convertView) {
            // Only center-text items get a holder; any other type returns null, which updateHolder
            // then skips.
            if(mDataList.get(pos).celltype == LuSettingItem.LuSettingItemType_center_text){
                return new LuCenterTextItemViewHolde(convertView);

            }else {
                return null;
            }
        }

        @Override
        public void updateHolder(int pos, Object holder) {
            if(holder == null){
                return;
            }
            LuSettingItem item = mDataList.get(pos);
            if(item == null){
                return;
            }

            LuCenterTextItemViewHolde centerTextItemViewHolde = (LuCenterTextItemViewHolde)holder;
            centerTextItemViewHolde.titleTextView.setText(mTextList.get(pos));
            // The row equal to curValue gets the highlight colour and every other row gets the
            // general colour. Recycled rows therefore never keep an earlier highlight.
            if(curValue != null && mTextList.get(pos).equals(curValue)){
                centerTextItemViewHolde.titleTextView.setTextColor(ContextCompat.getColor(m_context,R.color.theamHighlightColor));
            }else {
                centerTextItemViewHolde.titleTextView.setTextColor(ContextCompat.getColor(m_context,R.color.generalTextColor));
            }
            // The last row never shows a bottom line; with 3 items, rows 0 and 1 follow the item
            // flag and row 2 shows none.
            centerTextItemViewHolde.showBottomLine(item.bHasBottomLine && pos < mDataList.size()-1);
        }

        /**
         * Create the custom dialog
         */
        public LuChoiseItemDialog create() {
            LayoutInflater inflater = (LayoutInflater) m_context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme

            LuChoiseItemDialog dialog = new LuChoiseItemDialog(m_context, R.style.MyDialogStyle);
            View layout = inflater.inflate(R.layout.view_lu_choise_item_dialog_view, null);

            mListView = layout.findViewById(R.id.listview);
            mListAdapter = new LuSettingAdapter(m_context);
            mListAdapter.setInterface(this);
            mListView.setAdapter(mListAdapter);

            // A null title hides the whole top bar, while the default empty string keeps the bar
            // with blank text.
            if(mTitle ==null )
            {
                layout.findViewById(R.id.top_layout).setVisibility(View.GONE);
            }else{
                ((TextView) layout.findViewById(R.id.title_textview)).setText(mTitle);
            }
            ((TextView) layout.findViewById(R.id.cancel_textview)).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // 关闭dialog
                    dialog.dismiss();
                }
            });

            // create the dialog
            dialog.addContentView(layout, new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            // More than four items cap the list at 4.5 row heights, and fewer use rows × height,
            // with the height truncated before multiplying. Two title heights are added
            // afterwards. With a 50px row and a 44px title, 3 items give 150 + 88 = 238px, 10 give
            // 225 + 88 = 313px, and 0 give 88px.
            if(mTextList.size() > 4){
                lp.height = (int) (m_context.getResources().getDimension(R.dimen.general_margin_50) * 4.5);
            }else {
                lp.height = (int) m_context.getResources().getDimension(R.dimen.general_margin_50) * mTextList.size();
            }
            lp.height = (int) (lp.height + m_context.getResources().getDimension(R.dimen.dialog_title_height) * 2.0F);
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setAttributes(lp);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Without a callback, a row click does nothing, not even dismiss. With one,
                    // the dialog closes before didSelectItem receives the tag and the zero-based
                    // position.
                    if (dialog.mInterface != null) {
                        dialog.dismiss();
                        dialog.mInterface.didSelectItem(dialog.tag,position);
                    }
                }
            });
            // Runs last because it needs mListAdapter, which was created above.
            setDataList();
            return dialog;
        }

        public Builder setContentView(View v) {
            return this;
        }
    }
}

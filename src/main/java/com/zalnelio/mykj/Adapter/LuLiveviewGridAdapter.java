/*
 * Shows a grid of control buttons, each backed by a JSONObject holding image, selectimage and
 * title resource ids, an identifier and an optional selected flag. Taps are passed to the
 * LuLiveBottomView callback as the identifier and the button's current selected state. The
 * "g_speakIdentifier" button instead reports press and release so it can act as hold-to-talk.
 * selectController and deSelectController write the selected flag into the JSON and refresh the
 * grid, and updateItem then draws the highlighted or normal image and title color.
 */
package com.zalnelio.mykj.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.LuLiveBottomView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LuLiveviewGridAdapter extends BaseAdapter {

    private static final String TAG = "LuGridAdapter";
    public Context m_context = null;
    /**
     * Holds the same JSONObject references the caller passed in, so selected flags written here
     * are visible to anyone else holding those objects.
     */
    private List<JSONObject> mList = new ArrayList<>();
    private LayoutInflater mInflater = null;
    private GridView mGridView = null;
    private LuLiveBottomView.LuLiveBottomViewCallback mInterface = null;

    public LuLiveviewGridAdapter(Context context, GridView view) {
        m_context = context;
        mInflater = LayoutInflater.from(context);
        mGridView = view;
        init();
    }

    public LuLiveviewGridAdapter(Context context, List<JSONObject> list, GridView view) {
        m_context = context;
        mInflater = LayoutInflater.from(context);
        mGridView = view;
        synchronized (mList) {
            mList.clear();
            mList.addAll(list);
        }

        init();
    }

    /**
     * Replaces the whole list and repaints. The caller's list object itself is not kept.
     */
    public void setList(List<JSONObject> list) {
        synchronized (this) {
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void setInterface(LuLiveBottomView.LuLiveBottomViewCallback interfaces) {
        mInterface = interfaces;
    }

    /**
     * Marks only the first entry with a matching identifier. An entry lacking "identifier" throws
     * JSONException, which is logged and skipped, and the grid is refreshed even when nothing
     * matched.
     */
    public void selectController(String identifier) {
        for (JSONObject object : mList) {
            try {
                if(object.getString("identifier").equals(identifier)) {
                    object.put("selected", true);
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        notifyDataSetChanged();
    }

    public void deSelectController(String identifier) {
        for (JSONObject object : mList) {
            try {
                if(object.getString("identifier").equals(identifier)) {
                    object.put("selected", false);
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A matching entry without a "selected" key does not end the search. The method returns false
     * when nothing matches or when no matching entry has the key.
     */
    public boolean isSelectForIdentify(String identifier) {
        for (JSONObject object : mList) {
            try {
                if(object.getString("identifier").equals(identifier)) {
                    if (object.has("selected")) {
                        return object.getBoolean("selected");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < mList.size()) {
            return mList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
	{
        // Listeners are attached only when a view is first inflated. They read the identifier from
        // the button's tag at event time, and updateItem re-tags the button on every bind, so a
        // recycled view always reports the item it currently shows.
        LiveviewGirdItemHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_lu_liveview_gird_item, parent, false);
            holder = new LiveviewGirdItemHolder(convertView);
            convertView.setTag(holder);
            holder.mIconBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isSelected is the state before the tap. The adapter does not toggle it, and
                    // the displayed state changes only through select/deSelectController.
                    itemClickedAction((String)v.getTag(), ((ImageButton)v).isSelected());
                }
            });

            holder.mIconBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    String identifier = (String)v.getTag();
                    // Returning true consumes every touch event for the speak button, so its click
                    // listener never fires and only press/release is reported. Other buttons
                    // return false and receive normal clicks.
                    if(identifier.equals("g_speakIdentifier")) {
                        int action = event.getAction();
                        switch (action) {
                            case MotionEvent.ACTION_DOWN: {
                                if (mInterface != null) {
                                    mInterface.longPressIdntifier("g_speakIdentifier", true);
                                }
                                break;
                            }
                            case MotionEvent.ACTION_UP:
                            // Cancel is handled like a release so the press state is closed even
                            // when the gesture is taken away, for example by the grid scrolling.
                            case MotionEvent.ACTION_CANCEL: {
                                if (mInterface != null) {
                                    mInterface.longPressIdntifier("g_speakIdentifier", false);
                                }
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
            });
        } else {
            holder = (LiveviewGirdItemHolder) convertView.getTag();
        }

        // 获取每一项的数据
        JSONObject jsonObject = mList.get(position);
        holder.updateItem(m_context, jsonObject);
        return convertView;
    }

    private void itemClickedAction(String identifier, boolean isSelected) {
        if (mInterface != null) {
            mInterface.didSelectedControl(identifier, isSelected);
        }
    }

    public void init() {

    }

    public static class LiveviewGirdItemHolder {
        public ImageButton mIconBtn;
        public TextView mTitleTextview;

        public LiveviewGirdItemHolder(View view) {
            mIconBtn = view.findViewById(R.id.icon_btn);
            mTitleTextview = view.findViewById(R.id.title_textview);
        }

        /**
         * Reads all required keys before touching the views. A missing image, selectimage, title
         * or identifier key therefore throws before any change, is logged, and leaves the recycled
         * view showing its previous item.
         */
        public void updateItem(Context context, JSONObject jsonObject) {

            try {
                int image = jsonObject.getInt("image");
                int selectImage = jsonObject.getInt("selectimage");
                int titleId = jsonObject.getInt("title");
                String identifier = jsonObject.getString("identifier");
                boolean isSelect = false;
                if(jsonObject.has("selected")) {
                    isSelect = jsonObject.getBoolean("selected");
                }
                mIconBtn.setSelected(isSelect);
                // title holds a string resource id, so this overload resolves the text from
                // resources.
                mTitleTextview.setText(titleId);
                // The image and color follow the flag just set: selectimage with the highlight
                // color, otherwise image with white.
                if(mIconBtn.isSelected()) {
                    mIconBtn.setImageResource(selectImage);
                    mTitleTextview.setTextColor(ContextCompat.getColor(context, R.color.theamHighlightColor));
                } else {
                    mIconBtn.setImageResource(image);
                    mTitleTextview.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                }

                // Set last; the click and touch listeners read this tag to know which control they
                // belong to.
                mIconBtn.setTag(identifier);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

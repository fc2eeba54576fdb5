/*
 * A RecyclerView adapter that runs in one of two modes. In single-layout mode (first constructor),
 * a fixed count of items all inflate one layout resource. In model mode (second constructor), each
 * BasicRecyclerDataModel's item type is mapped to a layout through ItemType. Holder setup, binding
 * and clicks are handed to an OnRecyclerViewCallBack; until one is set, items inflate but stay
 * unbound and clicks are dropped. The inner ViewHolder caches child views by id and wraps common
 * setters.
 */
package com.zalnelio.mykj.Adapter.RecyclerView;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ctetin.expandabletextviewlibrary.ExpandableTextView;
import com.zalnelio.mykj.R;

import java.util.ArrayList;
import java.util.Map;

public class BasicRecyclerViewAdapter extends RecyclerView.Adapter<BasicRecyclerViewAdapter.ViewHolder> {
    private ArrayList<BasicRecyclerDataModel> mDatas = new ArrayList<>();
    private int mDataSize = 0;
    /**
     * -1 selects model mode. Any other value is the layout resource inflated for every item, and
     * it is also reported as the view type.
     */
    private int mOnlyLayoutId = -1;
    private OnRecyclerViewCallBack mInterface;


    /**
     * modelItemType is treated as a layout resource id, not an ItemType key, because getLayoutId
     * returns it unchanged. mDatas stays an empty list in this mode.
     */
    public BasicRecyclerViewAdapter(int itemSize, int modelItemType) {
        mDataSize = itemSize;
        mOnlyLayoutId = modelItemType;
    }

    /**
     * Keeps the caller's list itself, so later edits to it only show after updaterAdapter or a
     * notify call.
     */
    public BasicRecyclerViewAdapter(ArrayList<BasicRecyclerDataModel> model) {
        this.mDatas = model;
        mOnlyLayoutId = -1;
    }

    /**
     * Only has an effect in single-layout mode; in model mode getItemCount ignores mDataSize.
     */
    public void updaterOnlyAdapter(int size) {
        mDataSize = size;
        notifyDataSetChanged();
    }

    /**
     * Does not touch mOnlyLayoutId, so an adapter built in single-layout mode keeps taking its
     * count and type from mDataSize and the fixed layout.
     */
    public void updaterAdapter(ArrayList<BasicRecyclerDataModel> model) {
        this.mDatas = model;
        notifyDataSetChanged();
    }


    /**
     * get the id of UI which has set as constant value
     */
    public int getLayoutId(int viewType) {

        // In single-layout mode the view type already is the layout id. Otherwise viewType is used
        // as a key into the ItemType map, which is rebuilt on each call; for example, type 0 gives
        // R.layout.view_corner_general_item.
        if (mOnlyLayoutId == viewType) {
            return viewType;
        }

        Map listViewMap = ItemType.getItemType();

        int layoutId = (int) listViewMap.get(viewType);
        return layoutId;
    }

    @Override
    public int getItemViewType(int position) {
        if (mOnlyLayoutId != -1) {
            return mOnlyLayoutId;
        }
        BasicRecyclerDataModel model = mDatas.get(position);
        return model.getItemType();
    }


    @Override
    public int getItemCount() {
        if (mOnlyLayoutId != -1) {
            return mDataSize;
        }
        return mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // attachToRoot is false because RecyclerView attaches the view itself; the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(getLayoutId(viewType), viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        if (mInterface != null) {
            // Runs once per created holder, while updateHolder runs on every bind. One-time wiring
            // such as setClickListener therefore belongs here.
            mInterface.initHolder(holder, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        if (mInterface != null) {
            mInterface.updateHolder(i, viewHolder);
        }
    }

    public void setInterface(OnRecyclerViewCallBack anInterface) {
        mInterface = anInterface;
    }

    public interface OnRecyclerViewCallBack {

        /**
         * invoked when an item is allocated view
         *
         * @param holder the view binded this page
         */
        void initHolder(ViewHolder holder, int type);


        /**
         * invoked when viewholder be set data
         *
         * @param position item index
         * @param holder   the view binded this page
         */
        void updateHolder(int position, ViewHolder holder);

        void recyclerOnClickListener(int position, View v);

        boolean recyclerOnLongClickListener(int position, View v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        private View mItemView;
        private SparseArray<View> mViews;

        public ViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            mViews = new SparseArray<>();
            // Clicks anywhere on the item reach this holder and are forwarded to the callback with
            // the item's position.
            mItemView.setOnClickListener(this);
            mItemView.setOnLongClickListener(this);
        }

        /**
         * Looks the id up once and caches the result. A null result is also cached, but
         * SparseArray.get returns null for it, so the search runs again next time. The unchecked
         * cast means a wrong target type fails with ClassCastException at the caller.
         */
        public <T extends View> T getView(int viewId) {
            View view = mViews.get(viewId);
            if (view == null) {
                view = mItemView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            return (T) view;
        }

        public void setTag(int viewId, Object tag) {
            getView(viewId).setTag(tag);
        }

        public void setText(int viewId, String text) {
            TextView textView = getView(viewId);
            textView.setText(text);
        }

        public void setText(int viewId, int strId) {
            TextView textView = getView(viewId);
            textView.setText(strId);
        }


        public void setImage(int viewId, int imageId) {
            ImageView imageView = getView(viewId);
            imageView.setImageResource(imageId);
        }

        public void setExpandableText(int viewId, String text) {
            ExpandableTextView expandableTextHolder = getView(viewId);
            expandableTextHolder.setContent(text);
        }

        /**
         * Takes View.VISIBLE, INVISIBLE or GONE; -1 leaves the current visibility unchanged.
         */
        public void setViewVisibility(int viewId, int visibility) {

            View view = getView(viewId);
            if (visibility != -1) {
                view.setVisibility(visibility);
            }
        }

        public void setImageUrl(Context context, int viewId, String imgUrl) {
            ImageView imageView = getView(viewId);

            // Glide shows the placeholder image until the URL has loaded.
            Glide.with(context).load(imgUrl).placeholder(R.mipmap.sensor_default_preview).into(imageView);
        }

        /**
         * Routes the child's click into onClick, so the callback receives that child as v and can
         * tell clicks apart by v.getId().
         */
        public void setClickListener(int viewId) {
            View view = mItemView.findViewById(viewId);
            view.setOnClickListener(this);
        }

        /**
         * The listener is set directly on the child and never passes through the callback.
         */
        public void setOnLongClickListener(int viewId, View.OnLongClickListener linstener) {
            View view = mItemView.findViewById(viewId);
            view.setOnLongClickListener(linstener);

        }

        @Override
        public void onClick(View v) {
            if (mInterface != null) {
                // getLayoutPosition gives the position as currently laid out, which can lag the
                // adapter data while updates are pending.
                mInterface.recyclerOnClickListener(getLayoutPosition(), v);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mInterface != null) {
                // Returning true consumes the long press so no click follows it.
                return mInterface.recyclerOnLongClickListener(getLayoutPosition(), v);
            }
            return false;
        }
    }
}

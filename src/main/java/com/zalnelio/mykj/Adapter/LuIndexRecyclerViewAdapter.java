/*
 * Binds a list of LuIndexSelectModel rows into RecyclerView rows that show a title, a detail and
 * an index header, and forwards row clicks to one optional listener. Neighbouring rows with the
 * same index share a single header, so rows are expected in index order.
 */
package com.zalnelio.mykj.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnelio.mykj.R;

import java.util.List;

/**
 * RecyclerView adapter for LuIndexSelectModel rows. The first row of each run of equal index
 * values shows that index value above it as a group title.
 */
public class LuIndexRecyclerViewAdapter extends RecyclerView.Adapter<LuIndexRecyclerViewAdapter.IndexViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private List<LuIndexSelectModel> mDatas;
    private OnItemClickListener mOnItemClickListener = null;

    /**
     * The list is kept, not copied.
     */
    public LuIndexRecyclerViewAdapter(List<LuIndexSelectModel> datas) {
        mDatas = datas;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public IndexViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lu_index_recycler_view, parent, false);
        return new IndexViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final IndexViewHolder holder, int position) {
        LuIndexSelectModel model = mDatas.get(position);
        holder.titleTextView.setText(model.getTitle());
        holder.detailTextView.setText(model.getDetail());

        String index = model.getIndexValue();
        // Rows with index A, A, B show the header on rows 0 and 2 only. The index value must not
        // be null, because equals is called on it.
        boolean firstOfGroup = (position == 0) || !index.equals(mDatas.get(position - 1).getIndexValue());
        holder.indexTextView.setVisibility(firstOfGroup ? View.VISIBLE : View.GONE);
        holder.indexTextView.setText(index);

        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at click time, so it stays right after rows move
                    // without a rebind. It can be NO_POSITION while the row is being removed.
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    public static class IndexViewHolder extends RecyclerView.ViewHolder {
        TextView indexTextView;
        View contentView;
        TextView titleTextView;
        TextView detailTextView;

        public IndexViewHolder(View itemView) {
            super(itemView);
            indexTextView = itemView.findViewById(R.id.tv_index);
            contentView = itemView.findViewById(R.id.rl_content);
            titleTextView = itemView.findViewById(R.id.title_textview);
            detailTextView = itemView.findViewById(R.id.detail_textview);
        }
    }
}

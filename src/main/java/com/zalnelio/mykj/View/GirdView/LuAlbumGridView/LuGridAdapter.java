/*
 * Connects a list of local album files to the sectioned sghGridView, which groups adjacent files
 * into sections by getHeaderId and asks this adapter for each section's header and cells. setList
 * stores the caller's list, and notifyDataSetChanged makes the grid rebuild its rows and redraw.
 * Selection lives in each file's isSelected flag, so the counts and selected files reflect
 * whatever the broadcast receiver or the caller last wrote there. The receiver is registered in
 * the constructor, so each adapter needs a matching removeReceivers call.
 */
package com.zalnelio.mykj.View.GirdView.LuAlbumGridView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalnelio.mykj.Activity.Album.LuLocalAlbumActivity;
import com.zalnelio.mykj.DataCenter.LuLocalFileModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.View.GirdView.sghGridLib.sghGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Album grid adapter: square thumbnails grouped under a header per day (getHeaderID). In edit
 * mode every cell shows a check mark for its file's isSelected. Edit mode and select-all follow
 * the broadcasts LuLocalAlbumActivity sends; leaving edit mode clears every selection.
 */
public class LuGridAdapter extends BaseAdapter implements sghGridView.HeaderAdapter {
    private static final String TAG = "LuGridAdapter";

    private Context m_context = null;
    private sghGridView mGridView = null;
    private LayoutInflater mInflater = null;
    /**
     * Starts empty so getCount and the selection loops work before setList; after setList it is
     * the caller's list itself.
     */
    private List<LuLocalFileModel> mList = new ArrayList<>();

    /**
     * Written by the receiver and read on every bind to show or hide the check marks.
     */
    public boolean mIsEdit = false;

    public LuGridAdapter(Context context, sghGridView gridView) {
        m_context = context;
        mGridView = gridView;
        mInflater = LayoutInflater.from(context);
        // Registration is tied to m_context, so the receiver stays attached to that context until
        // removeReceivers is called.
        registerReceivers();
    }

    /**
     * The list is kept, not copied, so selection flags set on its files show on the next refresh.
     */
    public void setList(List<LuLocalFileModel> list) {
        // Must not be null: getCount, the header lookups and every selection loop read it without
        // a check.
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Scans the whole list on each call; with 3 of 10 files flagged it returns 3.
     */
    public int getSelectCount() {
        int count = 0;
        for (LuLocalFileModel model : mList) {
            if (model.isSelected) {
                count++;
            }
        }
        return count;
    }

    /**
     * Selected files in grid order.
     */
    public List<LuLocalFileModel> getSelectFiles() {
        List<LuLocalFileModel> files = new ArrayList<>();
        for (LuLocalFileModel model : mList) {
            if (model.isSelected) {
                files.add(model);
            }
        }
        return files;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in this list, so it changes whenever the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public long getHeaderId(int position) {
        // The grid starts a new header row each time this value differs from the previous file's,
        // so files of one day must sit next to each other or that day gets two headers.
        return mList.get(position).getHeaderID();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // The grid passes the position of the section's first file, so the header shows that
        // file's date.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_lu_grid_adapter_header, parent, false);
        }
        TextView titleView = convertView.findViewById(R.id.title_textview);
        titleView.setText(mList.get(position).getFileDate());
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridItemHolder holder;
        // Recycled cells keep their holder in the tag, which avoids a findViewById pass on every
        // bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_lu_grid_adapter_item, parent, false);
            holder = new GridItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GridItemHolder) convertView.getTag();
        }

        // Cells are square: as high as a grid column is wide.
        int size = mGridView.getColumnWidth();
        // The column width is 0 before the grid's first layout, so the screen width is split
        // instead: 1080 px over 4 columns gives 270 px cells; a column count below 1 is treated as
        // 1.
        if (size <= 0) {
            int columns = Math.max(mGridView.getNumColumns(), 1);
            size = m_context.getResources().getDisplayMetrics().widthPixels / columns;
        }
        // Set on every bind because a recycled cell may come from a layout with a different column
        // width.
        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));

        LuLocalFileModel model = mList.get(position);
        // The thumbnail written beside the file is used when it exists, else the file itself.
        String path = model.filePath;
        // The existence check runs on disk for every bind; a null or missing preview falls back to
        // filePath.
        if (model.previewPath != null && new File(model.previewPath).exists()) {
            path = model.previewPath;
        }
        Glide.with(m_context).load(path).into(holder.previewView);

        // Both branches set visibility because a recycled cell may still show a previous video's
        // icon and duration.
        if (model.isVideo) {
            holder.videoView.setVisibility(View.VISIBLE);
            holder.videoView.setImageResource(R.mipmap.device_playicon);
            holder.durationView.setVisibility(View.VISIBLE);
            holder.durationView.setText(model.videoDuration);
        } else {
            holder.videoView.setVisibility(View.GONE);
            holder.durationView.setVisibility(View.GONE);
        }

        holder.checkView.setVisibility(mIsEdit ? View.VISIBLE : View.GONE);
        holder.checkView.setImageResource(model.isSelected ? R.mipmap.xuan_pressed : R.mipmap.btn_xuan);
        return convertView;
    }

    private static class GridItemHolder {
        ImageView previewView;
        ImageView videoView;
        TextView durationView;
        ImageView checkView;

        GridItemHolder(View itemView) {
            previewView = itemView.findViewById(R.id.iv_preview);
            videoView = itemView.findViewById(R.id.icon_imageview);
            durationView = itemView.findViewById(R.id.tv_duration);
            checkView = itemView.findViewById(R.id.check_imageview);
        }
    }

    /**
     * A missing "value" extra reads as false, so an edit broadcast without it leaves edit mode and
     * a select-all broadcast without it deselects every file.
     */
    private final BroadcastReceiver mAlbumReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean value = intent.getBooleanExtra("value", false);
            LuLog.d(TAG, "onReceive " + action + " value " + value);
            if (LuLocalAlbumActivity.g_albumEnterEditIntent.equals(action)) {
                mIsEdit = value;
                if (!mIsEdit) {
                    // Clearing the shared flags makes getSelectCount return 0 and getSelectFiles
                    // return an empty list once edit mode ends.
                    for (LuLocalFileModel model : mList) {
                        model.isSelected = false;
                    }
                }
                notifyDataSetChanged();
            } else if (LuLocalAlbumActivity.g_albumSelectAllIntent.equals(action)) {
                for (LuLocalFileModel model : mList) {
                    // Applies whether or not edit mode is on; the check marks only become visible
                    // while mIsEdit is true.
                    model.isSelected = value;
                }
                notifyDataSetChanged();
            }
        }
    };

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(LuLocalAlbumActivity.g_albumEnterEditIntent);
        filter.addAction(LuLocalAlbumActivity.g_albumSelectAllIntent);
        // Apps targeting API 34 or later must pass an export flag when registering at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            m_context.registerReceiver(mAlbumReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            m_context.registerReceiver(mAlbumReceiver, filter);
        }
    }

    /**
     * Unregisters the edit-mode receivers; call once when the grid goes away.
     */
    public void removeReceivers() {
        // Android throws IllegalArgumentException when a receiver that is not registered is
        // unregistered, so a second call fails.
        m_context.unregisterReceiver(mAlbumReceiver);
    }
}

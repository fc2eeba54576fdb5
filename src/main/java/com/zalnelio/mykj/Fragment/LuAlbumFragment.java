/*
 * Shows locally stored files of one kind in a grid, read from LuLocalFileSQLiteOpenHelper by
 * device id and fileType, and reports user actions to a LuAlbumFragmentCallback. Callers must set
 * fileType, filterDevid and the callback before the view is built, because onCreateView reads
 * fileType for its empty-state text and then calls reloadData. A tap either toggles the file's
 * selection, when the adapter is in edit mode, or asks the callback to play the file. A long press
 * asks the callback to enter edit mode.
 */
package com.zalnelio.mykj.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zalnelio.mykj.DataCenter.LuLocalFileModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLocalFileSQLiteOpenHelper;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.View.GirdView.LuAlbumGridView.LuGridAdapter;
import com.zalnelio.mykj.View.GirdView.sghGridLib.sghGridView;
import com.zalnelio.mykj.View.LuEmptyView;

import java.util.ArrayList;
import java.util.List;

public class LuAlbumFragment extends LuBasicFragment {

	private Activity mAct = null;
	public sghGridView mGridView = null;
	private LuGridAdapter mGridAdp = null;
	private LuEmptyView mEmptyView = null;
	private List<LuLocalFileModel> mFilelist = new ArrayList<>();
	/**
	 * 0 picks the picture empty text and 1 the video text. The same value is passed to the query
	 * as the file kind.
	 */
	public int fileType = 0;

	private LuAlbumFragmentCallback mInterface = null;
	/**
	 * Passed to queryAll as it is, so how null is handled depends on that query.
	 */
	public String filterDevid = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAct = getActivity();
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LuLog.d(TAG, "onCreateView......");
		View returnV = inflater.inflate(R.layout.fragment_lu_album, container, false);
		mGridView = returnV.findViewById(R.id.girdview);
		mEmptyView = returnV.findViewById(R.id.emptyview);
		// Any fileType other than 0 or 1 leaves the empty view without any info set.
		if (fileType == 0){
			mEmptyView.setEmptyInfo(R.string.hw_user_album_null_pic_text, R.mipmap.blank_file_bg);
		}
		else if (fileType == 1){
			mEmptyView.setEmptyInfo(R.string.hw_user_album_null_video_text, R.mipmap.blank_file_bg);
		}
		mGridAdp = new LuGridAdapter(mAct, mGridView);
		mGridView.setEmptyView(mEmptyView);
		mGridView.setAdapter(mGridAdp);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LuLog.d(TAG, "onItemClick " + position);
				if (mGridAdp.mIsEdit == true) {
					// Flips the model's flag in mFilelist, which is the same list the adapter was
					// given, then redraws so the change shows. For example, with 4 files, the
					// third selection makes getSelectCount return 3, so the callback gets (false,
					// false); the fourth selection gives (true, false).
					mFilelist.get(position).isSelected = !mFilelist.get(position).isSelected;
					if (mInterface != null) {
						int selectcount = getSelectCount();
						mInterface.updateSelectCount(selectcount == mFilelist.size(), selectcount == 0);
					}
					mGridAdp.notifyDataSetChanged();
				} else {
					if (mInterface != null) {
						mInterface.willPlayFile(mFilelist.get(position));
					}
				}
			}
		});
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				LuLog.d(TAG, "onItemLongClick " + position);
				if (mInterface != null) {
					mInterface.willEnterEditMode(true);
				}
				// Returns false, which reports the long press as not consumed.
				return false;
			}
		});

		reloadData();
		return returnV;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Uses mGridAdp, so it assumes onCreateView has run.
		mGridAdp.removeReceivers();
	}

	public void setInterface(LuAlbumFragmentCallback ITF){
		mInterface = ITF;
	}

	public interface LuAlbumFragmentCallback {
		void willEnterEditMode(boolean willEdit);
		void updateSelectCount(boolean isAllSelect, boolean isNoSelect);
		void willPlayFile(LuLocalFileModel curFile);
	}

	/**
	 * Returns 0 without querying until onCreate has set m_context. Otherwise the query runs on the
	 * calling thread, and the list is handed to the adapter on the UI thread, at once if the
	 * caller is already there. The new count is returned right away. It needs mGridAdp from
	 * onCreateView.
	 */
	public int reloadData() {
		if (m_context == null) return 0;
		mFilelist = LuLocalFileSQLiteOpenHelper.getInstance(m_context).queryAll(filterDevid, fileType);
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mGridAdp.setList(mFilelist);
			}
		});

		return mFilelist.size();
	}

	public int getFileCount(){
		return mFilelist.size();
	}

	public int getSelectCount(){
		return mGridAdp.getSelectCount();
	}

	/**
	 * Returns the field's own list rather than a copy.
	 */
	public List<LuLocalFileModel> getFiles(){
		return mFilelist;
	}

	/**
	 * The selection is read from the adapter, not from mFilelist.
	 */
	public List<LuLocalFileModel> getselectFiles(){
		return mGridAdp.getSelectFiles();
	}

}

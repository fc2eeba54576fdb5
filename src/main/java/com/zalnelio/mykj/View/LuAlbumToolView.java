/*
 * Builds a bar of four image buttons (delete, download, share, save) from the view_lu_album_tool
 * layout and forwards each press to one registered callback. Init inflates the layout, gives each
 * button its title, images and click handler, then applies the local-album mode. setToolViewType
 * decides which of download, share and save are shown, and delete is never hidden by it.
 * setEnabled passes one enabled flag to all four buttons, and setInterface installs the receiver
 * of the presses.
 */
package com.zalnelio.mykj.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zalnelio.mykj.R;

public class LuAlbumToolView extends LuBasicView {

    private Context m_context = null;

    private LuLinearLayoutButton  mDeleteBtn = null;
    private LuLinearLayoutButton  mDownloadBtn = null;
    private LuLinearLayoutButton  mShareBtn = null;
    private LuLinearLayoutButton  mSaveBtn = null;

    private LuAlbumToolViewCallback mInterface = null;

    /**
     * Mode codes for setToolViewType, compared with ==; the codes are 0, 1, 2 and 4, and any other
     * value leaves the current visibility unchanged.
     */
    public static int LuToolViewType_local_album = 0;
    public static int LuToolViewType_dev_file = 1;
    public static int LuToolViewType_message = 2;
    public static int LuToolViewType_local_album_has_save = 4;

    /**
     * Each method takes no arguments, so the listener has to know from its own state which files
     * an action applies to.
     */
    public interface LuAlbumToolViewCallback {
        void willDeleteFiles();
        void willShareFiles();
        void willDownloadFiles();
        void willSaveFiles();
    }

    public LuAlbumToolView(Context context) {
        super(context);
        Init(context);
    }

    public LuAlbumToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);

    }

    public LuAlbumToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);

    }

    private void Init(Context context) {

        this.m_context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, the layout's children are added to this view and the returned
        // view is this view, so the lookups below search its children.
        View view = inflater.inflate(R.layout.view_lu_album_tool, this, true);

        mDeleteBtn = view.findViewById(R.id.delete_btn);
        mDeleteBtn.setTitleText(R.string.global_delete);
        // Each of the four buttons passes its first image resource again as the third argument.
        mDeleteBtn.setImageResource(R.mipmap.file_delete, R.mipmap.file_delete_dis,R.mipmap.file_delete);
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press before setInterface is called, or after it is given null, does nothing.
                if(mInterface != null) {
                    mInterface.willDeleteFiles();
                }
            }
        });

        mDownloadBtn = view.findViewById(R.id.download_btn);
        mDownloadBtn.setTitleText(R.string.global_download);
        mDownloadBtn.setImageResource(R.mipmap.btn_download_def, R.mipmap.btn_download_dis,R.mipmap.btn_download_def);
        mDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mInterface != null) {
                    mInterface.willDownloadFiles();
                }
            }
        });

        mShareBtn = view.findViewById(R.id.share_btn);
        mShareBtn.setTitleText(R.string.global_share);
        mShareBtn.setImageResource(R.mipmap.album_enjoy_def, R.mipmap.album_enjoy_dis,R.mipmap.album_enjoy_def);
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mInterface != null) {
                    mInterface.willShareFiles();
                }
            }
        });

        mSaveBtn = view.findViewById(R.id.save_btn);
        mSaveBtn.setTitleText(R.string.global_save);
        mSaveBtn.setImageResource(R.mipmap.file_save, R.mipmap.file_save_dis,R.mipmap.file_save);
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mInterface != null) {
                    mInterface.willSaveFiles();
                }
            }
        });

        // The initial mode shows delete and share, with download and save gone.
        setToolViewType(LuToolViewType_local_album);
    }

    /**
     * Only download, share and save are switched, and delete keeps whatever visibility it had. For
     * example, dev_file shows delete and download, message shows delete alone, and
     * local_album_has_save shows delete, share and save.
     */
    public void setToolViewType(int toolViewType) {

        if(toolViewType == LuToolViewType_local_album) {
            mDownloadBtn.setVisibility(GONE);
            mShareBtn.setVisibility(VISIBLE);
            mSaveBtn.setVisibility(GONE);
        } else if( toolViewType == LuToolViewType_dev_file) {
            mDownloadBtn.setVisibility(VISIBLE);
            mShareBtn.setVisibility(GONE);
            mSaveBtn.setVisibility(GONE);
        } else if( toolViewType == LuToolViewType_message) {
            mDownloadBtn.setVisibility(GONE);
            mShareBtn.setVisibility(GONE);
            mSaveBtn.setVisibility(GONE);
        } else if( toolViewType == LuToolViewType_local_album_has_save) {
            mDownloadBtn.setVisibility(GONE);
            mShareBtn.setVisibility(VISIBLE);
            mSaveBtn.setVisibility(VISIBLE);
        }
    }
    @Override
    public void setEnabled(boolean enabled) {
        // The flag reaches hidden buttons too, so a button that a later mode change makes visible
        // already has the enabled state set here.
        super.setEnabled(enabled);
        mDeleteBtn.setEnabled(enabled);
        mShareBtn.setEnabled(enabled);
        mDownloadBtn.setEnabled(enabled);
        mSaveBtn.setEnabled(enabled);
    }
    public void setInterface(LuAlbumToolViewCallback listener) {
        mInterface = listener;
    }
}

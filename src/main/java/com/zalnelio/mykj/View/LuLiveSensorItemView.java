/*
 * One cell in a grid of preset slots. A slot is bound to a device channel and position, and its
 * thumbnail file path is built from `LuFileManager.THUMB_FILE_PATH` plus device id, channel and
 * position. Whether that file exists decides which views show: the preview image when it exists,
 * the add button when it does not, and the check mark in edit or select mode. Clicks are reported
 * to the listener with the slot's position. `setBindingInfo` has to be called before `setEdit` or
 * `reset`, because those read the binding without a null check.
 */
package com.zalnelio.mykj.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelio.mykj.DataCenter.LuDisplayBindingInfo;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuFileManager;

import java.io.File;
import java.util.Locale;

public class LuLiveSensorItemView extends LuBasicView implements View.OnClickListener {
    private Context m_context                                   = null;
    private LuLiveSensorItemViewCallback mInterface             = null;

    /**
     * Null until `setBindingInfo`; `setEdit` and `reset` read its camera model and channel
     * directly.
     */
    private LuDisplayBindingInfo bindingInfo = null;
    private ImageView addImgView;
    private ImageView previewImgView;
    private ImageView checkImgView;
    private TextView titleTextview;

    /**
     * Edit mode, checked state and select mode work together: edit mode shows the check mark only
     * on slots with a thumbnail, select mode shows it on every slot, and only select mode reports
     * check taps.
     */
    private boolean isEdit = false;
    private boolean isChecked = false;
    private boolean selectMode = false;
    /**
     * Slot index used in the thumbnail file name and the title; -1 until the slot is bound.
     */
    private int position = -1;

    public LuLiveSensorItemView(Context context) {
        super(context);
        Init(context);
    }

    public LuLiveSensorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context,attrs);
        Init(context);
    }

    public LuLiveSensorItemView(Context context, AttributeSet attrs,int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        initAttrs(context, attrs);
        Init(context);
    }

    private void Init(Context context){
        this.m_context            = context;
        View view               =  LayoutInflater.from(m_context).inflate(R.layout.view_lu_sensor_item,this,true);
        titleTextview = view.findViewById(R.id.title_textview);
        addImgView = view.findViewById(R.id.add_imageview);
        addImgView.setOnClickListener(this);
        previewImgView = view.findViewById(R.id.preview_imageview);
        previewImgView.setOnClickListener(this);
        checkImgView = view.findViewById(R.id.check_imageview);
        checkImgView.setOnClickListener(this);
        if (position != -1) {
            updatePreviewImage();
        }
    }

    public void setInterface(LuLiveSensorItemViewCallback inter){
        this.mInterface = inter;
    }

    public LuDisplayBindingInfo getBindingInfo() {
        return bindingInfo;
    }

    /**
     * Binding refreshes the preview and title at once, so the cell shows this slot's thumbnail
     * straight away.
     */
    public void setBindingInfo(LuDisplayBindingInfo info, int position) {
        this.bindingInfo = info;
        this.position = position;
        updatePreviewImage();
    }

    public int getPosition() {
        return position;
    }

    /**
     * The file name is THUMB_FILE_PATH followed by devId_channel_position; for example devId
     * "cam", channel 1, position 3 gives "cam_1_3". Preview visibility is left untouched, and the
     * slot is always unchecked at the end.
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        String filename = LuFileManager.THUMB_FILE_PATH + String.format(Locale.ENGLISH, "%s_%d_%d",bindingInfo.camModel.devId, bindingInfo.channel,position);
        // 如果编辑模式
        if (this.isEdit) {
            File file = new File(filename);
            if (file.exists()) {
                addImgView.setVisibility(GONE);
                checkImgView.setVisibility(VISIBLE);
            } else {
                addImgView.setVisibility(VISIBLE);
                checkImgView.setVisibility(GONE);
            }
        } else {
            File file = new File(filename);
            if (file.exists()) {
                addImgView.setVisibility(GONE);
            } else {
                addImgView.setVisibility(VISIBLE);
            }
            checkImgView.setVisibility(GONE);
        }

        setChecked(false);
    }

    /**
     * Select mode shows the preview and check mark on every slot, even one with no thumbnail.
     */
    public void setSelectMode(boolean select) {
        this.selectMode = select;
        if (select) {
            addImgView.setVisibility(GONE);
            checkImgView.setVisibility(VISIBLE);
            previewImgView.setVisibility(VISIBLE);
        } else {
            updatePreviewImage();
            // Depends on `updatePreviewImage` having just set the preview's visibility from
            // whether the file exists, so the add and check views follow it.
            boolean hasThumb = previewImgView.getVisibility() == VISIBLE;
            addImgView.setVisibility(hasThumb ? GONE : VISIBLE);
            checkImgView.setVisibility(isEdit && hasThumb ? VISIBLE : GONE);
        }
    }

    /**
     * Only swaps the check icon; it does not call the listener.
     */
    public void setChecked(boolean checked) {
        this.isChecked = checked;
        if (this.isChecked) {
            checkImgView.setImageResource(R.mipmap.xuan_pressed);
        } else {
            checkImgView.setImageResource(R.mipmap.btn_xuan);
        }
    }

    public boolean checked() {
        return this.isChecked;
    }

    /**
     * Deletes the slot's thumbnail without checking the result, then refreshes the preview. If the
     * file is gone the preview is hidden and the add button shown.
     */
    public void reset() {
        String filename = LuFileManager.THUMB_FILE_PATH + String.format(Locale.ENGLISH, "%s_%d_%d",bindingInfo.camModel.devId, bindingInfo.channel,position);
        File file = new File(filename);
        file.delete();
        updatePreviewImage();
        setChecked(false);
        checkImgView.setVisibility(GONE);
        addImgView.setVisibility(VISIBLE);
    }

    public void updatePreviewImage() {
        // Guards against calls before the layout has been inflated.
        if (previewImgView == null) return;

        String filename = "";
        if (bindingInfo == null) {
            filename = "";
        } else {
            filename = LuFileManager.THUMB_FILE_PATH + String.format(Locale.ENGLISH, "%s_%d_%d",bindingInfo.camModel.devId, bindingInfo.channel,position);
        }
        File file = new File(filename);
        if (file.exists()) {
            // The preview is shown only when the file exists; otherwise a default image is set but
            // the view is hidden.
            Bitmap bitmap = BitmapFactory.decodeFile(filename);
            previewImgView.setImageBitmap(bitmap);
            previewImgView.setVisibility(VISIBLE);
        } else {
            previewImgView.setImageResource(R.mipmap.sensor_default_preview);
            previewImgView.setVisibility(GONE);
        }
        // The title is the preset label, a space and the position, for example "<label> 2" for
        // position 2.
        titleTextview.setText(m_context.getString(R.string.liveview_sensor_preset_title) + " " + position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_imageview:
                // Adding is ignored in edit mode; outside it, the preview is refreshed after the
                // listener returns, so a thumbnail present by then is shown.
                if (!isEdit) {
                    if (mInterface != null) {
                        mInterface.willAddPresetWithPosition(position);
                        updatePreviewImage();
                    }
                }
                break;
            case R.id.preview_imageview:
                // Tapping a visible thumbnail asks the listener to go to this slot's preset.
                if (mInterface != null) {
                    mInterface.willDoingPreset(position);
                }
                break;
            case R.id.check_imageview:
                // The check mark toggles in any mode, but the listener hears about it only in
                // select mode.
                setChecked(!isChecked);
                if (selectMode) {
                    if(mInterface != null) {
                        mInterface.didSelectPosition(position);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called before `Init` by the attribute constructors, but reads nothing from the attributes.
     */
    private void initAttrs(Context context, AttributeSet attrs){
    }

    /**
     * Every method receives this cell's slot position, so one listener can serve all cells in the
     * grid.
     */
    public interface LuLiveSensorItemViewCallback {
        public void willAddPresetWithPosition(int position);

        public void willDoingPreset(int position);

        public void didSelectPosition(int position);
    }
}

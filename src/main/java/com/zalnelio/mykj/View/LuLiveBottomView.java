/*
 * Builds the row of control buttons shown in a grid under a camera view, for either live view or
 * playback. Each button is a JSONObject holding an icon resource, a selected-state icon resource,
 * a title string resource and an identifier string, and `updateControllers` hands the whole list
 * to the grid adapter in display order. Selection state, the callback interface and touch handling
 * are all delegated to that adapter, which is created in `Init`, so every public method relies on
 * the constructor having run. The identifier constants are the keys callers pass to select,
 * deselect or query a button.
 */
package com.zalnelio.mykj.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.zalnelio.mykj.Adapter.LuLiveviewGridAdapter;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin wrapper around a GridView; it owns no selection state itself, only the adapter that does.
 */
public class LuLiveBottomView extends LuBasicView {

    /**
     * Identifier keys stored under "identifier" in each button object and passed to the adapter's
     * select, deselect and query methods.
     */
    public final static String g_snapIdentifier    = "g_snapIdentifier";
    public final static String g_recIdentifier     = "g_recIdentifier";
    public final static String g_speakIdentifier   = "g_speakIdentifier";
    /**
     * Used in place of `g_speakIdentifier` when the camera supports echo cancellation with speak
     * type 0, so a receiver can tell the two speak modes apart.
     */
    public final static String g_speakAECIdentifier       = "g_speakAECIdentifier";
    public final static String g_ptzIdentifier     = "g_ptzIdentifier";
    public final static String g_qualityIdentifier = "g_qualityIdentifier";
    public final static String g_listenIdentifier  = "g_listenIdentifier";
    public final static String g_settingIdentifier = "g_settingIdentifier";
    public final static String g_audibleIdentifier = "g_audibleIdentifier";
    public final static String g_playbackIdentifier = "g_playbackIdentifier";

    public final static String g_pauseIdentifier    = "g_pauseIdentifier";
    public final static String g_downloadIdentifier = "g_downloadIdentifier";
    public final static String g_dateIdentifier     = "g_dateIdentifier";
    public final static String g_speedIdentifier     = "g_speedIdentifier";

    public final static String g_subscribIdentifier = "g_subscribIdentifier";
    public final static String g_nightIdentifier = "g_nightIdentifier";
    public final static String g_lightIdentifier = "g_lightIdentifier";
    public final static String g_humanFlowIdentifier = "g_humanFlowIdentifier";

    public final static String g_multiScreenIdentifier = "g_multiScreenIdentifier";
    public final static String g_exiFullscrenIdentifier = "g_exiFullscrenIdentifier";

    /**
     * Kept for the adapter, which is built from this context in `Init`.
     */
    private Context m_context = null;

    /**
     * Public so callers can reach the grid directly; it is assigned once in `Init`.
     */
    public GridView mGridView = null;
    private LuLiveviewGridAdapter mGridAdp = null;

    public LuLiveBottomView(Context context) {
        super(context);
        Init(context);
    }

    public LuLiveBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context,attrs);
        Init(context);
    }

    public LuLiveBottomView(Context context, AttributeSet attrs,int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        initAttrs(context, attrs);
        Init(context);
    }

    /**
     * Inflating with attachToRoot true adds the layout under this view, so the lookups below
     * search the freshly attached children.
     */
    private void Init(Context context){
        this.m_context = context;
        View view      =  LayoutInflater.from(context).inflate(R.layout.view_lu_liveview_bottom,this,true);
        mGridView      = view.findViewById(R.id.girdview);
        // The adapter gets both the context and the grid; it must exist before any other public
        // method runs, because each one dereferences it.
        mGridAdp       = new LuLiveviewGridAdapter(m_context,mGridView);
        mGridView.setAdapter(mGridAdp);
    }

    /**
     * Forwards the listener to the adapter, which holds the only reference.
     */
    public void setInterface(LuLiveBottomViewCallback inter){
        mGridAdp.setInterface(inter);
    }

    /**
     * Replaces the whole button list each time it is called; `camModel` is only consulted for live
     * view.
     */
    public void updateControllers(LuCameraModel camModel, boolean isLiveView) {
        try {
            if (isLiveView) {
                liveviewControlDatas(camModel);
            } else {
                playbackControlDatas();
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void selectController(String identifier) {
        mGridAdp.selectController(identifier);
    }

    public void deSelectController(String identifier) {
        mGridAdp.deSelectController(identifier);
    }

    public boolean isSelectForIdentify(String identifier) {
        return mGridAdp.isSelectForIdentify(identifier);
    }

    /**
     * Order here is the order the buttons appear in the grid. With a null `camModel` the list has
     * six buttons: speak, listen, quality, snap, record, setting; a model supporting PTZ and night
     * vision on a non-LiteOS-V2 device gives eight.
     */
    private void liveviewControlDatas(LuCameraModel camModel) throws JSONException {
        List<JSONObject> contents = new ArrayList<>();

            // A null model falls into the else branch, so the plain speak identifier is the
            // default.
            if(camModel != null && camModel.supportAEC() && camModel.audioStreamModel.speakType() == 0){
                JSONObject _bo = new JSONObject();
                _bo.put("image",R.mipmap.liveview_speak);
                _bo.put("selectimage",R.mipmap.liveview_speak_s);
                _bo.put("title",R.string.liveview_speak);
                _bo.put("identifier",g_speakAECIdentifier);
                contents.add(_bo);
            }else{
                // Same icons and title as the echo-cancelling branch; only the identifier differs.
                JSONObject _bo = new JSONObject();
                _bo.put("image",R.mipmap.liveview_speak);
                _bo.put("selectimage",R.mipmap.liveview_speak_s);
                _bo.put("title",R.string.liveview_speak);
                _bo.put("identifier",g_speakIdentifier);
                contents.add(_bo);
            }

        JSONObject _bo2 = new JSONObject();
        // The listen icons are swapped compared with the other buttons: the `_s` image is the
        // normal state and the plain image the selected state.
        _bo2.put("image",R.mipmap.liveview_listen_s);
        _bo2.put("selectimage",R.mipmap.liveview_listen);
        _bo2.put("title",R.string.liveview_listen);
        _bo2.put("identifier",g_listenIdentifier);
        contents.add(_bo2);

        //仅在设备支持云台时显示
        if(camModel != null && camModel.supportPTZ()){
            // Placed right after listen, so the PTZ button shifts quality and later buttons one
            // slot along when present.
            JSONObject _bo1 = new JSONObject();
            _bo1.put("image",R.mipmap.liveview_ptz);
            _bo1.put("selectimage",R.mipmap.liveview_ptz_s);
            _bo1.put("title",R.string.liveview_ptz);
            _bo1.put("identifier",g_ptzIdentifier);
            contents.add(_bo1);
        }

        JSONObject _bo7 = new JSONObject();
        _bo7.put("image",R.mipmap.liveview_quality);
        _bo7.put("selectimage",R.mipmap.liveview_quality_s);
        _bo7.put("title",R.string.liveview_quality);
        _bo7.put("identifier",g_qualityIdentifier);
        contents.add(_bo7);

        JSONObject _bo4 = new JSONObject();
        _bo4.put("image",R.mipmap.liveview_snap);
        _bo4.put("selectimage",R.mipmap.liveview_snap_s);
        _bo4.put("title",R.string.liveview_snap);
        _bo4.put("identifier",g_snapIdentifier);
        contents.add(_bo4);

        JSONObject _bo5 = new JSONObject();
        _bo5.put("image",R.mipmap.liveview_rec);
        _bo5.put("selectimage",R.mipmap.liveview_rec_s);
        _bo5.put("title",R.string.liveview_rec);
        _bo5.put("identifier",g_recIdentifier);
        contents.add(_bo5);

        // LiteOS V2 设备不显示夜视
        if(camModel != null && !camModel.isLiteosV2Device() && camModel.supportNight()){
            JSONObject _bo11 = new JSONObject();
            _bo11.put("image",R.mipmap.yeshixitong);
            _bo11.put("selectimage",R.mipmap.yeshixitong_s);
            _bo11.put("title",R.string.liveview_night);
            _bo11.put("identifier",g_nightIdentifier);
            contents.add(_bo11);
        }

        JSONObject _bo13 = new JSONObject();
        _bo13.put("image",R.mipmap.liveview_setting);
        _bo13.put("selectimage",R.mipmap.liveview_setting_s);
        _bo13.put("title",R.string.device_setting);
        _bo13.put("identifier",g_settingIdentifier);
        contents.add(_bo13);

        mGridAdp.setList(contents);
    }

    /**
     * Builds a fixed list of six buttons: snap, record, pause, listen, download, date. It ignores
     * the camera model, so the set never depends on device features.
     */
    public void playbackControlDatas() throws JSONException {
        List<JSONObject> contents = new ArrayList<>();

        JSONObject _bo = new JSONObject();
        _bo.put("image",R.mipmap.liveview_snap);
        _bo.put("selectimage",R.mipmap.liveview_snap_s);
        _bo.put("title",R.string.liveview_snap);
        _bo.put("identifier",g_snapIdentifier);
        contents.add(_bo);

        JSONObject _bo3 = new JSONObject();
        _bo3.put("image",R.mipmap.liveview_rec);
        _bo3.put("selectimage",R.mipmap.liveview_rec_s);
        _bo3.put("title",R.string.liveview_rec);
        _bo3.put("identifier",g_recIdentifier);
        contents.add(_bo3);

        JSONObject _bo6 = new JSONObject();
        _bo6.put("image",R.mipmap.liveview_pause);
        // The selected state shows the resume icon, so selecting pause swaps the image.
        _bo6.put("selectimage",R.mipmap.liveview_resume);
        _bo6.put("title",R.string.liveview_playback_pause);
        _bo6.put("identifier",g_pauseIdentifier);
        contents.add(_bo6);

        JSONObject _bo2 = new JSONObject();
        _bo2.put("image",R.mipmap.liveview_listen_s);
        _bo2.put("selectimage",R.mipmap.liveview_listen);
        _bo2.put("title",R.string.liveview_listen);
        _bo2.put("identifier",g_listenIdentifier);
        contents.add(_bo2);

        JSONObject _bo4 = new JSONObject();
        _bo4.put("image",R.mipmap.liveview_download);
        // Download and date use the same image for both states, so selecting them does not change
        // their icon.
        _bo4.put("selectimage",R.mipmap.liveview_download);
        _bo4.put("title",R.string.liveview_download);
        _bo4.put("identifier",g_downloadIdentifier);
        contents.add(_bo4);

        JSONObject _bo5 = new JSONObject();
        _bo5.put("image",R.mipmap.liveview_date);
        _bo5.put("selectimage",R.mipmap.liveview_date);
        _bo5.put("title",R.string.liveview_date);
        _bo5.put("identifier",g_dateIdentifier);
        contents.add(_bo5);


        mGridAdp.setList(contents);
    }

    /**
     * Called before `Init` by the attribute constructors, but reads nothing from the attributes.
     */
    private void initAttrs(Context context, AttributeSet attrs){
    }

    /**
     * Listener type that is passed through `setInterface` to the grid adapter; both methods carry
     * a button identifier and a selection flag.
     */
    public interface LuLiveBottomViewCallback {
        public void didSelectedControl(String identifier, boolean select);

        public void longPressIdntifier(String identifier, boolean select);
    }
}

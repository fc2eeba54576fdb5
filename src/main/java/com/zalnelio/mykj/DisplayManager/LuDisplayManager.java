/*
 * Lays out a fixed pool of LuDisplayView children in one of seven tiled arrangements and assigns
 * camera channels to them. initialize must run before layout or binding calls, because it builds
 * displayViewArr with one view per cell of the largest layout; onLayout and changeLayout then
 * place each view using the four scale tables. The binding methods fill bindingInfoArr and hand it
 * to bindingToNext, which gives each view a binding. That step also records each placed view in
 * displayBindingInfo under the identify string built from devId and channel, and the play, stop,
 * pause and state calls look views up there. curDisplayView holds the focus, exclusive marks
 * single-view mode, and focus and tap events are reported to or forwarded through the optional
 * LuDisplayManagerCallback.
 */
package com.zalnelio.mykj.DisplayManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.DataCenter.LuCameraManageCenter;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDisplayBindingInfo;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuFileManager;
import com.zalnelio.mykj.Tools.LuLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuDisplayManager extends ViewGroup implements LuDisplayView.LuDisplayViewCallback {
    private static final String TAG = "LuDisplayManager";
    private static final int VIDEO_VIEW_COUNT = 1;

    /**
     * Row r is the arrangement picked by indexForLayout and column c is view c; each value is a
     * fraction of the manager's width for the view's left edge, and the four tables together give
     * the rectangle (left*width, top*height, right*width-1, bottom*height-1). With width 1000 and
     * height 800, row 1 column 1 is (0.5, 0, 1.0, 0.5), so view 1 is laid out at (500, 0, 999,
     * 399), the top-right quarter. Columns past a layout's view count start at 1, on the right
     * edge, so those views sit outside the visible area.
     */
    public static final float leftScaleArr[][] = { // 每一行代表一种排列方式
            { 0F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F },
            { 0F, 0.5F, 0.0F, 0.5F, 1.0F, 1.0F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F },
            { 0F, 0.66660F, 0.6666F, 0F, 0.33333F, 0.6666F, 1.0F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F },
            { 0F, 0.75F, 0.75F, 0.75F, 0F, 0.25F, 0.5F, 0.75F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F },
            { 0F, 0.3333F, 0.6666F, 0F, 0.3333F, 0.6666F, 0F, 0.3333F, 0.6666F, 1F, 1F, 1F, 1F, 1F, 1F, 1F },
            { 0F, 0.25F, 0.5F, 0.75F, 0F, 0.5F, 0F, 0.25F, 0.5F, 0.75F, 1F, 1F, 1F, 1F, 1F, 1F },
            { 0F, 0.25F, 0.5F, 0.75F, 0F, 0.25F, 0.5F, 0.75F, 0F, 0.25F, 0.5F, 0.75F, 0F, 0.25F, 0.5F, 0.75F }
    };

    /**
     * Top-edge fractions of height, indexed like leftScaleArr. In row 5, the ten-view layout,
     * views 4 and 5 start at 0.25 and end at 0.75 in bottomScaleArr, which makes them two large
     * middle cells between two rows of four quarter cells.
     */
    public static final float topScaleArr[][] = { // 每一行代表一种排列方式
            { 0F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F },{ 0F, 0F, 0.5F, 0.5F, 1.0F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F },
            { 0F, 0F, 0.3333F, 0.6666F, 0.6666F, 0.6666F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F },
            { 0F, 0.00F, 0.25F, 0.5F, 0.75F, 0.75F, 0.75F, 0.75F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F },
            { 0F, 0F, 0F, 0.3333F, 0.3333F, 0.3333F, 0.6666F, 0.6666F, 0.6666F, 1F, 1F, 1F, 1F, 1F, 1F, 1F },
            { 0F, 0F, 0F, 0F, 0.25F, 0.25F, 0.75F, 0.75F, 0.75F, 0.75F, 1F, 1F, 1F, 1F, 1F, 1F },
            { 0F, 0F, 0F, 0F, 0.25F, 0.25F, 0.25F, 0.25F, 0.5F, 0.5F, 0.5F, 0.5F, 0.75F, 0.75F, 0.75F, 0.75F }
    };

    /**
     * Right-edge fractions of width; the 2 in unused columns, together with a left edge of 1, puts
     * the whole view beyond the right border. In row 2 view 0 runs from 0 to 0.6666, a large cell
     * with the other five views placed around it.
     */
    public static final float rightScaleArr[][] = { // 每一行代表一种排列方式
            { 1F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F },
            { 0.5F, 1.0F, 0.5F, 1.0F, 2.0F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F },
            { 0.6666F, 1.0F, 1.0F, 0.3333F, 0.6666F, 1.0F, 2.0F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F },
            { 0.7500F, 1F, 1F, 1F, 0.2500F, 0.5000F, 0.7500F, 1.0F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F },
            { 0.33330F, 0.6666F, 1F, 0.3333F, 0.6666F, 1F, 0.3333F, 0.6666F, 1F, 2F, 2F, 2F, 2F, 2F, 2F, 2F },
            { 0.250F, 0.500F, 0.75F, 1F, 0.500F, 1F, 0.250F, 0.500F, 0.750F, 1F, 2F, 2F, 2F, 2F, 2F, 2F },
            { 0.25F, 0.50F, 0.75F, 1.0F, 0.25F, 0.50F, 0.75F, 1.0F, 0.25F, 0.50F, 0.75F, 1.0F, 0.25F, 0.50F, 0.75F, 1.0F }
    };

    /**
     * Bottom-edge fractions of height; every table has 16 columns, so maxDisplayNum must not
     * exceed 16 or the layout loops index past a row.
     */
    public static final float bottomScaleArr[][] = { // 每一行代表一种排列方式
            { 1F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F },
            { 0.5F, 0.5F, 1.0F, 1.0F, 2.0F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F },
            { 0.6666F, 0.3333F, 0.6666F, 1.0F,  1.0F, 1.0F, 2.0F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F },
            { 0.75F, 0.25F, 0.5F, 0.75F, 1F, 1F, 1F, 1.0F, 2F, 2F, 2F, 2F, 2F, 2F, 2F, 2F },
            { 0.3333F, 0.3333F, 0.3333F, 0.6666F, 0.6666F, 0.6666F, 1F, 1F, 1F, 2F, 2F, 2F, 2F, 2F, 2F, 2F },
            { 0.2500F, 0.2500F, 0.2500F, 0.2500F, 0.7500F, 0.7500F, 1F, 1F, 1F, 1F, 2F, 2F, 2F, 2F, 2F, 2F },
            { 0.25F, 0.25F, 0.25F, 0.25F, 0.50F, 0.50F, 0.50F, 0.50F, 0.75F, 0.75F, 0.75F, 0.75F, 1.0F,	1.0F, 1.0F, 1.0F }
    };

    /**
     * Each constant's value equals the number of views displayNumForLayout returns for it, so the
     * 1x5 layout shows 6 views and the 1x7 layout shows 8.
     */
    public static final int LuDisplayLayoutType_1x1         = 1;
    public static final int LuDisplayLayoutType_2x2         = 4;
    public static final int LuDisplayLayoutType_1x5         = 6;
    public static final int LuDisplayLayoutType_1x7         = 8;
    public static final int LuDisplayLayoutType_3x3         = 9;
    public static final int LuDisplayLayoutType_10          = 10;
    public static final int LuDisplayLayoutType_4x4         = 16;

    /**
     * Every call from this class to these methods is guarded by a null check on mInterface, so
     * running without a callback is allowed.
     */
    public interface LuDisplayManagerCallback {
        void focusOnDisplayView(LuDisplayView displayView);
        void willShowNextDisplayGroup(boolean isNext);
        void addChannelForDisplayView(LuDisplayView displayView, int channel);
        void singleTapOnDisplayView(LuDisplayView displayView);
        void digitZoomValueChanged(float digit);
        void willChange2LayoutType(int type);
        boolean enableSelectDisplayView(LuDisplayView displayView);
        void didEnterExlusive(boolean exclusive, LuDisplayView displayView);
    }

    private LuDisplayManagerCallback mInterface = null;
    /**
     * May be null before anything is bound; the layout and selection code fall back to view 0 or
     * skip focus when it is.
     */
    public LuDisplayView curDisplayView;
    public int layoutType;
    /**
     * Holds the previous layout only while changeLayout runs, because updateDisplayViewsLayout
     * reads it before it is overwritten; doubleTapOnDisplayView also sets it to record the layout
     * to return to.
     */
    public int lastLayoutType = LuDisplayLayoutType_1x1;
    /**
     * maxDisplayNum is the view count for maxlayoutType and is the size of displayViewArr.
     */
    int maxlayoutType, maxDisplayNum;
    private boolean exclusive = false;
    private Context m_context;
    private List<LuDisplayView> displayViewArr;
    /**
     * Maps the identify string from LuCameraModel.identifyForDevid to the view currently showing
     * that device channel; it is the only lookup the play, stop, pause and state methods use.
     */
    Map<String, LuDisplayView> displayBindingInfo = new HashMap<String, LuDisplayView>();
    /**
     * Bindings waiting to be placed on views by bindingToNext, in the order they are offered.
     */
    List<LuDisplayBindingInfo> bindingInfoArr = new ArrayList<LuDisplayBindingInfo>();

    public LuDisplayManager(Context context) {
        super(context);
        initLayout(context);
    }

    public LuDisplayManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public LuDisplayManager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    public LuDisplayManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context);
    }

    // 告诉我最大支持几分屏，以及当前初始页面
    public void initialize(Context context, int layoutType, int maxlayout) {
        // Creates the whole pool at once, so later layout changes only move and show or hide the
        // existing views, never add new ones.
        this.layoutType = layoutType;
        this.maxlayoutType = maxlayout;
        maxDisplayNum = displayNumForLayout(this.maxlayoutType);
        createDisplayViews();
    }

    public void setInterface(LuDisplayManagerCallback mInterface) {
        this.mInterface = mInterface;
    }

    /**
     * Returns false without any re-layout when the layout is unchanged. Otherwise it sets
     * exclusive when the new layout has one view and repositions every view. It then shows the
     * first number views, or in 1x1 only the focused one, and returns true.
     */
    public boolean changeLayout(int layout) { // 改变显示屏的数量
        if(this.layoutType == layout){
            this.lastLayoutType = this.layoutType;
            return false;
        }
        this.layoutType = layout;
        int number = displayNumForLayout(this.layoutType);
        // setExclusive pushes the flag to every view, and the loop below then resets each view and
        // gives the flag back only to the focused view.
        this.setExclusive(number == 1);
        // 所有控件切换排列组合方式
        updateDisplayViewsLayout();

        for(int temp = 0; temp < maxDisplayNum; temp++){
            LuLog.e(TAG, ".............will layout " + temp);
            LuDisplayView displayView = displayViewArr.get(temp);
            displayView.setExclusive(false);
            if (number == 1 || exclusive) {
                if(this.curDisplayView != null){
                    this.curDisplayView.setExclusive(true);
                    this.curDisplayView.setSelected(true);
                }
            }
            displayView.setVisibility(View.VISIBLE);
        }

        // In 1x1 the single visible view is the focused one, or view 0 when nothing has focus.
        if(this.layoutType == LuDisplayLayoutType_1x1) {
            for(int temp = 0; temp < maxDisplayNum; temp++) {
                if(this.curDisplayView != null){
                    displayViewArr.get(temp).setVisibility(
                            (displayViewArr.get(temp) == this.curDisplayView) ? View.VISIBLE : View.INVISIBLE);
                }
                else{
                    displayViewArr.get(temp).setVisibility(
                            (temp == 0) ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
        else{
            // Views with an index at or past number are hidden; they were also given off-screen
            // positions by the scale tables.
            for(int temp = number; temp < maxDisplayNum; temp++) {
                displayViewArr.get(temp).setVisibility(View.INVISIBLE);
            }
        }

        this.lastLayoutType = this.layoutType;

        LuLog.e(TAG, ".............did layout, lastLayoutType = " + this.lastLayoutType);
        for(LuDisplayView displayView : displayViewArr){
            LuLog.d(TAG,
                    (displayView.bindingInfo == null
                            ? "null"
                            : displayView.bindingInfo.channelStr())
                            + " view visible " + displayView.getVisibility()
                            + " left = " + displayView.getLeft()
                            + " top = " + displayView.getTop()
                            + " width = " + displayView.getWidth()
                            + " height = " + displayView.getHeight());
        }
        return  true;
    }

    /**
     * Returns null for an out-of-range index instead of throwing.
     */
    public LuDisplayView displayViewAtIndex(int index) { // 获取指定位置的显示窗口
        if (index < 0 || index >= displayViewArr.size()) {
            return null;
        }

        return displayViewArr.get(index);
    }

    /**
     * Silently ignores an out-of-range index; otherwise it marks exactly one view selected and
     * reports the new focus.
     */
    public void selectDisplayViewAtIndex(int index) { // 切换选中的显示窗口
        if(index < 0 || index >= displayViewArr.size()){
            return;
        }
        this.curDisplayView = displayViewArr.get(index);
        for(int temp = 0; temp < displayViewArr.size(); temp++){
            displayViewArr.get(temp).setSelected(displayViewArr.get(temp) == this.curDisplayView);
        }
        if (mInterface != null) {
            mInterface.focusOnDisplayView(curDisplayView);
        }
    }

    public void setEnablePTZ(boolean bEnable) {
        for (LuDisplayView displayView : this.displayViewArr) {
            displayView.setEnablePTZ(bEnable);
        }
    }

    public void setRecordState(boolean recording)
    {
        if(this.curDisplayView != null)
            this.curDisplayView.setRecordState(recording);
    }

    /**
     * Collects the bound views' bindings in view order and skips unbound views, so list positions
     * do not match view indexes.
     */
    public List<LuDisplayBindingInfo> allBindingInfo() {
        List<LuDisplayBindingInfo> bindingArr = new ArrayList<LuDisplayBindingInfo>();

        for(int temp = 0; temp < this.displayViewArr.size(); temp++){
            LuDisplayBindingInfo bindingInfo = this.displayViewArr.get(temp).bindingInfo;
            if(bindingInfo != null){
                bindingArr.add(bindingInfo);
            }
        }

        return bindingArr;
    }

    public Map<Integer, LuDisplayBindingInfo> allBindingDict() {
        // returning dict: key = displayIndex, value = bindingInfo

        Map<Integer, LuDisplayBindingInfo> dict = new HashMap<Integer, LuDisplayBindingInfo>();

        for(int temp = 0; temp < this.displayViewArr.size(); temp++){
            LuDisplayBindingInfo bindingInfo = this.displayViewArr.get(temp).bindingInfo;
            if (bindingInfo != null) {
                dict.put(temp, bindingInfo);
            }
        }

        return dict;
    }

    /**
     * This and the next methods find the view through displayBindingInfo, so an identify that was
     * never bound, or was cleared, gives null, false or no action.
     */
    public LuDisplayBindingInfo bindInfoForIdentify(String identify) {
        LuDisplayView displayView = displayBindingInfo.get(identify);
        if (displayView == null) {
            return null;
        }

        return displayView.bindingInfo;
    }

    public boolean isPlayingForIdentify(String identify) {
        LuDisplayView displayView = displayBindingInfo.get(identify);
        if (displayView == null) {
            return false;
        }

        // playState 2 is counted as playing and 0 as stopped; any other value makes both checks
        // false.
        return displayView.playState == 2;
    }

    public boolean isStopedForIdentify(String identify) {
        LuDisplayView displayView = displayBindingInfo.get(identify);
        if (displayView == null) {
            return false;
        }

        return displayView.playState == 0;
    }

    /**
     * Does nothing when the flag is unchanged, so views are only updated on a real switch.
     */
    public void setExclusive(boolean flag) {
        if (flag == exclusive) {
            return;
        }

        exclusive = flag;
        for (LuDisplayView displayView : displayViewArr) {
            displayView.setExclusive(exclusive);
        }
    }

    public boolean isExclusive() { return exclusive; }

    public void updateBatteryInfoForIdentify(String identify) {
        LuDisplayView displayView = displayBindingInfo.get(identify);
        if (displayView == null) {
            return;
        }
        displayView.updateBatteryInfo();
    }

    public Bitmap getBitmap(String identify){
        LuDisplayView displayView = displayBindingInfo.get(identify);
        if (displayView == null) {
            return null;
        }
        return displayView.getBitmap();
    }

    /**
     * Saves a snapshot of each bound view to that binding's previewPath, passing 60 to saveBitmap;
     * views whose getBitmap returns null are skipped. bindingToNext and bindDevice later reload
     * these files with updatePreviewByPath.
     */
    public void snapAllPreviwes() {
        for(LuDisplayView displayView : this.displayViewArr){
            if (displayView.bindingInfo != null) {
                Bitmap bitmap = displayView.getBitmap();
                if(bitmap != null) {
                    LuFileManager.saveBitmap(bitmap, displayView.bindingInfo.previewPath(), 60);
                }
            }
        }
    }

    /**
     * Only sets the background; no child views exist until initialize calls createDisplayViews.
     */
    private void initLayout(Context context) {
        this.m_context = context;
        setBackgroundColor(ContextCompat.getColor(this.m_context, R.color.liveview_display_manager_color));
    }

    private void createDisplayViews() {
        this.displayViewArr = new ArrayList<LuDisplayView>(maxDisplayNum);

        int number      = displayNumForLayout(this.layoutType);
        int index       = indexForLayout(this.layoutType);
        int width       = getWidth();
        int height      = getHeight();

        LuDisplayView displayView;

        // Each view registers this manager as its callback, so its taps and zoom events arrive at
        // the LuDisplayViewCallback methods below.
        for (int nIndex = 0; nIndex < maxDisplayNum; nIndex++) {
            displayView = new LuDisplayView(m_context);
            this.displayViewArr.add(displayView);

            addView(displayView);

            displayView.setExclusive(false);
            // Positions are not set here; onLayout places the views once the manager has a size.
            displayView.setVisibility(nIndex < number ? VISIBLE : INVISIBLE);
            displayView.setInterface(this);
        }

        if (this.layoutType == LuDisplayLayoutType_1x1) {
            setExclusive(true);
        }

        // 恢复当前聚焦项目的选中状态
        if(this.curDisplayView != null) {
            this.curDisplayView.setSelected(true);
        }
    }

    /**
     * Places bindingInfoArr onto views and rebuilds displayBindingInfo entries for the placed
     * ones. In single-view mode only the first binding is used, and it goes to the focused view
     * (view 0 if none). Otherwise views are walked in order and each one takes the next pending
     * binding only when that binding's widget index equals the view's index.
     */
    private void bindingToNext() {

        LuDisplayView displayView;
        LuDisplayBindingInfo bindingInfo;
        String identify;
        int devIndex = 0;
        int number = displayNumForLayout(this.layoutType);

        if (bindingInfoArr.size() > 0 && (number == 1 || exclusive)) {
            if (this.curDisplayView == null) {
                this.curDisplayView = displayViewArr.get(0);
            }
            bindingInfo = bindingInfoArr.get(0);
            // Compares by reference, so a view that already holds this exact object is not
            // rebound.
            if (this.curDisplayView.bindingInfo != bindingInfo) {
                this.curDisplayView.setBindingInfo(bindingInfo);
            }

            identify = LuCameraModel.identifyForDevid(this.curDisplayView.bindingInfo.camModel.devId,
                    this.curDisplayView.bindingInfo.channel);
            displayBindingInfo.put(identify, this.curDisplayView);
        } else {
            for (int i = 0; i < displayViewArr.size(); i++) {
                if (devIndex < bindingInfoArr.size()) {
                    bindingInfo = bindingInfoArr.get(devIndex);
                } else {
                    bindingInfo = null;
                }

                // A mismatched binding is not consumed; devIndex stays put and the same binding is
                // offered to the next view. For bindings whose widget indexes are 0 and 2, view 0
                // gets the first, view 1 stays empty and view 2 gets the second.
                if (bindingInfo != null &&
                        LuCameraManageCenter.getInstance().convertPlayIndex2WidgetIndex(bindingInfo.playIndex) != i) {
                    bindingInfo = null;
                }

                displayView = displayViewArr.get(i);
                displayView.setBindingInfo(bindingInfo);
                if (bindingInfo != null) {
                    // 刷新预览画面
                    displayView.updatePreviewByPath(bindingInfo.previewPath());

                    identify = LuCameraModel.identifyForDevid(bindingInfo.camModel.devId,
                            bindingInfo.channel);
                    displayBindingInfo.put(identify, displayViewArr.get(i));
                    devIndex++;
                } else {
                    // Unbound views get connect state 4, the same state clearCurrentBindingInfo
                    // gives an emptied view.
                    displayViewArr.get(i).setConnectSate(4);
                }
            }
        }

        boolean selectedFlag = false;
        // Keeps the current focus when some view within the largest layout is both selected and
        // bound; otherwise focus moves to view 0, but only if view 0 is bound.
        for (int i = 0; i < displayNumForLayout(maxlayoutType); i++) {
            if (displayViewArr.get(i).isSelected() && displayViewArr.get(i).bindingInfo != null) {
                selectedFlag = true;
                break;
            }
        }
        if (!selectedFlag && displayViewArr.get(0).bindingInfo != null) {
            this.curDisplayView = displayViewArr.get(0);
        }
        // Leaves exactly the focused view selected, or none when curDisplayView is null.
        for (int i = 0; i < displayViewArr.size(); i++) {
            displayViewArr.get(i).setSelected(displayViewArr.get(i) == this.curDisplayView);
        }
    }

    public void bindingDevices(List<LuDisplayBindingInfo> bindingInfoArr) {
        bindingDevices(bindingInfoArr, null);
    }

    /**
     * Replaces the binding list while keeping views that already show a binding still in the new
     * list. It then places the rest with bindingToNext and fixes focus, using autoSelectInfo first
     * when given.
     */
    public void bindingDevices(List<LuDisplayBindingInfo> bindingInfoArr, LuDisplayBindingInfo autoSelectInfo) {
        int number = displayNumForLayout(this.layoutType);

        // 保留仍在新列表中且处于显示范围内的窗口的绑定信息，其余清空
        for(int nIndex = 0; nIndex < maxDisplayNum; nIndex++) {
            LuDisplayView displayView = displayViewArr.get(nIndex);
            // bindingInfoArr here is the parameter. contains uses equals, so a view keeps its
            // binding when it is in the new list and either the layout has one view or the view's
            // index is below number.
            if ((number == 1 && bindingInfoArr.contains(displayView.bindingInfo)) ||
                    (nIndex < number && bindingInfoArr.contains(displayView.bindingInfo))) {
                continue;
            }
            displayView.setBindingInfo(null);
        }

        // The whole map is rebuilt by bindingToNext, including entries for views whose binding was
        // kept.
        this.displayBindingInfo.clear();
        this.bindingInfoArr.clear();
        this.bindingInfoArr.addAll(bindingInfoArr);
        this.bindingToNext();

        if (autoSelectInfo != null) {
            for (int i = 0; i < displayViewArr.size(); i++) {
                // Matches by reference; if no view holds autoSelectInfo every view ends unselected
                // while curDisplayView keeps its previous value.
                if (displayViewArr.get(i).bindingInfo == autoSelectInfo) {
                    this.curDisplayView = displayViewArr.get(i);
                    displayViewArr.get(i).setSelected(true);
                }
                else{
                    displayViewArr.get(i).setSelected(false);
                }
            }
        }
        else {
            // Only when the focused view lost its binding does focus move to the first bound view
            // across the whole pool.
            if (this.curDisplayView != null && this.curDisplayView.bindingInfo == null) {
                this.curDisplayView.setSelected(false);
                for (int i = 0; i < displayViewArr.size(); i++) {
                    if (displayViewArr.get(i).bindingInfo != null) {
                        this.curDisplayView = displayViewArr.get(i);
                        this.curDisplayView.setSelected(true);
                        break;
                    }
                }
            }
        }

        // Reported even when curDisplayView is null, for instance when the list is empty.
        if (mInterface != null) {
            mInterface.focusOnDisplayView(this.curDisplayView);
        }
    }

    //添加一个设备
    public void bindDevice(LuDisplayBindingInfo bindingInfo, LuDisplayView displayView) {
        // Binds one channel directly to the given view without the widget-index check in
        // bindingToNext, then makes that view the only selected one and reports it.
        bindingInfoArr.add(bindingInfo);
        displayView.setBindingInfo(bindingInfo);
        displayView.updatePreviewByPath(bindingInfo.previewPath());
        String identify = LuCameraModel.identifyForDevid(bindingInfo.camModel.devId, bindingInfo.channel);
        displayBindingInfo.put(identify, displayView);
        this.curDisplayView = displayView;

        for (int i = 0; i < displayViewArr.size(); i++) {
            displayViewArr.get(i).setSelected(displayViewArr.get(i) == this.curDisplayView);
        }

        if (mInterface != null) {
            mInterface.focusOnDisplayView(this.curDisplayView);
        }
    }

    /**
     * Builds one binding per channel of each camera, in camera order then channel order; cameras
     * with 2 and 1 channels give (A,0), (A,1), (B,0). These are placed by bindingToNext.
     */
    public void bindingCameras(List<LuCameraModel> cameraArr) {
        int number = displayNumForLayout(this.layoutType);

        // 单屏显示时，如果当前窗口已有绑定信息，保留原有内容，只清空其他窗口
        if ((number == 1 || exclusive)
                && this.curDisplayView != null
                && this.curDisplayView.bindingInfo != null) {
            // In single-view mode with a bound focused view, every other view is cleared and the
            // method returns, so cameraArr is not used and bindingInfoArr is left unchanged.
            for (LuDisplayView displayView : displayViewArr) {
                if (this.curDisplayView != displayView) {
                    displayView.setBindingInfo(null);
                }
            }
            return;
        }

        // clearAllBindingInfo does not touch bindingInfoArr, so it is cleared separately before
        // the rebuild.
        clearAllBindingInfo();

        bindingInfoArr.clear();
        for (int nIndex = 0; nIndex < cameraArr.size(); nIndex++) {
            LuCameraModel camModel = cameraArr.get(nIndex);
            for (int idx = 0; idx < camModel.channelNum; idx++) {
                LuDisplayBindingInfo bindingInfo = new LuDisplayBindingInfo(camModel, idx);
                bindingInfoArr.add(bindingInfo);
            }
        }
        bindingToNext();
        if (mInterface != null) {
            mInterface.focusOnDisplayView(curDisplayView);
        }
    }

    /**
     * Resumes before playing and then sets connect state 2.
     */
    public void playWithIdentify(String identify) {
        LuDisplayView displayView = displayBindingInfo.get(identify);
        if (displayView == null) {
            return;
        }

        displayView.resumeVideo();
        displayView.playVideo();
        displayView.setConnectSate(2);
    }

    /**
     * Returns the stopped view so the caller can act on it, or null when the identify is not
     * mapped; the mapping itself is kept.
     */
    public LuDisplayView stopWithIdentify(String identify, int connectState){
        LuDisplayView displayView = displayBindingInfo.get(identify);
        if (displayView == null) {
            return null;
        }

        displayView.stopVideo();
        displayView.setConnectSate(connectState);
        displayView.clearVideo();

        return displayView;
    }

    /**
     * A negative channel means every channel of the camera: channels 0 to 15 are looked up, and
     * each mapped view not in play state 2 is refreshed with doUpdateBindingInfo.
     */
    public void updatePlayStateForCamera(LuCameraModel camModel, int channel){
        if(channel < 0){
            for(int temp = 0; temp < 16; temp++){
                String identify = LuCameraModel.identifyForDevid(camModel.devId, temp);
                LuDisplayView displayView = displayBindingInfo.get(identify);
                if(displayView != null && displayView.playState != 2){
                    displayView.doUpdateBindingInfo();
                }
            }
        }
        else{
            String identify = LuCameraModel.identifyForDevid(camModel.devId, channel);
            LuDisplayView displayView = displayBindingInfo.get(identify);
            if(displayView == null){
                return;
            }

            if(displayView.playState != 2){
                displayView.doUpdateBindingInfo();
            }
        }
    }

    public void pauseWithIdentify(String identify) {
        LuDisplayView displayView = displayBindingInfo.get(identify);
        if (displayView == null) {
            return;
        }

        LuLog.d(TAG, identify + " 将要 暂停 摄像机的视频");
        // Pauses before stopping; resumeWithIdentify undoes this in the opposite order.
        displayView.pauseVideo();
        displayView.stopVideo();
    }

    public void resumeWithIdentify(String identify) {
        LuDisplayView displayView = displayBindingInfo.get(identify);
        if (displayView == null) {
            return;
        }

        LuLog.d(TAG, identify + " 将要 恢复 摄像机的视频");
        displayView.resumeVideo();
        displayView.playVideo();
    }

    /**
     * Unbinds every view and empties the identify map but leaves bindingInfoArr as it is.
     */
    public void clearAllBindingInfo() {
        for (LuDisplayView displayView : displayViewArr) {
            displayView.setBindingInfo(null);
        }

        displayBindingInfo.clear();
    }

    // 清除指定的绑定信息；若包含当前窗口，则重新排列该窗口并重新选择聚焦窗口
    public void clearBindingInfo(List<LuDisplayBindingInfo> bindingInfoArr) {
        // Each binding in the list must currently be mapped in displayBindingInfo, because the
        // looked-up view is used without a null check. If the focused view is among those cleared,
        // it leaves exclusive mode, goes back to its own grid cell, and focus passes to the first
        // bound visible view.
        LuDisplayView displayView;
        int number = displayNumForLayout(this.layoutType);
        int index = indexForLayout(this.layoutType);
        int width = getWidth();
        int height = getHeight();
        String identify;

        boolean handleCurView = false;
        for(LuDisplayBindingInfo bindingInfo : bindingInfoArr){
            identify = LuCameraModel.identifyForDevid(bindingInfo.camModel.devId, bindingInfo.channel);
            displayView = displayBindingInfo.get(identify);
            if(this.curDisplayView == displayView){
                handleCurView = true;
            }
            displayView.stopVideo();
            displayView.setBindingInfo(null);
            displayView.clearVideo();
            displayView.setSelected(false);

            displayBindingInfo.remove(identify);
            // The parameter shadows the field, so this.bindingInfoArr names the pending list here.
            this.bindingInfoArr.remove(bindingInfo);
        }

        if(handleCurView){
            this.setExclusive(false);
            if (mInterface != null) {
                // Reports the exit from exclusive mode while curDisplayView still names the
                // cleared view, before focus moves.
                mInterface.didEnterExlusive(exclusive, this.curDisplayView);
            }

            // With one view the cell is the whole manager; otherwise the view's own index selects
            // its rectangle in the scale tables.
            if(number == 1) {
                this.curDisplayView.layout(0, 0, width, height);
            }
            else{
                int temp = displayViewArr.indexOf(this.curDisplayView);
                this.curDisplayView.layout(
                        (int) (leftScaleArr[index][temp] * width),
                        (int) (topScaleArr[index][temp] * height),
                        (int) (rightScaleArr[index][temp] * width) - 1,
                        (int) (bottomScaleArr[index][temp] * height) - 1);
            }

            // Searches only the first number views, so focus may end up null and is reported as
            // such.
            this.curDisplayView = null;
            for (int i = 0; i < number; i++) {
                if (displayViewArr.get(i).bindingInfo != null) {
                    this.curDisplayView = displayViewArr.get(i);
                    this.curDisplayView.setSelected(true);
                    break;
                }
            }

            if (mInterface != null) {
                mInterface.focusOnDisplayView(this.curDisplayView);
            }
        }
    }

    /**
     * Requires curDisplayView and its binding to be non-null, since both are dereferenced at once.
     * It removes the focused view's entry from the map and the pending list before unbinding the
     * view.
     */
    public void clearCurrentBindingInfo() {
        String identify = LuCameraModel.identifyForDevid(
                this.curDisplayView.bindingInfo.camModel.devId, this.curDisplayView.bindingInfo.channel);
        displayBindingInfo.remove(identify);
        this.bindingInfoArr.remove(this.curDisplayView.bindingInfo);

        this.curDisplayView.stopVideo();
        this.curDisplayView.setBindingInfo(null);
        // State 4 matches what bindingToNext gives an empty view.
        this.curDisplayView.setConnectSate(4);
        this.curDisplayView.clearVideo();
        this.curDisplayView.setSelected(false);

        this.setExclusive(false);
        if (mInterface != null) {
            mInterface.didEnterExlusive(exclusive, this.curDisplayView);
        }

        int number = displayNumForLayout(this.layoutType);
        int index = indexForLayout(this.layoutType);
        int width = getWidth();
        int height = getHeight();

        // Same re-layout and refocus as clearBindingInfo: the emptied view returns to its cell and
        // the first bound visible view becomes the focus.
        if(number == 1) {
            this.curDisplayView.layout(0, 0, width, height);
        }
        else{
            int temp = displayViewArr.indexOf(this.curDisplayView);
            this.curDisplayView.layout(
                    (int) (leftScaleArr[index][temp] * width),
                    (int) (topScaleArr[index][temp] * height),
                    (int) (rightScaleArr[index][temp] * width) - 1,
                    (int) (bottomScaleArr[index][temp] * height) - 1);
        }

        this.curDisplayView = null;
        for (int i = 0; i < number; i++) {
            if (displayViewArr.get(i).bindingInfo != null) {
                this.curDisplayView = displayViewArr.get(i);
                this.curDisplayView.setSelected(true);
                break;
            }
        }

        if (mInterface != null) {
            mInterface.focusOnDisplayView(this.curDisplayView);
        }
    }

    public void updateConnectState(int connectState, String identify) {
        LuDisplayView displayView = displayBindingInfo.get(identify);
        if (displayView == null) {
            return;
        }

        displayView.setConnectSate(connectState);
    }

    @Override
    public void updatePlaybackTimestamp(long timestamp) {
    }

    /**
     * Requires curDisplayView to be non-null. In exclusive mode the new view becomes the focus but
     * is not marked selected.
     */
    private void updateCurrentSelection(LuDisplayView displayView) {
        this.curDisplayView.setSelected(false);
        if(!exclusive){
            displayView.setSelected(true);
        }
        this.curDisplayView = displayView;
        if (mInterface != null) {
            mInterface.focusOnDisplayView(displayView);
        }
    }

    /**
     * With no focused view this and the next two methods report a scale of 1 and do nothing.
     */
    public float zoomin() {
        if(this.curDisplayView == null){
            return 1.f;
        }

        return this.curDisplayView.zoomin();
    }

    public float zoomout() {
        if(this.curDisplayView == null){
            return 1.f;
        }

        return this.curDisplayView.zoomout();
    }

    public float zoomscale(){
        if(this.curDisplayView == null){
            return 1.f;
        }

        return this.curDisplayView.zoomscale();
    }

    //====================================================================
    @Override
    public void doubleTapOnDisplayView(LuDisplayView displayView) {
        // Ignored when both the current and the remembered layout are 1x1, since there is no other
        // layout to toggle to.
        if (this.layoutType == LuDisplayLayoutType_1x1 &&
                lastLayoutType == LuDisplayLayoutType_1x1) {
            return;
        }

        if (mInterface != null) {
            if (!mInterface.enableSelectDisplayView(displayView)) {
                return;
            }
        }

        // Moves focus first and reports the tap, then computes the toggle target.
        updateCurrentSelection(displayView);

        if (mInterface != null) {
            mInterface.singleTapOnDisplayView(displayView);
        }

        // From 1x1 the target is lastLayoutType; from any other layout it is 1x1. In 2x2 (value 4)
        // the target is 1x1 and lastLayoutType becomes 4. The layout is only announced through
        // willChange2LayoutType here; nothing changes until changeLayout is called.
        int currentLayout = this.layoutType;
        int layout = currentLayout == LuDisplayLayoutType_1x1 ?
                lastLayoutType :
                LuDisplayLayoutType_1x1;

        if (mInterface != null) {
            mInterface.willChange2LayoutType(layout);
        }

        lastLayoutType = currentLayout;
        LuLog.d(TAG, "----------222---------lastLayoutType = " + lastLayoutType);
    }

    @Override
    public void singleTapOnDisplayView(LuDisplayView displayView) {
        // Taps on unbound views are ignored entirely.
        if (displayView.bindingInfo == null) {
            return;
        }

        boolean enableChange = true;
        if (mInterface != null) {
            enableChange = mInterface.enableSelectDisplayView(displayView);
        }

        if (enableChange) {
            updateCurrentSelection(displayView);
        }

        // The tap is forwarded even when enableSelectDisplayView refused the focus change.
        if (mInterface != null) {
            mInterface.singleTapOnDisplayView(displayView);
        }
    }

    /**
     * This and the next two methods only forward the view's event to the manager's callback when
     * one is set.
     */
    @Override
    public void addChannelForDisplayView(LuDisplayView displayView, int channel) {
        if (mInterface != null) {
            mInterface.addChannelForDisplayView(displayView, channel);
        }
    }

    @Override
    public void digitZoomValueChanged(float digit) {
        if (mInterface != null) {
            mInterface.digitZoomValueChanged(digit);
        }
    }

    @Override
    public void willShowNextDisplayGroup(boolean isNext) {
        if (mInterface != null) {
            mInterface.willShowNextDisplayGroup(isNext);
        }
    }

    //====================================================================

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // onLayout can run before initialize, when displayViewArr is still null, so it lays out
        // only once the pool exists.
        if(this.displayViewArr != null && this.displayViewArr.size() > 0){
            this.updateDisplayViewsLayout();
        }
    }

    /**
     * Computes every view's rectangle from the manager's current size and the table row of
     * layoutType, using column temp for view temp.
     */
    private void updateDisplayViewsLayout() {
        int temp;
        int width = getWidth();
        int height = getHeight();
        int number = displayNumForLayout(this.layoutType);
        int index = indexForLayout(this.layoutType);

        if(number == 1){
            for (temp = 0; temp < maxDisplayNum; temp++) {
                if ((this.curDisplayView != null && displayViewArr.get(temp) == this.curDisplayView) ||
                        (this.curDisplayView == null && temp == 0)) {
                    displayViewArr.get(temp).layout(0, 0, width, height);
                } else {
                    // Views other than the one shown get left and top at the far corner and right
                    // and bottom at 0, which leaves them no positive size.
                    displayViewArr.get(temp).layout(width, height, 0, 0);
                }
            }
        }
        else if(this.lastLayoutType > this.layoutType){
            for(temp = number; temp < maxDisplayNum; temp++){
                displayViewArr.get(temp).layout(
                        (int)(leftScaleArr[index][temp] * width),
                        (int)(topScaleArr[index][temp] * height),
                        (int)(rightScaleArr[index][temp] * width) - 1,
                        (int)(bottomScaleArr[index][temp] * height) - 1
                );
            }
            for(temp = 0; temp < number; temp++){
                displayViewArr.get(temp).layout(
                        (int)(leftScaleArr[index][temp] * width),
                        (int)(topScaleArr[index][temp] * height),
                        (int)(rightScaleArr[index][temp] * width) - 1,
                        (int)(bottomScaleArr[index][temp] * height) - 1
                );
            }
        }
        else {
            for (temp = 0; temp < maxDisplayNum; temp++) {

                displayViewArr.get(temp).layout(
                        (int) (leftScaleArr[index][temp] * width),
                        (int) (topScaleArr[index][temp] * height),
                        (int) (rightScaleArr[index][temp] * width) - 1,
                        (int) (bottomScaleArr[index][temp] * height) - 1
                );
            }
        }
    }

    /**
     * Unknown layout values count as one view.
     */
    private int displayNumForLayout(int layout) {
        switch(layout){
            case LuDisplayLayoutType_10 :
                return 10;
            case LuDisplayLayoutType_1x1 :
                return 1;
            case LuDisplayLayoutType_2x2 :
                return 4;
            case LuDisplayLayoutType_1x5 :
                return 6;
            case LuDisplayLayoutType_1x7 :
                return 8;
            case  LuDisplayLayoutType_3x3 :
                return 9;
            case LuDisplayLayoutType_4x4 :
                return 16;
        }

        return 1;
    }

    /**
     * Maps a layout to its row in the scale tables; the 4x4 layout is row 6, after the ten-view
     * row 5. Unknown values use row 0, the full-screen row.
     */
    private int indexForLayout(int layout) {
        switch(layout){
            case LuDisplayLayoutType_10 :
                return 5;
            case LuDisplayLayoutType_1x1 :
                return 0;
            case LuDisplayLayoutType_2x2 :
                return 1;
            case LuDisplayLayoutType_1x5 :
                return 2;
            case LuDisplayLayoutType_1x7 :
                return 3;
            case  LuDisplayLayoutType_3x3 :
                return 4;
            case LuDisplayLayoutType_4x4 :
                return 6;
        }
        return 0;
    }
}

/*
 * Keeps one shared dialog on screen at a time for the app. The loading, HUD tip and input dialogs
 * are each built from a layout and passed to the private show(). show() closes any previous
 * dialog, creates a MyDialog and stores the caller's callback together with its request code in
 * mWhat. The button listeners, the cancel listener, the list click handler and the timeout handler
 * all report through that callback using mWhat. A delayed handler message keyed by the request
 * code drives timeouts, and close() clears this state and removes that message before it reports
 * the dismissal.
 */
package com.zalnelio.mykj.View;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.noober.background.drawable.DrawableCreator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//对话框管理器，单例模式
public class LuDialog implements AdapterView.OnItemClickListener {
    private static final String TAG = "LuDialog";

    /**
     * Created eagerly and shared by every caller, so all fields below are global state, and
     * showing a dialog from one screen replaces whatever another screen was showing.
     */
    private static final LuDialog SingleClass = new LuDialog();  //本类的唯一实例

    private LuDialogCallback mInterface = null;    //对话框回调接口

    private MyDialog mDialog = null;
    /**
     * Set from the caller's request code and reset to -1 by close() and cancelTimerMsg(), so any
     * callback fired after those reports -1.
     */
    public int mWhat = -1;  //当前状态，用于获取到回调时，区分那个回调数据
    /**
     * Set only by showLoad and showHudTip so that setLoadTipText can change the visible tip; it is
     * cleared on close.
     */
    private TextView mLoadTipTextView = null;  //显示加载提示语的控件指针

    /**
     * Holds the input views of the current input dialog in slot order; it is cleared when any
     * other kind of dialog is shown, so getIptStrs returns null for those dialogs.
     */
    private final List<LuInputView> IptViewList = new ArrayList<>();
    /**
     * Lookup table used by onItemClick; while it is null, list clicks report a null entry.
     */
    private List<Map.Entry<String, Integer>> MapEntryList = null;

    public static LuDialog getInstance() {
        return SingleClass;
    }

    //当前是否在弹出对话框
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    //显示加载状态对话框
    //TimeOut:超时没有回应，发送超时通知，单位毫秒;若希望一直显示对话框，请设负数
    public void showLoad(Context context, LuDialogCallback callback, int what, long TimeOut,
                         String tip) {
        showLoad(context, callback, what, TimeOut, tip, false);
    }

    /**
     * cancel lets the back key cancel the dialog and report onLuDialogManuleCancel; touching
     * outside still does nothing.
     */
    public void showLoad(Context context, LuDialogCallback callback, int what, long TimeOut,
                         String tip, boolean cancel) {
        if (context == null)
            return;

        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.lx_dialog_load, null);

        View contentView = rootView.findViewById(R.id.lxDialogLoadView);
        TextView textView = rootView.findViewById(R.id.lxDialogLoadTipText);
        // A null or empty tip hides the text view instead of leaving a blank gap.
        textView.setVisibility(tip==null || tip.equals("") ? View.GONE : View.VISIBLE);
        textView.setText(tip);
        contentView.setBackground(new DrawableCreator.Builder()
                .setCornersRadius(context.getResources().getDimension(R.dimen.fragment_lu_device_item_corners_radio))
                .setSolidColor(Color.parseColor("#8C000000"))
                .build());

        IptViewList.clear();

        // The timeout is armed only when show returns 0, meaning the dialog was actually
        // displayed. For example, what=5 with TimeOut=3000 posts message 5, which reaches
        // onLuDialogTimeOut(5) after 3 s unless close() removes it first; a negative TimeOut posts
        // nothing.
        if (show(context,callback, what, Gravity.CENTER, rootView, R.style.MyLoadingDialogStyle) == 0) {
            if (TimeOut >= 0)
                mHandler.sendDelayMsg(what, TimeOut);
        }
        // This must come after show, because show creates a new MyDialog that starts
        // non-cancelable; calling it earlier would configure the old dialog.
        setCancelable(cancel);

        mLoadTipTextView = textView;
    }

    //显示提示对话框
    //TimeOut:超时没有回应，发送超时通知，单位毫秒;若希望一直显示对话框，请设负数
    public void showHudTip(Context context, LuDialogCallback callback, int what, long TimeOut,
                         String tip) {
        if (context == null)
            return;

        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.lx_dialog_hud_tip, null);

        View contentView = rootView.findViewById(R.id.lxDialogLoadView);
        TextView textView = rootView.findViewById(R.id.lxDialogLoadTipText);
        textView.setVisibility(tip==null || tip.equals("") ? View.GONE : View.VISIBLE);
        textView.setText(tip);
        contentView.setBackground(new DrawableCreator.Builder()
                .setCornersRadius(context.getResources().getDimension(R.dimen.fragment_lu_device_item_corners_radio))
                .setSolidColor(Color.parseColor("#8C000000"))
                .build());

        IptViewList.clear();

        // Uses the default dialog style and never enables cancel, so the callback has to call
        // close(), even on timeout, because the timeout only notifies.
        if (show(context,callback, what, rootView) == 0) {
            if (TimeOut >= 0)
                mHandler.sendDelayMsg(what, TimeOut);
        }

        mLoadTipTextView = textView;
    }

    /**
     * Has an effect only while a load or HUD dialog from this class is current; otherwise the text
     * is silently ignored.
     */
    public void setLoadTipText(String tip) {
        if (mLoadTipTextView != null) {
            LuLog.d(TAG, "mLoadTipTextView: " + tip);
            mLoadTipTextView.setText(tip);
        }
    }

    //输入提示框
    public void showIpt(Context context, LuDialogCallback callback, int what, String title, List<IptInFo>IptInFoList) {
        showIpt(context, callback, what, title, false,IptInFoList);
    }

    /**
     * hideCancelBtn also hides the divider between the buttons, leaving only the commit button.
     */
    public void showIpt(Context context, LuDialogCallback callback, int what, String title, boolean hideCancelBtn,
                        List<IptInFo>IptInFoList) {
        // A null or empty list returns without showing anything, so the caller receives no
        // callback at all.
        if (context == null || IptInFoList==null || IptInFoList.size()<1)
            return;

        context.getResources().getDisplayMetrics();
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.lx_dialog_input, null);

        LinearLayout backgroundView = rootView.findViewById(R.id.lxDialogInputView);
        TextView titleView = rootView.findViewById(R.id.lxDialogPromptTitle);
        LuInputView iptView0 = rootView.findViewById(R.id.lxDialogInputEdit0);
        LuInputView iptView1 = rootView.findViewById(R.id.lxDialogInputEdit1);
        LuInputView iptView2 = rootView.findViewById(R.id.lxDialogInputEdit2);
        TextView cancelBtn = rootView.findViewById(R.id.lxDialogPromptCancelBtn);
        TextView commitBtn = rootView.findViewById(R.id.lxDialogPromptCommitBtn);

        if (hideCancelBtn) {
            View midLineView = rootView.findViewById(R.id.lxDialogPromptMidLine);
            cancelBtn.setVisibility(View.GONE);
            midLineView.setVisibility(View.GONE);
        } else {
            cancelBtn.setOnClickListener(onCancelBtn);
        }
        commitBtn.setOnClickListener(onCommitBtn);

        titleView.setText(title);
        IptViewList.clear();
        // The first three entries fill the fixed slots in order and any further entries are
        // ignored; slot 0 always stays visible because the list is known to be non-empty here.
        if (IptInFoList.size()>0){
            IptInFo info= IptInFoList.get(0);
            iptView0.setType(info.type,info.Text,info.hid);
            IptViewList.add(iptView0); //加入到IptViewList
        }
        if (IptInFoList.size()>1){
            IptInFo info= IptInFoList.get(1);
            iptView1.setType(info.type,info.Text,info.hid);
            IptViewList.add(iptView1); //加入到IptViewList
        }
        if (IptInFoList.size()>2){
            IptInFo info= IptInFoList.get(2);
            iptView2.setType(info.type,info.Text,info.hid);
            IptViewList.add(iptView2); //加入到IptViewList

        }

        iptView1.setVisibility(IptInFoList.size()>1?View.VISIBLE:View.GONE);
        iptView2.setVisibility(IptInFoList.size()>2?View.VISIBLE:View.GONE);

        backgroundView.setBackground(new DrawableCreator.Builder()
                .setCornersRadius(context.getResources().getDimension(R.dimen.fragment_lu_device_item_corners_radio))
                .setSolidColor(Color.parseColor("#FFFFFFFF"))
                .build());

        // No timeout is armed for input dialogs.
        show(context,callback,what,rootView);
    }

    //返回当前IptView的输入内容串
    public List<String> getIptStrs() {
        // Returns null unless the current dialog is an input dialog; otherwise it returns one
        // string per filled slot, so two entries give a list of two strings in slot order.
        if (IptViewList.size() <1)
            return null;

        List<String> ret = new ArrayList<>();
        for (LuInputView inputView : IptViewList) {
            ret.add((inputView == null) ? "" : inputView.getText());
        }
        return ret;
    }

    /**
     * Linear search by exact key; returns null for empty text, a missing table or no match.
     */
    private Map.Entry<String, Integer> getMapEntry(String Str) {
        if (MapEntryList == null || TextUtils.isEmpty(Str))
            return null;

        for (Map.Entry<String, Integer> entry : MapEntryList) {
            if (Str.equals(entry.getKey()))
                return entry;
        }

        return null;
    }

    /**
     * Only String items from an ArrayAdapter are reported; the clicked text is mapped through
     * MapEntryList, and the entry passed on may be null.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == null || view == null)
            return;

        Adapter adapter = parent.getAdapter();
        if (!(adapter instanceof ArrayAdapter))
            return;

        Object obj = adapter.getItem(position);
        if (!(obj instanceof String))
            return;

        String str = (String) obj;   //点击的列表项字符串

        if (mInterface != null)
            mInterface.onlxDialotChose(mWhat, getMapEntry(str));
    }

    /**
     * Drops the callback and dismisses before reporting onLuDialogDismiss, so each dialog reports
     * dismiss at most once. Also removes its pending timeout.
     */
    public void close() {
        LuLog.d(TAG,"==========closed");
        // The callback and code are captured first because the fields are cleared before the
        // callback runs; this lets the callback show a new dialog without that dialog being torn
        // down.
        LuDialogCallback callback = mInterface;
        int what = mWhat;
        mInterface = null;
        mHandler.delMsg(mWhat);
        mWhat = -1;
        mLoadTipTextView = null;
        if (mDialog!=null && mDialog.isShowing())
            mDialog.dismiss();
        mDialog = null;
        if (callback != null)
            callback.onLuDialogDismiss(what);
    }

    /**
     * With notify false the dialog closes silently, dropping the callback without calling
     * onLuDialogDismiss.
     */
    public void close(boolean notify) {
        LuLog.d(TAG,"==========closed222");
        LuDialogCallback callback = mInterface;
        int what = mWhat;
        mInterface = null;
        mHandler.delMsg(mWhat);
        mWhat = -1;
        mLoadTipTextView = null;
        if (mDialog!=null && mDialog.isShowing())
            mDialog.dismiss();
        mDialog = null;
        if (notify && callback != null)
            callback.onLuDialogDismiss(what);
    }

    //取消超时定时器事件
    public void cancelTimerMsg() {
        // Stops the pending timeout but leaves the dialog on screen; since mWhat becomes -1, later
        // button and dismiss callbacks report -1.
        mHandler.delMsg(mWhat);
        mWhat = -1;
    }

    //内部使用
    private int show(Context context, LuDialogCallback callback, int what, View rootView) {
        return show(context, callback, what, Gravity.CENTER, rootView, R.style.MyDialogStyle);
    }

    //内部使用
    private int show(Context context, LuDialogCallback callback, int what, int gravity, View rootView, int theme) {
        // Returns -1 for a missing context or view, and -2 if the dialog has no window (the dialog
        // and callback are already stored by then but nothing is shown). Returns 0 once the dialog
        // is shown, and callers arm timeouts only on 0.
        if (context == null || rootView == null)
            return -1;

        // Replacing a dialog goes through close(), so the previous callback receives
        // onLuDialogDismiss with its own code before the new callback is stored.
        if (mDialog != null)
            close();

        bReportOnDismiss = false;
        mDialog = new MyDialog(context, theme);
        // Every dialog starts non-cancelable; setCancelable can enable the back key afterwards.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(rootView, new LinearLayout.LayoutParams(-1, -1));
        mInterface = callback;
        mWhat = what;

        Window dialogWindow = mDialog.getWindow();
        if (dialogWindow == null)
            return -2;

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(gravity);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.PopWindowAnimStyle); //设置弹出动画
        mDialog.show();    //显示对话框

        return 0;
    }

    private boolean bReportOnDismiss = false;

    //是否响应手动关闭
    //State:手动关闭时是否上报事件
    public void setCancelable(boolean State) {
        bReportOnDismiss = State;
        if (mDialog != null) {
            mDialog.setCancelable(State);
            if (State) {
                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mInterface != null) {
                            mInterface.onLuDialogManuleCancel(mWhat);
                            mInterface = null;
                        }
                    }
                });
            }
        }
    }

    //自定义对话框
    private class MyDialog extends Dialog {
        public MyDialog(Context context) {
            super(context);
        }

        public MyDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        protected MyDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }
    }

    //确定取消钮事件
    private final View.OnClickListener onCancelBtn = new View.OnClickListener() { //取消按钮
        @Override
        public void onClick(View view) {
            // Remembers which dialog was showing; close() runs only if that same dialog is still
            // current, so a dialog opened from inside the callback survives.
            MyDialog dialog = mDialog;
            if (mInterface!=null)
                mInterface.onLuDialogCancel(mWhat);

            if (mDialog == dialog)
                close();
        }
    };

    private final View.OnClickListener onCommitBtn = new View.OnClickListener() { //确定按钮
        @Override
        public void onClick(View view) {
            // When a callback is set, commit does not close the dialog, so the callback must call
            // close(), for example after reading getIptStrs. Without a callback, commit simply
            // closes.
            if (mInterface!=null)
                mInterface.onLuDialogCommit(mWhat);
            else
                close();
        }
    };

    //定时器
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Delivers the timeout messages; msg.what is the request code, which is reported to whatever
     * callback is current when the message fires.
     */
    private static class MyHandler extends Handler {
        private WeakReference<LuDialog> mWeakActivity;

        private MyHandler(LuDialog instance) {
            mWeakActivity = new WeakReference<>(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LuDialog instance = mWeakActivity.get();
            if (instance == null)
                return;

            // 超时通知
            if (instance.mInterface != null)
                instance.mInterface.onLuDialogTimeOut(msg.what);
        }

        //删除msg消息
        public void delMsg(int what) {
            removeMessages(what);
        }

        //发界面超时消息
        public void sendDelayMsg(int what, long DelayMS) {
            sendEmptyMessageDelayed(what, DelayMS);
        }

        //发立即消息
        public void sendMsg(int what) {
            Message msg = new Message();
            msg.what = what;
            sendMessage(msg);
        }
    }

    /**
     * Describes one input slot for showIpt: its type, the hint shown while it is empty, and its
     * initial text.
     */
    public static class IptInFo {
        public IptInFo(LuInputView.Type type, String hid) {
            this.type = type;
            this.hid = hid;
        }
        public IptInFo(LuInputView.Type type, String hid,String Text) {
            this.type = type;
            this.hid = hid;
            this.Text=Text;
        }

        public LuInputView.Type type = LuInputView.Type.LuInputViewType_text;  //输入框类型
        public String hid = null;  //提示信息，当内容为空时显示
        public String Text = null;  //内容,默认为空
    }

    public interface LuDialogCallback {
        void onLuDialogCancel(int what);             //对话框回调-取消按钮返回
        void onLuDialogCommit(int what);             //对话框回调-确认按钮返回
        void onLuDialogTimeOut(int what);            //对话框回调-关闭倒计时返回
        void onLuDialogDismiss(int what);            //对话框回调-关闭对话框后的回应
        void onLuDialogManuleCancel(int what);       //对话框回调-手动关闭（返回键等）
        void onlxDialotChose(int what, Map.Entry<String, Integer> entry);   //列表选择项回调
    }
}

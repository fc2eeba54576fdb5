/*
 * A base activity for the app's screens. onCreate inflates the layout chosen by getContentView,
 * binds views with ButterKnife, registers the activity with LuBasicApplication and builds a
 * main-thread handler; onDestroy reverses these steps. It also provides status-bar and action-bar
 * setup, optional keyboard hiding on touch, replace-not-queue toasts, and a repeating timer driven
 * by a Handler that calls timerAction. As LuDialog and LuActionBar callback, it closes mDialog on
 * most dialog outcomes and finishes the activity on back.
 */
package com.zalnelio.mykj.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zalnelio.mykj.Tools.LuBasicApplication;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuDialog;

import java.util.Map;

abstract public class LuBasicActivity extends AppCompatActivity implements LuDialog.LuDialogCallback, LuActionBar.LuActionBarCallback{
        /**
         * Starts as the full class name. onCreate shortens it to the part after the last dot, so
         * "com.zalnelio.mykj.Activity.LuPush2Activity" becomes "LuPush2Activity". A subclass that
         * declares its own TAG field hides this one.
         */
        public String TAG = this.getClass ().getName ();
        /**
         * Set to this in onCreate and null before it, so helpers that use it must not run earlier.
         */
        public Context m_context = null;
        /**
         * The instance returned by LuDialog.getInstance(), held from construction; the dialog
         * callbacks below close it.
         */
        public LuDialog mDialog = LuDialog.getInstance ();
        public FrameLayout mActionBar = null;       //自定义的ActionBar
        public boolean mIsFirstAppear = true;
        /**
         * Created in onCreate on the thread running it, so posted messages reach handleMessage on
         * that thread.
         */
        public UIHandler mUIHandler = null;
        Unbinder mUnbinder = null;
        /**
         * Timer state: mTimerHandler and mRunnable are both non-null only while a timer is
         * scheduled, and mTimerMSecond is the delay used for every repost.
         */
        private Handler mTimerHandler = null;
        private boolean isStartTimer = false;
        private TimerRunnable mRunnable = null;
        private int mTimerMSecond = 0;
        /**
         * Counts ticks since the last startTimer; timerAction increments it once per tick.
         */
        public int mTimerCount = 0;

        //提示
        private Toast mToast = null;

        /**
         * Off by default; when true, dispatchTouchEvent may hide the soft keyboard on each
         * finger-down.
         */
        private boolean m_bEnableHideKeyboard = false;

        /**
         * Layout resource id that onCreate passes to setContentView; each subclass must supply
         * one.
         */
        protected abstract int getContentView();
        /**
         * Empty hook; the base onCreate never calls it, so a subclass calls it itself after its
         * own setup.
         */
        public void setupSubviews(){}

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The content must be set before ButterKnife.bind, or the bound views would not be
                // found.
                setContentView(getContentView());
                mUnbinder = ButterKnife.bind(this);
                LuBasicApplication.shareInstance().addActivity(this);
                String className = this.getClass().getName();
                int pos = className.lastIndexOf(".");
                // Turns "a.b.Foo" into "Foo"; a name with no dot (pos -1) or a leading dot (pos 0)
                // leaves TAG as the full name.
                if(pos > 0)
                        TAG = className.substring(pos+1);
                m_context = this;
                mUIHandler = new UIHandler();
        }

        protected void translucentStatusBar()
        {
                // Icons stay light unless LuUtils.g_current_oem equals g_oem_hiplus, which asks
                // for dark icons.
                boolean whiteText = (LuUtils.g_current_oem == LuUtils.g_oem_hiplus) ? false : true;
                this.translucentStatusBar(whiteText);
        }

        protected void translucentStatusBar(boolean whiteText)
        {
                // 状态栏透明，whiteText为false时图标和文字为暗色
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        Window window = getWindow();
                        // On API 21+ the translucent flag is cleared and the status bar is drawn
                        // transparent instead, with content laid out beneath it.
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        if (whiteText){
                                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                        }
                        else{
                                // Adding SYSTEM_UI_FLAG_LIGHT_STATUS_BAR switches the status-bar
                                // icons and text to a dark colour for light backgrounds.
                                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        }
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(Color.TRANSPARENT);
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // API 19 and 20 have no transparent status-bar colour, so the older
                        // translucent flag is used; below 19 nothing changes.
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
        }

        @Override
        protected void onResume() {
                super.onResume();
                LuLog.d(TAG, "............onResum");
                // The screen stays on only while the activity is in the foreground; onPause clears
                // the flag.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        protected void onPause() {
                super.onPause();
                LuLog.d(TAG, "............onPause");
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        protected void onStart() {
                super.onStart();
                LuLog.d(TAG, "............onStart");
        }

        @Override
        protected void onStop() {
                super.onStop();
                LuLog.d(TAG, "............onStop");
        }

        @Override
        protected void onDestroy() {
                LuLog.d(TAG, "onDestroy...");
                // The timer is stopped before unbinding, so no queued tick runs timerAction after
                // views are released.
                stopTimer();
                mUnbinder.unbind();

                // Unregistering before super.onDestroy pairs with the addActivity call in
                // onCreate.
                LuBasicApplication.shareInstance().removeActivity(this);
                super.onDestroy();
        }

        @Override
        public void onBackPressed() {
                // Back press goes through the same willReturnBack callback the custom action bar
                // receives, so overriding willReturnBack changes both.
                willReturnBack();
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
                if(m_bEnableHideKeyboard)
                {
                        // Only finger-down is checked; whether to hide is decided by
                        // LuUtils.isShouldHideSoftKeyBoard from the focused view and the touch
                        // point.
                        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                                View v = getCurrentFocus();
                                if (LuUtils.isShouldHideSoftKeyBoard(v, ev)) {
                                        LuUtils.hideSoftKeyBoard(m_context, v.getWindowToken());
                                }
                        }
                }
                return super.dispatchTouchEvent(ev);
        }

        public void hideActionBar(boolean hide)
        {
                // Does nothing when the activity has no support action bar.
                ActionBar actionbar = getSupportActionBar();
                if(actionbar != null)
                {
                        if(hide)
                                actionbar.hide();
                        else
                                actionbar.show();
                }
        }

        public void applayCustomActionBar(String title)
        {
                ActionBar actionbar = getSupportActionBar();
                if(actionbar != null)
                {
                        // DISPLAY_SHOW_CUSTOM alone hides the default title and home items,
                        // leaving only the custom view.
                        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

                        mActionBar = new LuActionBar(m_context);
                        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                        actionbar.setCustomView(mActionBar, lp);

                        if(Build.VERSION.SDK_INT >= 21)
                        {
                                // The custom view's parent is cast to Toolbar; its zero content
                                // insets let the bar span edge to edge, and zero elevation removes
                                // the shadow.
                                Toolbar tb = (Toolbar)mActionBar.getParent();
                                tb.setContentInsetsAbsolute(0, 0);
                                actionbar.setElevation(0.0f);
                        }
                }

                // The custom bar's right button is hidden, its title set, and this activity is
                // registered to receive its callbacks.
                LuActionBar bar = (LuActionBar) mActionBar;
                bar.showNormalRightBtn(false);
                bar.setTitle(title);
                bar.setInterface(this);
        }

        public void setEnableHideKeyboard(boolean value)
        {
                m_bEnableHideKeyboard = value;
        }

        ////////////////////LuActionBarCallback/////////////
        @Override
        public void willReturnBack() {
                finish();
        }

        @Override
        public void willEnterEditMode(boolean isEnter) {

        }

        @Override
        public void willSelectAll(boolean isSelectAll) {

        }

        public void hideKeyboard()
        {
                View v = getCurrentFocus();
                if(v != null)
                {
                        LuUtils.hideSoftKeyBoard(m_context, v.getWindowToken());
                }
        }

        ////////////////////Message Processing//////////////
        public void showMessage(Context context, int resId)
        {
                String msg = context.getString(resId);
                showMessage(context, msg);
        }

        public void showMessage(Context context, String msg)
        {
                // Null context, null message or an empty string is ignored and shows no toast.
                if (context == null || msg == null || msg.equals(""))
                {
                        return;
                }

                // The previous toast is cancelled first, so rapid messages replace each other
                // instead of queueing.
                if (mToast != null)
                {
                        mToast.cancel();
                        mToast = null;
                }

                mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                mToast.show();
        }

        ///////////////////////////////////////////////////
        public void gotoRootActivity(Class<?> cls)
        {
                final Intent intent = new Intent(m_context, cls);
                // If cls is already in the task, the activities above it are finished and, with
                // SINGLE_TOP, the existing instance receives the intent through onNewIntent
                // instead of being recreated.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                m_context.startActivity(intent);
        }

        //////////////////////////Basic UIHandler/////////////////////
        public class UIHandler extends Handler {
                @Override
                public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Forwards to the activity's handleMessage, which subclasses override to
                        // process UI messages.
                        LuBasicActivity.this.handleMessage(msg);
                }
        }
        public void handleMessage(Message msg)
        {
                LuLog.d(TAG, "need extens by child activity...");
        }

        ////////////////////////////////////////////////////////////////
        public void startTimer(int msec)
        {
                // Each call resets the count and interval; if a timer is already running, no
                // second runnable is posted, and the new interval applies from the next repost.
                mTimerCount = 0;
                mTimerMSecond = msec;
                if(mTimerHandler == null)
                        mTimerHandler = new Handler();
                if(mRunnable == null)
                {
                        mRunnable = new TimerRunnable();
                        mTimerHandler.postDelayed(mRunnable, mTimerMSecond);
                }
        }

        public void stopTimer()
        {
                isStartTimer = false;
                LuLog.d(TAG, "stopTimer...");
                if(mRunnable != null)
                {
                        LuLog.d(TAG, "stopTimer...22");
                        mTimerHandler.removeCallbacks(mRunnable);
                        mRunnable = null;
                        // Clearing the handler also stops a tick already running from reposting
                        // itself, because run checks it for null.
                        mTimerHandler = null;
                }
        }


        public void timerAction()
        {
                // Runs once per tick; with startTimer(1000), ticks come at about 1 s, 2 s, 3 s,
                // leaving mTimerCount at 1, 2, 3.
                mTimerCount++;
                LuLog.d(TAG, "timer action...");
        }

        private class TimerRunnable implements Runnable {
                @Override
                public void run() {
                        timerAction();
                        // Reposting after timerAction makes the interval count from the end of
                        // each tick.
                        if(mTimerHandler != null)
                                mTimerHandler.postDelayed(this, mTimerMSecond);
                }
        }

        ////////////////////////   LuDialogCallback  //////////////////////////////
        @Override
        public void onLuDialogDismiss(int nTag) {
                LuLog.d(TAG, "onLuDialogDismiss");
        }
        @Override
        public void onLuDialogTimeOut(int nTag) {
                LuLog.d(TAG, "onLuDialogTimeOut");
                // Timeout, cancel, commit and choose all close the dialog; dismiss only logs and
                // manual cancel does nothing.
                mDialog.close();
        }
        @Override
        public void onLuDialogCancel(int nTag) {
                LuLog.d(TAG, "onLuDialogCancel");
                mDialog.close();
        }
        @Override
        public void onLuDialogCommit(int nTag) {
                LuLog.d(TAG, "onLuDialogCommit");
                mDialog.close();
        }

        @Override
        public void onLuDialogManuleCancel(int nTag) {

        }

        @Override
        public void onlxDialotChose(int nTag, Map.Entry<String, Integer> entry) {
                LuLog.d(TAG, "onlxDialotChose");
                mDialog.close();
        }
}

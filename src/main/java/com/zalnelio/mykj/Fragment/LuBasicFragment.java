/*
 * Base fragment that stores its Context and a Handler in onCreate, routes that Handler's messages
 * to an overridable handleMessage, and clears pending messages in onDestroy.
 */
package com.zalnelio.mykj.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.zalnelio.mykj.Tools.LuLog;

public class LuBasicFragment extends Fragment {

    /**
     * Holds the fully qualified name of the runtime subclass and is used as the log tag.
     */
    public final String TAG = getClass().getName();

    public Context m_context = null;

    /**
     * Forwards each message to the outer fragment's handleMessage, so subclasses override that
     * method instead of subclassing Handler.
     */
    public class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LuBasicFragment.this.handleMessage(msg);
        }
    }

    public UIHandler mUIHandler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_context = getContext();
        // Built with the no-argument constructor, so it binds to the looper of the thread that
        // runs onCreate. It is null before onCreate.
        mUIHandler = new UIHandler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mUIHandler != null) {
            // A null token removes every pending callback and message, so none of them reach a
            // destroyed fragment.
            mUIHandler.removeCallbacksAndMessages(null);
        }
        LuLog.d(TAG, "fragment onDestroy....");
    }

    public void handleMessage(Message msg) {
        LuLog.d(TAG, "need extens by child activity...");
    }
}

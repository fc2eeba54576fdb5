/*
 * Base fragment that adds a toast helper, a shared LuDialog, and empty action-bar callbacks. Its
 * dialog callbacks log and close that shared dialog, except manual cancel, which does nothing.
 */
package com.zalnelio.mykj.Fragment;

import android.content.Context;
import android.widget.Toast;

import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuDialog;

import java.util.Map;

public class LuRootBasicFragment extends LuBasicFragment implements LuDialog.LuDialogCallback, LuActionBar.LuActionBarCallback{
    /**
     * The dialog comes from LuDialog.getInstance().
     */
    public LuDialog mDialog = LuDialog.getInstance();
    private Toast mToast = null;

    @Override
    public void willEnterEditMode(boolean willedit){

    }
    @Override
    public void willSelectAll(boolean willall){

    }
    @Override
    public void willReturnBack(){

    }

    /**
     * The string is resolved and shown through m_context. The context argument is not used.
     */
    public void showMessage( Context context, int resid )
    {
        String tip = m_context.getString(resid);
        showMessage(m_context, tip);
    }

    public void showMessage( Context context, String tip )
    {
        // A null context, a null message or an empty message shows nothing.
        if (context==null || tip==null || tip.equals(""))
            return;
        // Any earlier toast is cancelled first, so quick successive messages replace each other
        // instead of queueing.
        if( mToast != null)
        {
            mToast.cancel();
            mToast = null;
        }
        mToast = Toast.makeText(context, tip, Toast.LENGTH_SHORT );
        mToast.show();
    }

    /* dialog 的回调函数 */
    @Override
    public void onLuDialogDismiss(int dialogId) {
        LuLog.d(TAG, "onLuDialogDismiss");
    }

    /**
     * Timeout, cancel, commit and a choice all close the shared mDialog, while a dismiss only
     * logs.
     */
    @Override
    public void onLuDialogTimeOut(int dialogId) {
        LuLog.d(TAG, "onLuDialogTimeOut");
        mDialog.close();
    }

    @Override
    public void onLuDialogCancel(int dialogId) {
        LuLog.d(TAG, "onLuDialogCancel");
        mDialog.close();
    }

    @Override
    public void onLuDialogCommit(int dialogId) {
        LuLog.d(TAG, "onLuDialogCommit");
        mDialog.close();
    }

    @Override
    public void onlxDialotChose(int dialogId, Map.Entry<String, Integer> chose) {
        LuLog.d(TAG, "onlxDialotChose");
        mDialog.close();
    }

    @Override
    public void onLuDialogManuleCancel(int dialogId){

    }
}

/*
 * A lazy singleton that owns at most one ProgressDialog, held in mDialog. Both open and close post
 * their work to the main looper, so mDialog is touched only on that thread and the requests run in
 * the order they were made.
 */
package com.velrorex.oversea.sdk.base;

import android.app.Activity;
import android.app.ProgressDialog;

import com.velrorex.oversea.sdk.module.init.InitManager;

/**
 * One modal progress dialog at a time. Callable from any thread; the dialog is opened and closed
 * on the UI thread. Without an activity, InitManager's activity is used.
 */
public class ProgressUtil {
    private static ProgressUtil mProgressUtil;
    private ProgressDialog mDialog;

    private ProgressUtil() {
    }

    public static synchronized ProgressUtil getInstance() {
        if (mProgressUtil == null) {
            mProgressUtil = new ProgressUtil();
        }
        return mProgressUtil;
    }

    public void openProgressDialog() {
        // InitManager's activity is taken now, on the caller's thread, not when the posted task
        // runs.
        openProgressDialog(InitManager.getInstance().getActivity());
    }

    public void openProgressDialog(final Activity activity) {
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing happens when there is no usable activity or a dialog is already showing,
                // so repeated opens do not stack. A dialog that exists but no longer shows is
                // replaced.
                if (activity == null || activity.isFinishing() || (mDialog != null && mDialog.isShowing())) {
                    return;
                }
                mDialog = new ProgressDialog(activity);
                // With cancelable set to false, the back key cannot close the dialog; only
                // closeProgressDialog ends it.
                mDialog.setCancelable(false);
                mDialog.show();
            }
        });
    }

    public void closeProgressDialog(Activity activity) {
        // The activity argument is ignored. The single dialog is closed no matter which activity
        // opened it.
        closeProgressDialog();
    }

    public void closeProgressDialog() {
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null && mDialog.isShowing()) {
                    // dismiss is wrapped so that a failure is only logged, and the reference is
                    // still dropped after it.
                    try {
                        mDialog.dismiss();
                    } catch (Exception e) {
                        EMALog.w("closeProgressDialog Exception:" + e.getLocalizedMessage());
                    }
                }
                // mDialog is cleared even when the dialog was not showing, so the next open always
                // builds a new one.
                mDialog = null;
            }
        });
    }
}

package com.cydemex.rpg.eternal.sword.m;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Gate shown before MainActivity: if any entry of permissions is still denied, it shows a button
 * that asks for it; otherwise it forwards straight to MainActivity and closes itself.
 */
public class PermissionActivity extends Activity {
    public static final int AUDIOCODE = 301;
    public static final int READ_EX_STORAGE_CODE = 201;
    public static String TAG = "UEAndroid";
    /**
     * Static references to the current instance, set in onCreate, so the static dialog and request
     * helpers can reach it.
     */
    public static Activity mActivity = null;
    public static Context mContext = null;
    private static AlertDialog dialog;
    private static final int mRequestCode = 100;
    public static String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE"};
    public static List<String> mPermissionList = new ArrayList<>();
    public ImageView permissButton;

    @Override // android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.e(TAG, "PermissionActivity  onCreate");
        mActivity = this;
        mContext = this;
        // checkPermission returns true when something is still missing, so this branch builds the
        // prompt UI.
        if (checkPermission()) {
            ActivityStack.getInstance().push(mActivity);
            // Window feature 1 (no title) must be requested before setContentView; flag 1024 makes
            // the window fullscreen.
            requestWindowFeature(1);
            getWindow().setFlags(1024, 1024);
            setContentView(R.layout.activity_permission);
            this.permissButton = (ImageView) findViewById(R.id.action_image_permission);
            this.permissButton.setOnClickListener(new View.OnClickListener() {

                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    PermissionActivity.initPermission();
                }
            });
            return;
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().pop(mActivity);
    }

    private static boolean checkPermission() {
        // Cleared on every call so repeated checks do not pile up duplicate entries.
        mPermissionList.clear();
        if (Build.VERSION.SDK_INT < 23) {
            // Before API 23 permissions are granted at install, so nothing counts as missing.
            return false;
        }
        int i = 0;
        while (true) {
            int length = permissions.length;
            String str = TAG;
            if (i < length) {
                // 0 is PackageManager.PERMISSION_GRANTED.
                if (ContextCompat.checkSelfPermission(mActivity, permissions[i]) != 0) {
                    Log.e(str, "未被授权的权限：： " + permissions[i]);
                    mPermissionList.add(permissions[i]);
                }
                i++;
            } else if (mPermissionList.size() <= 0) {
                return false;
            } else {
                Log.e(str, "未被授权的权限数组 》 0 ：： " + mPermissionList.size());
                return true;
            }
        }
    }

    private static void initPermission() {
        if (checkPermission()) {
            Log.e(TAG, "开始授权 。。。");
            showDialogTipUserRequestPermission();
        }
    }

    private static void startrequestPermission() {
        // Request code 100 must match the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(mActivity, permissions, 100);
    }

    private static void showDialogTipUserRequestPermission() {
        new AlertDialog.Builder(mActivity).setTitle(R.string.Notice_String).setMessage(R.string.Notice_Info).setPositiveButton(R.string.OK_Stirng, new DialogInterface.OnClickListener() {

            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                PermissionActivity.startrequestPermission();
            }
        }).setCancelable(false).show();
    }

    private static void showDialogUserCancelRequestPermission() {
        new AlertDialog.Builder(mActivity).setTitle(R.string.Notice_String).setMessage(R.string.Refuse_Info).setPositiveButton(R.string.OK_Stirng, new DialogInterface.OnClickListener() {

            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                PermissionActivity.startrequestPermission();
            }
        }).setCancelable(false).show();
    }

    @Override // android.app.Activity
    public void onRequestPermissionsResult(int i, @NonNull String[] strArr, @NonNull int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        // An empty result array means the request was interrupted; it is ignored and the button
        // stays available.
        if (iArr.length != 0 && i == 100 && Build.VERSION.SDK_INT >= 23) {
            if (iArr.length == 0 || strArr.length == 0) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
            // Only the first result is read, since permissions holds one entry.
            if (iArr[0] != 0) {
                // After a denial, no rationale means the user chose not to be asked again, so only
                // the settings screen can grant it.
                if (!shouldShowRequestPermissionRationale(strArr[0])) {
                    showDialogTipUserGoToAppSettting();
                } else {
                    showDialogUserCancelRequestPermission();
                }
            } else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }
    }

    private static void showDialogTipUserGoToAppSettting() {
        dialog = new AlertDialog.Builder(mActivity).setTitle(R.string.Notice_String).setMessage(R.string.Setting_Info).setPositiveButton(R.string.Setting_String, new DialogInterface.OnClickListener() {

            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                PermissionActivity.goToAppSetting();
            }
        }).setNegativeButton(R.string.Cancel_String, new DialogInterface.OnClickListener() {

            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel closes every activity in the stack and leaves the app.
                ActivityStack.getInstance().finishAll();
            }
        }).setCancelable(false).show();
    }

    private static void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
        // Code 123 must match the check in onActivityResult.
        mActivity.startActivityForResult(intent, 123);
    }

    @Override // android.app.Activity
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (i == 123 && Build.VERSION.SDK_INT >= 23) {
            // Still denied after returning from settings: ask again, repeating until granted or
            // cancelled.
            if (ContextCompat.checkSelfPermission(this, permissions[0]) != 0) {
                showDialogTipUserGoToAppSettting();
                return;
            }
            AlertDialog alertDialog = dialog;
            if (alertDialog != null && alertDialog.isShowing()) {
                dialog.dismiss();
            }
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}

/*
 * Gates the app on storage read access before opening MainActivity. onCreate checks the
 * permissions and, if all are granted or the device is below Android M, it goes straight to
 * MainActivity; otherwise it shows a full-screen prompt whose button opens an explanation dialog
 * that requests the permission. The result either opens MainActivity, asks again, or points the
 * user to the app settings screen, whose return is checked in onActivityResult. The static helpers
 * share mActivity, mPermissionList and dialog, so onCreate must set mActivity before any of them
 * run.
 */
package com.cydemex.rpg.eternal.sword.m;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends Activity {
    public static final int AUDIOCODE = 301;
    public static final int READ_EX_STORAGE_CODE = 201;
    public static String TAG = "UEAndroid";
    /**
     * Set in onCreate and used by every static helper to build dialogs and request permissions.
     */
    public static Activity mActivity = null;
    public static Context mContext = null;
    private static AlertDialog dialog;
    /**
     * Matched in onRequestPermissionsResult so that only this class's own request is handled
     * there.
     */
    private static final int mRequestCode = 100;
    /**
     * The result handlers look only at index 0, which covers this single-entry array.
     */
    public static String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Rebuilt on each checkPermission call to hold only the entries that are not yet granted.
     */
    public static List<String> mPermissionList = new ArrayList<>();
    public ImageView permissButton;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.e(TAG, "PermissionActivity  onCreate");
        // Must happen before checkPermission, which reads mActivity.
        mActivity = this;
        mContext = this;
        if (checkPermission()) {
            // Registered so that the Cancel button in the settings dialog can close it through
            // finishAll; onDestroy removes it again.
            ActivityStack.getInstance().push(mActivity);
            // The no-title feature must be requested before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_permission);
            this.permissButton = findViewById(R.id.action_image_permission);
            this.permissButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PermissionActivity.initPermission();
                }
            });
            // Keeps this screen open until the user taps the button.
            return;
        }
        // Reached when nothing is missing or the device is below Android M.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().pop(mActivity);
    }

    /**
     * Returns true only on Android M or later when at least one entry is denied. For example, if
     * storage access is denied, the list ends with 1 entry and the method returns true. If every
     * entry is granted, the list stays empty and it returns false.
     */
    private static boolean checkPermission() {
        mPermissionList.clear();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        int i = 0;
        while (true) {
            if (i < permissions.length) {
                if (ContextCompat.checkSelfPermission(mActivity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "未被授权的权限：： " + permissions[i]);
                    mPermissionList.add(permissions[i]);
                }
                i++;
            } else if (mPermissionList.size() <= 0) {
                return false;
            } else {
                Log.e(TAG, "未被授权的权限数组 》 0 ：： " + mPermissionList.size());
                return true;
            }
        }
    }

    private static void initPermission() {
        // Checks again on every tap, so nothing happens if the permission was granted elsewhere in
        // the meantime.
        if (checkPermission()) {
            Log.e(TAG, "开始授权 。。。");
            showDialogTipUserRequestPermission();
        }
    }

    private static void startrequestPermission() {
        ActivityCompat.requestPermissions(mActivity, permissions, mRequestCode);
    }

    private static void showDialogTipUserRequestPermission() {
        // Because it cannot be cancelled, OK is the only way out, and it triggers the system
        // request.
        new AlertDialog.Builder(mActivity).setTitle(R.string.Notice_String).setMessage(R.string.Notice_Info).setPositiveButton(R.string.OK_Stirng, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PermissionActivity.startrequestPermission();
            }
        }).setCancelable(false).show();
    }

    private static void showDialogUserCancelRequestPermission() {
        // Used after a denial while the system will still show its prompt, so OK simply asks
        // again.
        new AlertDialog.Builder(mActivity).setTitle(R.string.Notice_String).setMessage(R.string.Refuse_Info).setPositiveButton(R.string.OK_Stirng, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PermissionActivity.startrequestPermission();
            }
        }).setCancelable(false).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length != 0 && requestCode == mRequestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults.length == 0 || permissions.length == 0) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
            // Only the first result is examined, matching the single requested permission.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // After a denial, false here means the system prompt will not come back, so the
                // user is sent toward the settings screen instead.
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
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
        // Stored in the static field so that onActivityResult can dismiss it; Cancel closes every
        // activity held by ActivityStack.
        dialog = new AlertDialog.Builder(mActivity).setTitle(R.string.Notice_String).setMessage(R.string.Setting_Info).setPositiveButton(R.string.Setting_String, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PermissionActivity.goToAppSetting();
            }
        }).setNegativeButton(R.string.Cancel_String, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ActivityStack.getInstance().finishAll();
            }
        }).setCancelable(false).show();
    }

    private static void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
        // Request code 123 is matched in onActivityResult when the user returns from settings.
        mActivity.startActivityForResult(intent, 123);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If the permission is still denied, the settings dialog is shown again, so the loop
            // ends only on a grant or on Cancel.
            if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                showDialogTipUserGoToAppSettting();
                return;
            }
            // Dismissed before MainActivity starts, so the dialog does not outlive this activity.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}

/*
 * Initializes process-wide services when the application starts: multidex in attachBaseContext,
 * then crash reporting and two third-party SDKs in onCreate, each handed this Application.
 */
package com.cydemex.rpg.eternal.sword.m;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.velrorex.openadsdk.OpenAdSdk;
import com.velrorex.oversea.sdk.EMAOverseasSDK;
import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication
        extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);// 初始化,第二个参数为APPID,第三个参数为调试模式
        Log.e("Application::","Application中执行完Crash 的初始化！！！》》");
        
        OpenAdSdk.getInstance().activateApplication(this); // 默认初始化
        EMAOverseasSDK.getInstance().onCreate(this);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so the secondary dex files are loadable by the time onCreate
        // touches the SDK classes.
        MultiDex.install(this);
    }

    

}

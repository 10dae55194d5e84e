/*
 * Hosts the Unity player and links it to device queries, payment, login, server lists, rewarded
 * ads and analytics events through public static methods. Many of these methods reply later by
 * calling UnityPlayer.UnitySendMessage on the object named in SDKMan. onCreate fills the shared
 * static fields (activity, context, screen size) that many static methods dereference. It then
 * calls SDKInit, which reads config.txt from external storage, the APK assets or the expansion obb
 * into mConfigMap and registers EMAOverseasSDK. The InitCallBack passed there later also carries
 * login, logout and upgrade results. Rewarded ads live in adMobHashMap, keyed by ad unit id and
 * removed again by their own callbacks, while permission prompts chain through request codes 100
 * and 123 between onRequestPermissionsResult, onActivityResult and a group of dialogs.
 */
package com.cydemex.rpg.eternal.sword.m;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.velrorex.openadsdk.AdMob.AdMobCallBack;
import com.velrorex.openadsdk.AdMob.AdMobImpl;
import com.velrorex.openadsdk.OpenAdSdk;
import com.velrorex.oversea.sdk.EMAOverseasSDK;
import com.velrorex.oversea.sdk.callback.ConnectServersCallBack;
import com.velrorex.oversea.sdk.callback.EMAShareCallBack;
import com.velrorex.oversea.sdk.callback.FetchMyServersCallBack;
import com.velrorex.oversea.sdk.callback.FetchNewServersCallBack;
import com.velrorex.oversea.sdk.callback.FetchServersCallBack;
import com.velrorex.oversea.sdk.callback.InitCallBack;
import com.velrorex.oversea.sdk.callback.PayCallBack;
import com.velrorex.oversea.sdk.callback.ProductListCallBack;
import com.velrorex.oversea.sdk.callback.TranslationCallBack;
import com.velrorex.oversea.sdk.callback.VIPLevelCallBack;
import com.velrorex.oversea.sdk.module.EMAManager;
import com.velrorex.oversea.sdk.module.login.EMAUser;
import com.velrorex.oversea.sdk.module.login.UserInfo;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Nearly all state sits in static fields shared by every instance. activity and context point at
 * the instance that got past the duplicate-launch check in onCreate, and onDestroy compares
 * against activity to tell that instance apart from a duplicate.
 */
public class MainActivity extends UnityPlayerActivity
{

	private static final String TAG = "UEAndroid";
    /**
     * Assigned in onCreate to the same instance as activity and context.
     */
    public static MainActivity sMainActivity;

    /**
     * Used for the storage request in startrequestPermission and for the microphone request in
     * checkPermission_audio. onRequestPermissionsResult handles only results that carry this code,
     * so requests sent with 1, 200 and 300 get no follow-up there.
     */
    private static final int mRequestCode = 100;//请求码
    /**
     * checkPermission clears it before each scan, so it lists only the permissions missing at the
     * most recent check.
     */
    public static List<String> mPermissionList = new ArrayList<>();//所有未被授权的权限数组
    /**
     * The set that checkPermission scans and startrequestPermission requests. onActivityResult
     * tests only index 0, which covers the whole array while it holds a single entry.
     */
    public static String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * context and activity are both null until onCreate assigns them, so a static method that uses
     * either must not run before that.
     */
    public static Context context;
    public static Activity activity;
    /**
     * Every UnitySendMessage in this class passes this as the target name and reads it at send
     * time. A rename through SDKSetReceiverName therefore also redirects replies to requests
     * already in flight.
     */
    public static String SDKMan = "SDKMan";
    /**
     * Set together with mAssetFiles by the first call to SDKAssetsIsFileExists, which then reuses
     * the cached root listing.
     */
    public static AssetManager mAssetManager;
    public static String appname="新剑与魔法";
    /**
     * The XML parser objects are rebuilt by every AssetGetPidAndGid call and are kept only as
     * fields.
     */
    private static DocumentBuilderFactory dbFactory;
    private static DocumentBuilder documentBuilder;
    private static Document document;

    /**
     * The default "1" values stay until AssetGetPidAndGid parses its XML asset. The three are
     * assigned one after another, so a failure partway leaves the earlier ones updated and the
     * later ones at their old values.
     */
    public static String gid = "1";
    public static String pid = "1";
    public static String referer = "1";
    /**
     * Starts at 1. SDKInit replaces it with the installed versionCode when the config read fails,
     * or with the VersionCode config entry. The value is passed to registerSDK and put into the
     * video player's extras.
     */
    private static int VersionCode =1;
    /**
     * Together these gate SDKInit, which runs only while both are false. Initing is set before
     * registration; success sets both to true so later calls do nothing; failure sets both back to
     * false so the error dialog can call SDKInit again.
     */
    public static boolean Initing = false;
    public static boolean InitSucced = false;

    /**
     * Null until SDKInit assigns it, so a method that calls into it before then dereferences null.
     */
    private static EMAOverseasSDK mEmaSdk;
    /**
     * Top-level asset names from AssetManager.list(""), cached on first use and reused for every
     * later lookup.
     */
    private static String[] mAssetFiles;
    /**
     * Filled by the three config readers with key/value pairs split at ':'. SDKInit drops it at
     * the start of each attempt and ReadAssetsConfig recreates it, so a retry rereads the files.
     */
    public static HashMap<String,String> mConfigMap;
    /**
     * Set only by CopyTextToClipboard on its newer-API branch; until then GetTextFromClipboard
     * returns an empty string.
     */
    private static ClipboardManager clipboard;
    /**
     * Holds the settings-prompt dialog so onActivityResult can dismiss it when the user comes back
     * with the permission granted.
     */
    private static AlertDialog dialog;
    /**
     * True after a LANDSCAPE request, false after REVERSE_LANDSCAPE and at start; other
     * orientation codes leave it as it was.
     */
    private static boolean IsOrientationLandscapeLeft = false;
    public static String Msg = "";
    /**
     * Passed to the reflective addHwFlags call in setFullScreenWindowLayoutInDisplayCutout.
     */
    public static final int FLAG_NOTCH_SUPPORT = 0x00010000;
    /**
     * Both stay -1 until initScreenSize runs in onCreate. The getters and the event maps report
     * them as they stand, so an event built before that carries "-1".
     */
    private static int mScreenWidth = -1;
    private static int mScreenHeight = -1;
    /**
     * Post-incremented by LocalNotify, so the first alarm gets 0 and each later call a value one
     * higher.
     */
    private static int ID;
    /**
     * Flag handed to isFeatureSupport in HasNotchAtVivo.
     */
    public static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;

    /**
     * Each is appended to the external storage root and followed by the package name, giving for
     * example <root>/Android/obb/com.cydemex.rpg.eternal.sword.m, where ReadAssetsConfig looks for
     * the main obb file.
     */
    private static final String EXP_OBB_PATH  = "/Android/obb/";
    private static final String EXP_DATA_PATH = "/Android/data/";

    public static final int READ_EX_STORAGE_CODE = 201;
    public static final int AUDIOCODE = 301;
    public static final int  mAudioRequestCode = 301;


    /**
     * Looked up once by SDKIsMicorphoneMute and reused afterwards.
     */
    private static AudioManager audioManager;
    /**
     * Milliseconds for Vibrator.vibrate. It keeps the last parsed value and falls back to 1000
     * when parsing fails.
     */
    private static long vibrateTime = 1000;

    private static int mCurrentDLPorproty;
    private static boolean mIsSendDLCurrentNum = true;

    // 电量变化时把电量比例回传给Unity
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to -1, so an intent without them reports -1/-1, which
            // SendBatterLevel turns into "1.0". ACTION_BATTERY_CHANGED is a sticky broadcast, so
            // the current level arrives right after the registration in onCreate.
            SendBatterLevel(intent.getIntExtra("level", -1), intent.getIntExtra("scale", -1));
        }
    };

    /**
     * Walks the network interfaces until one reports a non-empty hardware address and formats it
     * as colon-separated uppercase hex, so bytes 0xAB 0x01 0x3C give "AB:01:3C". Returns "" when
     * no interface has an address or any step throws; the finally block logs the result in both
     * cases.
     */
    public static String GetMacAddress()
    {

        String result = "";
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            byte[] macBytes = null;

            // The loop ends either with the first non-empty address or, once the enumeration runs
            // out, with macBytes set to null so the formatting below is skipped.
            do {
                if (!interfaces.hasMoreElements()) {
                    macBytes = null;
                    break;
                }

                NetworkInterface ni = interfaces.nextElement();
                macBytes = ni.getHardwareAddress();
            } while (macBytes == null || macBytes.length == 0);

            if (macBytes != null) {
                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    mac.append(String.format("%02X:", b));
                }

                // Every byte was appended with a trailing colon, so the last character is dropped.
                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                // The text holds only hex digits and colons, so the round trip through UTF-8 bytes
                // yields the same string.
                result = new String(mac.toString().getBytes("UTF-8"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            Log.e("UE-Java-GetMacAddress", "GetMacAddress wifiinfo: " + result);
        }
        return result;
    }

    /**
     * Build.CPU_ABI is the primary ABI the device reports, the same value SDKCpuAbi returns.
     */
    public static String GetCpuABI()
    {
        return Build.CPU_ABI;
    }
    /**
     * These four pass straight through to UECPUTools and return its values unchanged.
     */
    public static int GetCurCpuFreq()
    {
       return UECPUTools.GetCurCpuFreq();
    }
    public static int GetMaxCpuFreq()
    {
        return UECPUTools.GetMaxCpuFreq();
    }
    public static int GetMinCpuFreq()
    {
        return UECPUTools.GetMinCpuFreq();
    }
    public static String GetCurCpuName()
    {
        return  UECPUTools.GetCpuName();
    }

    public static String GetGPUType()
    {
        return " ";
    }
    /**
     * MemoryInfo.availMem is in bytes, so dividing by 1024 gives KiB with the remainder dropped:
     * 3,221,225,472 bytes returns 3,145,728.
     */
    public static long GetUnUsedMemery()
    {
        ActivityManager am =(ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outInfo) ;
        return outInfo.availMem/1024;
    }

    /**
     * Reads only the first line of /proc/meminfo and returns its number, which the kernel reports
     * in kB. If the file cannot be opened or read, the IOException is logged and the starting
     * value of 1,048,576 is returned instead.
     */
    public static long GetTotalMemery()
    {
        long Mb = 1024*1024;
        long m_totalMemory = Mb;
        BufferedReader br = null;
        String str = null;
        try {
            br = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            str = br.readLine();
            // Takes the text between the first ':' and the first 'k': "MemTotal:        3809652
            // kB" becomes "3809652" after trim, which parses to 3809652.
            str = str.substring(str.indexOf(':') + 1, str.indexOf('k')).trim();
            m_totalMemory = Integer.parseInt(str);
        }catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != br) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return m_totalMemory;
    }

    /**
     * Turns a raw level/scale pair into a fraction before sending it: level 45 with scale 100
     * sends "0.45". Float division by a zero scale does not throw; it sends an infinite value or
     * NaN as text.
     */
    public static void SendBatterLevel(int level,int scal)
    {
        float lev = (float)level/scal;
        String f = Float.toString(lev);
        UnityPlayer.UnitySendMessage(SDKMan,"BatterCallBack",f);
    }

    /**
     * onDestroy unregisters the same receiver inside a try block that absorbs the
     * IllegalArgumentException a second unregistration throws, so calling this first is tolerated.
     */
    public void UnRegisterReceiver()
    {
        unregisterReceiver(mReceiver);
    }

    public static void StopPush()
    {
    }

    /**
     * Ad unit ids and instances for the three-slot scheme of SDKAdmobInit3. Each slot is filled
     * once and nulled again by its own callbacks.
     */
    static  String adAppid1;
    static  String adAppid2;
    static  String adAppid3;
    private static  AdMobImpl firstAd;
    private static  AdMobImpl secondAd;
    private static  AdMobImpl thirdAd;


    /**
     * Ad instances keyed by ad unit id, created lazily by SDKAdmobInit or SDKAdmobInit3. It is
     * null until one of them runs. The show methods check for null, while Release and the ad
     * callbacks expect the map to exist.
     */
    public static HashMap<String, AdMobImpl> adMobHashMap;
    /**
     * Drops one ad entry.
     */
    static public void Release(String adId)
    {
        // Removing the key lets a later SDKAdmobInit for the same id build a new AdMobImpl,
        // because that method only skips ids that still map to a non-null instance. Removing an
        // absent key changes nothing, so a second Release for the same id is harmless.
        if(adMobHashMap.containsKey(adId))
            adMobHashMap.remove(adId);

        if(adMobHashMap.size() == 0)
        {
            adMobHashMap.clear();
        }

    }

    /**
     * The adAppid argument is not used. Each call fills the first empty slot of firstAd, secondAd
     * and thirdAd with an instance built for one fixed unit id, and a call made while all three
     * are set does nothing. All three slots store under that same key, so each put replaces the
     * previous slot's map entry.
     */
    static public void SDKAdmobInit3(String adAppid,String jsondata)
    {
        if(adMobHashMap == null)
            adMobHashMap = new HashMap<String, AdMobImpl>();

        // Creation and the map update happen on the UI thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Slot choice example: with firstAd set and secondAd null, the second branch runs;
                // with all three set, no branch runs.
                if(null==firstAd)
                {
                     adAppid1 = "ca-app-pub-3940256099942544/5224354917";
                     firstAd = new AdMobImpl(activity, "ca-app-pub-3940256099942544/5224354917", jsondata,new AdMobImpl.AdCallBack() {
                        @Override
                        public void onAdLoaded() {
                            Log.e("UEAndroid","onAdLoaded start1"+adAppid1);
                            UnityPlayer.UnitySendMessage(SDKMan,"ADVideoLoadSuccess",adAppid1);
                            Log.e("UEAndroid","onAdLoaded end1"+adAppid1);
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            Log.e("UEAndroid","onAdFailedToLoad start"+adAppid1+"  "+i);
                            UnityPlayer.UnitySendMessage(SDKMan,"ADVideoLoadFail",adAppid1+"|"+i);
                            Log.e("UEAndroid","onAdFailedToLoad end"+adAppid1+"  "+i);
                        }
                    }, new AdMobCallBack() {
                        @Override
                        public void onUserEarnedAd() {
                            Log.e("UEAndroid","onUserEarnedAd start"+adAppid1);
                            UnityPlayer.UnitySendMessage(SDKMan,"ADVideoPlayFinish",adAppid1);
                            Log.e("UEAndroid","onUserEarnedAd end"+adAppid1);

                            // The slot clears itself only when the key exists and this slot's
                            // instance is still a value in the map. When the map ends up empty,
                            // all three slots are reset, so the next call starts from firstAd
                            // again.
                            if(adMobHashMap.containsKey(adAppid1)&& adMobHashMap.containsValue(firstAd))
                            {
                                firstAd = null;
                                adMobHashMap.remove(adAppid1);
                            }

                            if(adMobHashMap.size() == 0)
                            {
                                adMobHashMap.clear();
                                firstAd = null;
                                secondAd = null;
                                thirdAd = null;
                            }

                        }

                        @Override
                        public void onAdClosed() {
                            Log.e("UEAndroid","onAdClosed start"+adAppid1);
                            UnityPlayer.UnitySendMessage(SDKMan,"ADVideoClosed",adAppid1);
                            Log.e("UEAndroid","onAdClosed end"+adAppid1);

                            if(adMobHashMap.containsKey(adAppid1)&& adMobHashMap.containsValue(firstAd))
                            {
                                firstAd = null;
                                adMobHashMap.remove(adAppid1);
                            }

                            if(adMobHashMap.size() == 0)
                            {
                                adMobHashMap.clear();
                                firstAd = null;
                                secondAd = null;
                                thirdAd = null;
                            }

                        }

                        @Override
                        public void onAdFailedToShow(int i) {
                            Log.e("UEAndroid","onAdFailedToShow start"+adAppid1+"   "+i);
                            UnityPlayer.UnitySendMessage(SDKMan,"ADVideoOpenFail",adAppid1+"|"+i);
                            Log.e("UEAndroid","onAdFailedToShow end"+adAppid1+"   "+i);

                            if(adMobHashMap.containsKey(adAppid1)&& adMobHashMap.containsValue(firstAd))
                            {
                                firstAd = null;
                                adMobHashMap.remove(adAppid1);
                            }

                            if(adMobHashMap.size() == 0)
                            {
                                adMobHashMap.clear();
                                firstAd = null;
                                secondAd = null;
                                thirdAd = null;
                            }


                        }
                    });



                    // adAppid1 holds the fixed unit id, so SDKAdMobShow3 finds this instance under
                    // that id.
                    adMobHashMap.put(adAppid1,firstAd);
                }else if(null==secondAd)
                {
                    adAppid2 = "ca-app-pub-3940256099942544/5224354917";
                    secondAd = new AdMobImpl(activity, "ca-app-pub-3940256099942544/5224354917", jsondata,new AdMobImpl.AdCallBack() {
                        @Override
                        public void onAdLoaded() {
                            Log.e("UEAndroid","onAdLoaded start2"+adAppid2);
                            UnityPlayer.UnitySendMessage(SDKMan,"ADVideoLoadSuccess",adAppid2);
                            Log.e("UEAndroid","onAdLoaded end2"+adAppid2);
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            Log.e("UEAndroid","onAdFailedToLoad start"+adAppid2+"  "+i);
                            UnityPlayer.UnitySendMessage(SDKMan,"ADVideoLoadFail",adAppid2+"|"+i);
                            Log.e("UEAndroid","onAdFailedToLoad end"+adAppid2+"  "+i);
                        }
                    }, new AdMobCallBack() {
                        @Override
                        public void onUserEarnedAd() {
                            Log.e("UEAndroid","onUserEarnedAd start"+adAppid2);
                            UnityPlayer.UnitySendMessage(SDKMan,"ADVideoPlayFinish",adAppid2);
                            Log.e("UEAndroid","onUserEarnedAd end"+adAppid2);

                            if(adMobHashMap.containsKey(adAppid2)&& adMobHashMap.containsValue(secondAd))
                            {
                                secondAd = null;
                                adMobHashMap.remove(adAppid2);
                            }

                            if(adMobHashMap.size() == 0)
                            {
                                adMobHashMap.clear();
                                firstAd = null;
                                secondAd = null;
                                thirdAd = null;
                            }

                        }

                        @Override
                        public void onAdClosed() {
                            Log.e("UEAndroid","onAdClosed start"+adAppid2);
                            UnityPlayer.UnitySendMessage(SDKMan,"ADVideoClosed",adAppid2);
                            Log.e("UEAndroid","onAdClosed end"+adAppid2);

                            if(adMobHashMap.containsKey(adAppid2)&& adMobHashMap.containsValue(secondAd))
                            {
                                secondAd = null;
                                adMobHashMap.remove(adAppid2);
                            }

                            if(adMobHashMap.size() == 0)
                            {
                                adMobHashMap.clear();
                                firstAd = null;
                                secondAd = null;
                                thirdAd = null;
                            }

                        }

                        @Override
                        public void onAdFailedToShow(int i) {
                            Log.e("UEAndroid","onAdFailedToShow start"+adAppid2+"   "+i);
                            UnityPlayer.UnitySendMessage(SDKMan,"ADVideoOpenFail",adAppid2+"|"+i);
                            Log.e("UEAndroid","onAdFailedToShow end"+adAppid2+"   "+i);

                            if(adMobHashMap.containsKey(adAppid2)&& adMobHashMap.containsValue(secondAd))
                            {
                                secondAd = null;
                                adMobHashMap.remove(adAppid2);
                            }

                            if(adMobHashMap.size() == 0)
                            {
                                adMobHashMap.clear();
                                firstAd = null;
                                secondAd = null;
                                thirdAd = null;
                            }

                        }
                    });



                    adMobHashMap.put(adAppid2,secondAd);
                }else if(null==thirdAd)
                {
                    adAppid3 = "ca-app-pub-3940256099942544/5224354917";
                    thirdAd = new AdMobImpl(activity, "ca-app-pub-3940256099942544/5224354917", jsondata,new AdMobImpl.AdCallBack() {
                        @Override
                        public void onAdLoaded() {
                            Log.e("UEAndroid","onAdLoaded start3"+adAppid3);
                            UnityPlayer.UnitySendMessage(SDKMan,"ADVideoLoadSuccess",adAppid3);
                            Log.e("UEAndroid","onAdLoaded end3"+adAppid3);
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            Log.e("UEAndroid","onAdFailedToLoad start"+adAppid3+"  "+i);
                            UnityPlayer.UnitySendMessage(SDKMan,"ADVideoLoadFail",adAppid3+"|"+i);
                            Log.e("UEAndroid","onAdFailedToLoad end"+adAppid3+"  "+i);
                        }
                    }, new AdMobCallBack() {
                        @Override
                        public void onUserEarnedAd() {
                            Log.e("UEAndroid","onUserEarnedAd start"+adAppid3);
                            UnityPlayer.UnitySendMessage(SDKMan,"ADVideoPlayFinish",adAppid3);
                            Log.e("UEAndroid","onUserEarnedAd end"+adAppid3);

                            if(adMobHashMap.containsKey(adAppid3)&& adMobHashMap.containsValue(thirdAd))
                            {
                                thirdAd = null;
                                adMobHashMap.remove(adAppid3);
                            }

                            if(adMobHashMap.size() == 0)
                            {
                                adMobHashMap.clear();
                                firstAd = null;
                                secondAd = null;
                                thirdAd = null;
                            }

                        }

                        @Override
                        public void onAdClosed() {
                            Log.e("UEAndroid","onAdClosed start"+adAppid3);
                            // Putting thirdAd back under the fixed key first makes the check below
                            // succeed. Closing this slot therefore always removes the key and
                            // clears thirdAd, even if another slot had replaced the entry.
                            adMobHashMap.put("ca-app-pub-3940256099942544/5224354917",thirdAd);
                            UnityPlayer.UnitySendMessage(SDKMan,"ADVideoClosed",adAppid3);
                            Log.e("UEAndroid","onAdClosed end"+adAppid3);

                            if(adMobHashMap.containsKey(adAppid3)&& adMobHashMap.containsValue(thirdAd))
                            {
                                thirdAd = null;
                                adMobHashMap.remove(adAppid3);
                            }

                            if(adMobHashMap.size() == 0)
                            {
                                adMobHashMap.clear();
                                firstAd = null;
                                secondAd = null;
                                thirdAd = null;
                            }


                        }

                        @Override
                        public void onAdFailedToShow(int i) {
                            Log.e("UEAndroid","onAdFailedToShow start"+adAppid3+"   "+i);
                            UnityPlayer.UnitySendMessage(SDKMan,"ADVideoOpenFail",adAppid3+"|"+i);
                            Log.e("UEAndroid","onAdFailedToShow end"+adAppid3+"   "+i);

                            if(adMobHashMap.containsKey(adAppid3)&& adMobHashMap.containsValue(thirdAd))
                            {
                                thirdAd = null;
                                adMobHashMap.remove(adAppid3);
                            }

                            if(adMobHashMap.size() == 0)
                            {
                                adMobHashMap.clear();
                                firstAd = null;
                                secondAd = null;
                                thirdAd = null;
                            }


                        }
                    });

                    adMobHashMap.put(adAppid3,thirdAd);
                }



            }
        });

    }


    /**
     * Ignores adAppid and looks up the same fixed unit id that SDKAdmobInit3 stores under. The
     * show request is posted to the UI thread.
     */
    static public void SDKAdMobShow3(String adAppid)
    {
        final String adUnitId = "ca-app-pub-3940256099942544/5224354917";
        Log.e(TAG, "SDKAdMobShow start " + adUnitId);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                // No map or no entries means nothing was initialised, so the request is dropped
                // without a message to Unity.
                if(adMobHashMap == null || adMobHashMap.size() == 0)
                {
                    Log.e(TAG, "SDKAdMobShow start null" + adUnitId);
                    return;
                }

                if(adMobHashMap.containsKey(adUnitId))
                {
                    Log.e(TAG, "SDKAdMobShow start 1" + adUnitId+"  "+adMobHashMap.size());
                    AdMobImpl adMobImpl = adMobHashMap.get(adUnitId);
                    if(adMobImpl == null)
                    {
                        return;
                    }
                    Log.e(TAG, "SDKAdMobShow start 0" + adUnitId);
                    // An instance that is not ready is skipped without a message; Unity learns
                    // about loading only through the ad callbacks.
                    if(adMobHashMap.get(adUnitId).isReady())
                    {
                        Log.e(TAG, "SDKAdMobShow start 2" + adUnitId);
                        adMobHashMap.get(adUnitId).showAd(activity);
                        Log.e(TAG, "SDKAdMobShow start 3" + adUnitId);
                    }
                    Log.e(TAG, "SDKAdMobShow start 4" + adUnitId);
                }
            }
        });
    }

    /**
     * Posts creation to the UI thread. An id that already maps to a non-null instance is left
     * alone; an id that is absent or mapped to null gets a new AdMobImpl whose callbacks carry
     * that id.
     */
    static public void SDKAdmobInit(String adAppid,String jsondata)
    {
        if(adMobHashMap == null)
            adMobHashMap = new HashMap<String, AdMobImpl>();

            activity.runOnUiThread(new Runnable() {
                 public void run() {
                if(adMobHashMap.containsKey(adAppid))
                {
                    AdMobImpl existingAd = adMobHashMap.get(adAppid);
                    if(existingAd != null)
                        return;
                }
                // Both callback objects keep adAppid, so every message to Unity names the ad it
                // belongs to.
                AdMobImpl adMobImpl = new AdMobImpl(activity,adAppid,jsondata,new ADCallBack(adAppid), new ADMobCallBack(adAppid));
                adMobHashMap.put(adAppid,adMobImpl);
            }
        });

    }
    /**
     * Same flow as SDKAdMobShow3 but keyed by the given id, so each id must first go through
     * SDKAdmobInit.
     */
    static public void SDKAdMobShow(String adAppid)
    {
        Log.e(TAG, "SDKAdMobShow start " + adAppid);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(adMobHashMap == null || adMobHashMap.size() == 0)
                {
                    Log.e(TAG, "SDKAdMobShow start null" + adAppid);
                    return;
                }

                if(adMobHashMap.containsKey(adAppid))
                {
                    Log.e(TAG, "SDKAdMobShow start 1" + adAppid+"  "+adMobHashMap.size());
                    AdMobImpl adMobImpl = adMobHashMap.get(adAppid);
                    if(adMobImpl == null)
                    {

                        Log.e(TAG, "SDKAdMobShow showAdMob == null " + adAppid+"  "+adMobHashMap.size());
                        return;
                    }
                    Log.e(TAG, "SDKAdMobShow start 0" + adAppid);
                    // When isReady is false nothing is shown and nothing is reported. A later call
                    // after ADVideoLoadSuccess can try again.
                    if(adMobHashMap.get(adAppid).isReady())
                    {
                        Log.e(TAG, "SDKAdMobShow start 2" + adAppid);
                        adMobHashMap.get(adAppid).showAd(activity);
                        Log.e(TAG, "SDKAdMobShow start 3" + adAppid);
                    }
                    Log.e(TAG, "SDKAdMobShow start 4" + adAppid);
                }
            }
        });
    }
    /**
     * Load-stage callbacks. A load failure removes the entry, so the next SDKAdmobInit for the
     * same id builds a new instance instead of being ignored.
     */
    private static class ADCallBack implements AdMobImpl.AdCallBack{
        /**
         * The ad unit id this callback names in every message.
         */
        private String mAdId;
        public ADCallBack(String adId){
            mAdId = adId;
        }
        @Override
        public void onAdLoaded() {
            Log.e("UEAndroid","onAdLoaded start"+mAdId);
            // A successful load leaves the map entry in place, which is what SDKAdMobShow looks
            // up.
            UnityPlayer.UnitySendMessage(SDKMan,"ADVideoLoadSuccess",mAdId);
            Log.e("UEAndroid","onAdLoaded end"+mAdId);
        }

        @Override
        public void onAdFailedToLoad(int i) {
            Log.e("UEAndroid","onAdFailedToLoad start"+mAdId+"  "+i);
            // Load failures send the id and error code joined by '|', for example an id followed
            // by "|3" for code 3.
            UnityPlayer.UnitySendMessage(SDKMan,"ADVideoLoadFail",mAdId+"|"+i);
            if(adMobHashMap.containsKey(mAdId))
            {
                adMobHashMap.remove(mAdId);
            }
            Log.e("UEAndroid","onAdFailedToLoad end"+mAdId+"  "+i);
        }
    }
    /**
     * Every terminal event of a shown ad calls Release, so the id has to pass through SDKAdmobInit
     * again before it can be shown once more. When both onUserEarnedAd and onAdClosed fire for one
     * ad, the second Release finds no key and does nothing.
     */
    private static class ADMobCallBack implements AdMobCallBack {
        private String mAdid;

        public ADMobCallBack(String adid){
            mAdid = adid;
        }

        @Override
        public void onUserEarnedAd() {
            Log.e("UEAndroid","onUserEarnedAd start"+mAdid);
            UnityPlayer.UnitySendMessage(SDKMan,"ADVideoPlayFinish",mAdid);
            Log.e("UEAndroid","onUserEarnedAd end"+mAdid);
            Release(mAdid);
        }

        @Override
        public void onAdClosed() {
            Log.e("UEAndroid","onAdClosed start"+mAdid);
            UnityPlayer.UnitySendMessage(SDKMan,"ADVideoClosed",mAdid);
            Log.e("UEAndroid","onAdClosed end"+mAdid);
            Release(mAdid);
        }

        @Override
        public void onAdFailedToShow(int i) {
            Log.e("UEAndroid","onAdFailedToShow start"+mAdid+"   "+i);
            UnityPlayer.UnitySendMessage(SDKMan,"ADVideoOpenFail",mAdid+"|"+i);
            Log.e("UEAndroid","onAdFailedToShow end"+mAdid+"   "+i);
            Release(mAdid);
        }

    }
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // A second launcher start of an already running task creates a non-root instance. That
        // instance finishes here, before it takes the static activity and context or runs any
        // step below; the running game stays as it was.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                boolean isMainAction = Intent.ACTION_MAIN.equals(action);
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && isMainAction) {
                    //If you already open the apk, you can't open the mainActivity again.
                    finish();
                    return;
                }
            }
        }

        // Fullscreen is requested on the window before the rest of startup runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Must run before any event map is built. The install event at the end of onCreate reads
        // mScreenWidth and mScreenHeight, which would otherwise still be -1.
        initScreenSize();

      // These statics must be set before GetNormalMap, SDKInit and checkPermission below, all of
      // which reach context or activity.
      activity = this;
      sMainActivity = this;
      context = this;
        // Pushed here and popped in onDestroy, one push per instance that passes the duplicate
        // check.
        ActivityStack.getInstance().push(activity);//activity压栈
        // Registered only by the instance that passed the duplicate check; onDestroy unregisters
        // it on the same path.
        registerReceiver(mReceiver, new android.content.IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        Log.e(TAG, "AdJust start -----");
        // OpenAdSdk receives this activity before the install event below is sent through
        // OpenAdSdk.adEvent.
        OpenAdSdk.getInstance().activateActivity(MainActivity.this);
        try{
            // Hands the launch intent's data Uri to Adjust.appWillOpenUrl; onNewIntent does the
            // same for intents that arrive later. Any exception is logged and startup goes on.
            Uri deepLinkUri = getIntent().getData();
            Context deepLinkContext = this.getApplicationContext();
            Adjust.appWillOpenUrl(deepLinkUri, deepLinkContext);
        }catch (Exception e) {
            e.printStackTrace();
        }
        // "1|0|0" turns on only the first of the three channel flags that SDKSubmitDataMy parses,
        // the one stored under "adjust".
        String channelsInfo = "1|0|0";
        // The event map holds neo_reserved_trigger=dc_install, the device fields and a "data"
        // entry that carries all of those pairs as JSON text.
        SDKSubmitDataMy(channelsInfo,"neo_reserved_trigger",GetNormalMap("neo_reserved_trigger","dc_install",true));

        Log.e(TAG, "AdJust end -----");
        // Applied once per launch to this activity's window.
        setFullScreenWindowLayoutInDisplayCutout(activity.getWindow());

        // Starts config reading and SDK registration; the outcome arrives later through
        // InitCallBack.
        SDKInit();
        // True only on API 23 and above when an entry of permissions is not granted yet;
        // PermissionActivity is then started over this activity.
        if(checkPermission())
        {
            Intent intent = new Intent(context,PermissionActivity.class);
            context.startActivity(intent);
        }

    }
    /**
     * An external config.txt in the app's files directory wins and ends the read. Otherwise
     * config.txt from the APK assets is merged into mConfigMap, then assets/config.txt from the
     * main obb, whose matching keys overwrite the asset values. Returns false only when external
     * storage or the app's external files directory is unavailable; every other outcome returns
     * true, including when no config is found.
     */
    public static boolean ReadAssetsConfig() {

        try {


            // Checked first because the path strings below dereference both.
            if (Environment.getExternalStorageDirectory() == null || context.getExternalFilesDir("") == null) {
                return false;
            }

            String mOuterAppPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String mOuterExternalPath = context.getExternalFilesDir("").getAbsolutePath();
            String mRootExpPath = mOuterAppPath + EXP_OBB_PATH + activity.getPackageName();
            String mPlatfromExpPath = mOuterAppPath + EXP_DATA_PATH + activity.getPackageName();
            String _pkgName = activity.getPackageName();
            // If the package lookup throws, the catch leads to a true return before mConfigMap is
            // created, so SDKInit then finds a null map and uses its fallback values.
            String _versionCode = activity.getPackageManager().getPackageInfo(_pkgName, 0).versionCode + "";
            Log.e("UEAndroid : ", _versionCode);

            // Expansion-file name from the version code and package: versionCode 12 gives
            // "main.12.com.cydemex.rpg.eternal.sword.m.obb".
            String mainFileName = "main." + _versionCode + "." + _pkgName + ".obb";

            // SDKInit nulls the map before calling this, so it is recreated here and the readers
            // below can put into it.
            if (mConfigMap == null)
                mConfigMap = new HashMap<String, String>();

            //先读取外置目录的文件
            if (new File(mOuterExternalPath + "/config.txt").exists()) {

                // An external config.txt ends the search, so neither the assets nor the obb are
                // read.
                ReadExternalStorageConfig(mOuterExternalPath);
                Log.e("UEAndroid", "ReadExternalStorageConfig " + mOuterExternalPath + "  return !!!");
                return true;
            }

            //接着读取apk内置文件
            HashMap AssetsConfig = ReadAssetsFileDirConfig();
            // The asset values stay in mConfigMap while the obb is read next; keys found in both
            // end up with the obb value.
            if (AssetsConfig != null) {
                Log.e("UEAndroid", "ReadAssetsFileDirConfig   return !!!");
            }


            //最后读obb文件
            File mRoot = new File(mRootExpPath);
            // The obb name is built from the installed versionCode, so a file named for another
            // version is not read.
            if (new File(mRoot, mainFileName).exists()) {
                ReadObbFileConfig(mRoot, mainFileName);
                Log.e("UEAndroid", "ReadObbFileConfig " + mainFileName + "  return !!!");
                return true;
            } else {
                Toast.makeText(context,"apk no exit config file !!! ",Toast.LENGTH_LONG);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached when the obb is missing or after a package lookup failure.
        return true;
    }

    /**
     * Reads str + "/config.txt" into the shared mConfigMap and returns that same map. Each line is
     * split at every ':' and only lines with exactly two parts are kept: "IsTest:1" is stored,
     * "a:b:c" gives three parts and is dropped, and "key:" is dropped because split discards the
     * trailing empty string. Returns null when the file is missing or an IOException occurs;
     * mConfigMap must already exist.
     */
    public static HashMap<String,String> ReadExternalStorageConfig(String str)
    {
        File ef = new File(str + "/config.txt");
        if(ef.exists())
        {
            try {

                InputStream inputStream = new FileInputStream(ef);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    String[] strp = line.split(":");

                    if(strp.length == 2)
                    {
                        mConfigMap.put(strp[0],strp[1]);
                    }

                }
                reader.close();
                inputStream.close();
                return mConfigMap;
            }catch (FileNotFoundException e) {
                Log.d("UEAndroid", "The File doesn't not exist.");
                return null;
            } catch (IOException e) {
                Log.d("UEAndroid", e.getMessage());
                return null;
            }


        }
        return null;
    }

    /**
     * Same line rule as ReadExternalStorageConfig, applied to config.txt in the APK assets. A
     * missing asset makes open throw, which the catch turns into a null return; lines read before
     * a failure stay in mConfigMap.
     */
    public static HashMap<String,String> ReadAssetsFileDirConfig()
    {
         try {
             InputStream input = context.getResources().getAssets().open("config.txt");
             if(input!=null)
             {
                 InputStreamReader in = new InputStreamReader(input);

                 BufferedReader reader = new BufferedReader(in);
                 String line = null;

                 while ((line = reader.readLine()) != null) {
                     String[] strp = line.split(":");

                     if(strp.length == 2)
                     {
                         mConfigMap.put(strp[0],strp[1]);
                     }
                 }
                 reader.close();
                 input.close();
                 return mConfigMap;
             }

        } catch (Exception e) {
             e.printStackTrace();
        }



        return null;
    }

    /**
     * Opens the obb as a ZipResourceFile and reads its assets/config.txt entry with the same
     * two-part line rule as the other readers. Returns null when no stream comes back for the
     * entry or an IOException is thrown.
     */
    public  static HashMap<String,String> ReadObbFileConfig(File file, String mainFileName)
    {
        try {
            ZipResourceFile zipResourceFile = new ZipResourceFile(file + "/" + mainFileName);
            InputStream input = zipResourceFile.getInputStream("assets/config.txt");
            if(input!=null) {
                InputStreamReader inputStreamReader = new InputStreamReader(input);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    String[] strp = line.split(":");
                    if (strp.length == 2) {

                        mConfigMap.put(strp[0], strp[1]);
                    }
                }
                reader.close();
                input.close();
                return mConfigMap;
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Kills this process by its own pid, then calls finish and System.exit.
     */
    public static void QuitUnity()
    {
        android.os.Process.killProcess(android.os.Process.myPid());
        activity.finish();
        System.exit(0);
    }
    /**
     * Does its work only while both Initing and InitSucced are false. It clears mConfigMap, reads
     * config through ReadAssetsConfig, picks isTest, VersionCode and the key from the config or
     * from fallbacks, and calls registerSDK. The InitCallBack passed there reports success and
     * failure, and later login, logout and upgrade events, to Unity.
     */
    public static void SDKInit() {

        if (!InitSucced && !Initing) {

            // Clearing first makes a retry after failure reread every config source instead of
            // reusing old entries.
            if(mConfigMap != null)
            {
                mConfigMap.clear();
                mConfigMap = null;
            }

            String secret_key = "";
            int isTest = 0;
            // Set before registerSDK, so a second call while registration is pending meets the
            // gate and does nothing.
            Initing = true;
            Log.e(TAG, "begin SDKInit!");

            mEmaSdk = EMAOverseasSDK.getInstance();

            // Both options are set on the singleton before registerSDK.
            mEmaSdk.setDebugMode(false);
            mEmaSdk.setCheckGoogleApi(false);
            boolean DirReadSucced = ReadAssetsConfig();

            // A false result means external storage was unavailable; the installed versionCode is
            // used and isTest stays 0.
            if(!DirReadSucced)
            {
                PackageManager pm = context.getPackageManager();
                try {
                    PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                    VersionCode = pi.versionCode;

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                secret_key = "YOUR_SECRET_KEY";
            }else
            {

                // Config values are used only when the map holds exactly three entries. These must
                // be IsTest, VersionCode and secret_key, with integer text for the first two, or
                // parseInt throws. A file with "IsTest:0", "VersionCode:12" and a secret_key line
                // gives isTest 0 and VersionCode 12. Any other entry count shows the toast and
                // keeps isTest 0 and the current VersionCode.
                if((mConfigMap != null) && (mConfigMap.size() == 3)) {



                    String str = mConfigMap.get("IsTest");
                    isTest = Integer.parseInt(str);

                    str = mConfigMap.get("VersionCode");
                    VersionCode = Integer.parseInt(str);

                    secret_key = mConfigMap.get("secret_key");
                }else {
                    Toast.makeText(context,"config no exit !!! check apk-------",Toast.LENGTH_LONG).show();
                    secret_key = "YOUR_SECRET_KEY";
                }

            }

            Log.e(TAG,"istest : "+isTest+"  versionCode : "+VersionCode);
            // The same InitCallBack object serves registration and every later account event, so
            // login and logout results come back here rather than to SDKLogin or SDKLogout.
            mEmaSdk.registerSDK(activity, secret_key, isTest, VersionCode, new InitCallBack() {

                @Override
                public void didRegisterSDKSuccess() {

                    Log.e(TAG, "init successs ");
                    // On success deletPushData is called, both flags are set to true so SDKInit
                    // becomes a no-op, and Unity gets InitSuccessCallBack with an empty payload.
                    mEmaSdk.deletPushData(activity);
                    InitSucced = true;
                    Initing = true;
                    UnityPlayer.UnitySendMessage(SDKMan, "InitSuccessCallBack", "");

                }

                @Override
                public void didRegisterSDKFail(int i, String s) {

                    Log.e(TAG, "InitFailCallBack");
                    // Clearing both flags reopens the gate in SDKInit. The error dialog is built
                    // on the UI thread and its Close button calls SDKInit again. If the dialog
                    // cannot be built, SDKInit is called at once, so each failure leads to another
                    // attempt.
                    Initing = false;
                    InitSucced = false;

                    UnityPlayer.UnitySendMessage(SDKMan, "InitFailCallBack", i + "|" + s);

                    activity.runOnUiThread(new Runnable() { @Override public void run() {
                    try {
                        AlertDialog dialog = new AlertDialog.Builder(context).setTitle("ERROR: " + i).setMessage("ERROR: " + s)
                                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di, int i) {
                                        SDKInit();
                                    }
                                }).setCancelable(false).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        SDKInit();
                    }
                    }});

                }

                // Both logout variants send the same LogoutSuccessCallBack message, so Unity
                // cannot tell them apart.
                @Override
                public void didLogoutSuccess() {
                    UnityPlayer.UnitySendMessage(SDKMan, "LogoutSuccessCallBack", "");
                }

                @Override
                public void didCheeckLogoutSuccess() {
                    UnityPlayer.UnitySendMessage(SDKMan, "LogoutSuccessCallBack", "");
                }

                @Override
                public void didLoginSuccess(UserInfo userInfo) {
                    /**
                     * 登陆成功后返回的用户参数数据，具体参数内容可见 { @link UserInfo }
                     */


                    String account = userInfo.getAccount();
                    String type = userInfo.getType();
                    String AccessToken = userInfo.getAccessToken();
                    String UserName = userInfo.getUserName();
                    String opid = "" + mEmaSdk.getOpId();
                    // The update check result is only logged; it does not change what is sent to
                    // Unity.
                    boolean ISCheckResult = mEmaSdk.checkUpdate();
                    if (ISCheckResult == true) {
                        Log.e(TAG, "check为 true,更新中游戏暂停操作");
                    } else {
                        Log.e(TAG, "check为 false,游戏继续操作");

                    }

                    // Login fields are joined with commas, without escaping, in the order type,
                    // account, token, user name, opid and game id. Type "5", account "u1", token
                    // "t9", name "n" and opid "42" give "5,u1,t9,n,42,177". A comma inside any
                    // field shifts the fields for a reader that splits on commas.
                    String LoginInfo = type + ",";
                    LoginInfo += account + ",";
                    LoginInfo += AccessToken + ",";
                    LoginInfo += UserName + ",";
                    LoginInfo += opid + ",";
                    LoginInfo += SDKGetGid();
                    UnityPlayer.UnitySendMessage(SDKMan, "LoginSuccessCallBack", LoginInfo);
                }

                @Override
                public void didLoginFail(int i, String s) {
                    UnityPlayer.UnitySendMessage(SDKMan, "LoginFailCallBack", i + "|" + s);
                }

                @Override
                public void didUpgradeSuccess() {
                    Log.e("didUpgradeSuccess", "succed");
                    UnityPlayer.UnitySendMessage(SDKMan, "AccountUpgradeSuccessCallBack", "");
                }

                @Override
                public void didUpgradeFail(int i, String s) {
                    Log.e("UE-Java-didUpgradeFail", s);
                    UnityPlayer.UnitySendMessage(SDKMan, "AccountUpgradeFailCallBack", i + "|" + s);
                }
            });

            // With isTest 1, a notice dialog is shown on the thread that runs SDKInit; an
            // exception while building it is logged and ignored. Its Close button does nothing
            // else.
            if (isTest == 1) {
                try {
                    AlertDialog dialog = new AlertDialog.Builder(context).setTitle("isTest ").setMessage("this is Test! ")
                            .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int i) {

                                }
                            }).setCancelable(false).show();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }

    }

    public static boolean IsInitSucced()
    {
        return InitSucced;
    }

    /**
     * Changes the target of every later UnitySendMessage, including callbacks already registered.
     */
    public static void SDKSetReceiverName(String name)
    {
        Log.e(TAG, "SDKSetReceiverName: "+name);
        SDKMan = name;
    }
    /**
     * Needs SDKInit to have run. The login handlers in SDKInit's InitCallBack report the outcome
     * to Unity.
     */
    public static void SDKLogin() {
        Log.e("UE-Java-SDKLogin", "succed");
        mEmaSdk.login();
    }
    public static void SwitchAccountLogin()
    {
        mEmaSdk.switchAccout();
    }

    /**
     * Upgrades the account only when the stored login type is "5"; other types do nothing. The
     * outcome comes back through didUpgradeSuccess or didUpgradeFail.
     */
    public static void BindAccount(String serverId,String roleId,String roleName,String customData)
    {
        Log.e(TAG, "BindAccount ServerId:" + serverId + " roleId: " +roleId + " roleName: "+roleName +" customData: "+customData);
        UserInfo userLoginInfo = EMAUser.getInstance().getUserLoginInfo(context);
        if (userLoginInfo.getType().equals("5"))
        {
            Log.e(TAG, "BindAccount userLoginInfo.getType() is 5 ServerId:" + serverId + " roleId: " +roleId + " roleName: "+roleName +" customData: "+customData);
            mEmaSdk.accountUpgrade(serverId,roleId,roleName,customData);
        }

    }
    public static void SDKGetObb() {
        try {

            String mOuterAppPath = Environment.getExternalStorageDirectory().getAbsolutePath();

            String _pkgName = activity.getPackageName();
            String _versionCode = activity.getPackageManager().getPackageInfo(_pkgName, 0).versionCode + "";
            File mRoot = new File(mOuterAppPath + EXP_OBB_PATH + _pkgName);
            String mainFileName = "main." + _versionCode + "." + _pkgName + ".obb";
            File mFile = new File(mRoot, mainFileName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs the six arguments under the SDK's parameter names and starts payment on the UI thread.
     * Success sends PaySuccessCallBack with an empty payload; failure sends "code|message", for
     * example "3|cancel".
     */
    public static void SDKPay(final String serverid,
                              final String goodnum,
                              final String googlegoodid,
                              final String roleid,
                              final String isconsumegood,
                              final String customdata)
    {


        Log.e(TAG, "SDKPay :"+serverid+ "  "+goodnum+" "+googlegoodid+"  " +roleid+"  "+isconsumegood+"  "+customdata);

        activity.runOnUiThread( new Runnable(){

            @Override
            public void run() {

                HashMap<String, String> payParams = new HashMap<String, String>();
                payParams.put("server_id", serverid);
                payParams.put("quantity", goodnum);
                payParams.put("product_id",googlegoodid);
                payParams.put("role_id", roleid);
                payParams.put("is_consume", isconsumegood);
                payParams.put("custom_data", customdata);

                mEmaSdk.pay(payParams,new PayCallBack() {
                    @Override
                    public void didSuccess() {
                        Log.e(TAG, "SDKPay ::  success");
                        UnityPlayer.UnitySendMessage(SDKMan, "PaySuccessCallBack", "");
                    }

                    @Override
                    public void didFail(int i, String s) {

                        Log.e(TAG, "SDKPay ::  fail : "+i + "|" + s);
                        String str = i + "|" + s;
                        UnityPlayer.UnitySendMessage(SDKMan, "PayFailCallBack", str);
                    }
                });

            }

        });

    }
    /**
     * 查询商品信息
     */
    public static void SDKQueryProduct() {

        // The product query is posted to the UI thread; results come back through
        // ProductListCallBack.
        activity.runOnUiThread( new Runnable(){

            @Override
            public void run() {

                mEmaSdk.getProductList(new ProductListCallBack() {
                    @Override
                    public void didSuccess(List<String> list) {
                        // A null or empty list is still reported as success, with an empty
                        // payload. A non-empty list is sent as List.toString text such as "[gem_1,
                        // gem_2]".
                        if(null == list || list.size() <1)
                        {
                            Log.e(TAG, "SDKQueryProduct null == list || list.size() <1: "+list);
                            UnityPlayer.UnitySendMessage(SDKMan, "QueryProductSuccessCallBack", "");

                        }else
                        {
                            Log.e(TAG, "SDKQueryProduct : "+list.toString());
                            UnityPlayer.UnitySendMessage(SDKMan, "QueryProductSuccessCallBack", list.toString());
                        }
                    }

                    @Override
                    public void didError(int i, String s) {
                        Log.e(TAG, "SDKQueryProduct : " + i + "|" + s);
                        UnityPlayer.UnitySendMessage(SDKMan, "QueryProductFailCallBack", i+"|"+s);
                    }
                });

            }

        });

    }

    /**
     * 调用评价窗口
     */
    public static void SDKUserRating()
    {
        // Posts the rating prompt to the UI thread; SDKUserRate makes the same call on the
        // caller's thread.
        activity.runOnUiThread( new Runnable(){

            @Override
            public void run() {

                mEmaSdk.userRating();

            }

        });

    }

    /**
     * 打开客服
     */
    public static void SDKCustomerService(final String roleid,final String roleName,final String serverId,final String serverName)
    {
        // Opens support on the UI thread with the role and server details as given.
        activity.runOnUiThread( new Runnable(){

            @Override
            public void run() {

                mEmaSdk.openSupport(roleid,roleName,serverId,serverName);

            }

        });
    }

    /**
     * Same shape as SDKGetServer, but it calls fetchServersExt and reports through the CrossServer
     * messages; the success payload is the JSONObject's text.
     */
    public static void SDKUpCrossServer(final String serverId,final String utc,final String columns,final String pagenum,final String limit)
    {

        activity.runOnUiThread( new Runnable(){

            @Override
            public void run() {
                mEmaSdk.fetchServersExt(serverId, utc, columns, pagenum, limit, new FetchServersCallBack() {
                    @Override
                    public void didSuccess(JSONObject jsonObject) {
                        Log.e(TAG,"SDKGetServer"+jsonObject.toString());

                        UnityPlayer.UnitySendMessage(SDKMan, "CrossServerSuccessCallBack", jsonObject.toString());
                    }

                    @Override
                    public void didError(int i, String s) {
                        Log.e(TAG,"SDKGetServer"+i+"|"+s);
                        UnityPlayer.UnitySendMessage(SDKMan, "CrossServerFailCallBack", i + "|" + s);
                    }
                });

            }

        });
    }

    /**
     * 上报用户当前选中的服务器信息
     */
    public static void SDKUpSelectServer(final String serverid,final String roleid,final String rolename,final String job,final String level,final String img)
    {
        // Success and failure both send empty payloads; the error code and message are only
        // logged.
        activity.runOnUiThread( new Runnable(){

            @Override
            public void run() {
                mEmaSdk.connectServer(serverid,roleid,rolename,job,level,img,
                        new ConnectServersCallBack() {
                            @Override
                            public void didSuccess() {
                                Log.e(TAG,"SDKUpSelectServer success");

                                UnityPlayer.UnitySendMessage(SDKMan,"ReportSelectServerSuccessCallBack","");
                            }

                            @Override
                            public void didError(int i, String s) {
                                Log.e(TAG,"SDKUpSelectServer fail");
                                UnityPlayer.UnitySendMessage(SDKMan,"ReportSelectServerFailCallBack","");
                            }
                        }
                );

            }

        });
    }
    /**
     * 获取旧服务器数据
     * 最近登录过的区
     */
    public static void SDKRequireOldUserServer(final String columns)
    {
        // Recent servers come back as a JSONArray's text, and errors as "code|message".
        activity.runOnUiThread( new Runnable(){

            @Override
            public void run() {

                mEmaSdk.fetchMyServers(columns, new FetchMyServersCallBack() {
                    @Override
                    public void didSuccess(JSONArray jsonArray) {
                        Log.e(TAG,"SDKRequireOldUserServer"+jsonArray.toString());

                        UnityPlayer.UnitySendMessage(SDKMan, "ServerOldUserSuccessCallBack", jsonArray.toString());
                    }

                    @Override
                    public void didError(int i, String s) {
                        Log.e(TAG,"SDKRequireOldUserServer"+i+"|"+s);
                        UnityPlayer.UnitySendMessage(SDKMan, "ServerOldUserFailCallBack", i + "|" + s);
                    }
                });

            }

        });

    }

    /**
     * 获取服务器数据
     */
    public static void SDKGetServer(final String serverid,final String utc,final String columns,final String pagenum,final String limit)
    {
        // Posts fetchServers to the UI thread. Success sends the whole JSONObject as text; failure
        // sends "code|message".
        Log.e(TAG, "SDKGetServer: "+serverid+"  "+utc+" "+columns+" "+pagenum+" "+limit);
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                mEmaSdk.fetchServers(serverid, utc, columns, pagenum, limit, new FetchServersCallBack() {
                    @Override
                    public void didSuccess(JSONObject jsonObject) {
                        Log.e(TAG,"SDKGetServer"+jsonObject.toString());

                        UnityPlayer.UnitySendMessage(SDKMan, "ServerSuccessCallBack", jsonObject.toString());
                    }

                    @Override
                    public void didError(int i, String s) {
                        Log.e(TAG,"SDKGetServer"+i+"|"+s);
                        UnityPlayer.UnitySendMessage(SDKMan, "ServerFailCallBack", i + "|" + s);
                    }
                });

        }});



    }



    /**
     * 获取推荐服务器数据
     */
    public static void SDKGetCommServer(final String columns)
    {
        // Recommended servers return as JSONArray text on CommendServerSuccessCallBack.
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                mEmaSdk.fetchNewServers(columns, new FetchNewServersCallBack() {
                    @Override
                    public void didSuccess(JSONArray jsonArray) {
                        Log.e(TAG, "SDKGetCommServer" + jsonArray.toString());

                        UnityPlayer.UnitySendMessage(SDKMan, "CommendServerSuccessCallBack", jsonArray.toString());
                    }

                    @Override
                    public void didError(int i, String s) {
                        Log.e(TAG, "SDKGetCommServer" + i + "|" + s);
                        UnityPlayer.UnitySendMessage(SDKMan, "CommendServerFailCallBack", i + "|" + s);
                    }
                });
            }
        });

    }
    /**
     * Posted to the UI thread; nothing is sent back to Unity.
     */
    public static void SDKSavePlayerInfo(final String serverId,final String level,final String roleName,final String sociaty) {

        activity.runOnUiThread( new Runnable(){

            @Override
            public void run() {

                mEmaSdk.savePlayerInfo(serverId,level,roleName,sociaty);

            }

        });



    }

    /**
     * Only validates and logs. Null arguments are rejected, and other input is logged without
     * being forwarded.
     */
    public static void SDKDataBreakPoint(final String type,final String extent) {

        if(type == null || extent == null)
        {
            Log.e(TAG, "UE-Java-SDKDataBreakPoint error type is null or extention is null");
            return;
        }
        Log.e(TAG,"UE-Java-SDKDataBreakPoint type :"+type+" extent="+extent);

    }
    /**
     * Posted to the UI thread; the outcome returns through didLogoutSuccess of the init callback,
     * not here.
     */
    public static void SDKLogout() {
        Log.e("UE-Java-SDKLogout", "ok");

        activity.runOnUiThread( new Runnable(){

            @Override
            public void run() {

                mEmaSdk.logout();

            }

        });

    }
    /**
     * 保存本地推送信息
     * activityName 为空时使用当前Activity的类名
     */
    public static void SDKSavePushData(int pushType, String Title, String msg, long interval,
                                       int timesTamp, int hours, String activityName) {
        // Only null triggers the fallback, and an empty string is passed through unchanged. The
        // fallback name is relative to the package, for example "MainActivity".
        if (null != activityName) {
            mEmaSdk.savePushData(pushType,Title,msg,interval,timesTamp,hours,activityName);
        } else {
            mEmaSdk.savePushData(pushType,Title,msg,interval,timesTamp,hours,activity.getLocalClassName());
        }
    }

    /**
     * 清除推送事件
     */
    public static void SDKDeletPushData() {

        // The same call the init success path makes before InitSuccessCallBack.
        mEmaSdk.deletPushData(activity);

    }

    /**
     * 用户申请评级示意框
     */
    public static void SDKUserRate()
    {


        // Runs on the calling thread, unlike SDKUserRating, which posts the same call to the UI
        // thread.
        Log.e(TAG,"SDKUserRate start");
        mEmaSdk.userRating();

        Log.e(TAG,"SDKUserTate end");

    }


    public static void OperateServerData(String localrole, String localcontent, String localuserId) {

        // Forwards the three strings to operateServerData unchanged.
        mEmaSdk.operateServerData(localrole,localcontent,localuserId);

    }

    /**
     * 打开用户反馈页面
     */
    public static void SDKOpenSupport(String Server,String ServerId,String orderId,String userData) {

        // Calls openSupport directly on the calling thread, with the four arguments in the order
        // received.
        Log.e(TAG,"SDKOpenSupport start");
        mEmaSdk.openSupport(Server,ServerId,orderId,userData);
        Log.e(TAG,"SDKOpenSupport end");

    }

    /**
     * The device locale is read for the log only; the return value is the constant "en" on every
     * API level.
     */
    public static String GetLocalLanguage() {
        Locale locale;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = activity.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = activity.getResources().getConfiguration().locale;
        }
        Log.e(TAG,locale.getLanguage()+"_"+locale.getCountry());
        return "en";
    }

    /**
     * Returns true on every call.
     */
    public static boolean ISSDKExitGame()
    {
        Log.e("UEAndroid", "UE-Java-SDKISSDKExitGame: isSDKExitGame");
        return true;
    }
    /**
     * Passes exit handling to EMAManager; onBackPressed uses mEmaSdk.exitGame instead.
     */
    public static void SDKExitGame() {

        EMAManager.getInstance().exitGame(activity);
    }

    /**
     * 游戏重启
     */
    public static void SDKAppReStart()
    {

        // The restart is posted to the UI thread.
        activity.runOnUiThread( new Runnable(){

            @Override
            public void run() {

                mEmaSdk.restartApp();

            }

        });


    }
    /**
     * 获取电池百分比
     *
     * @return float 电池的百分比
     */
    public static float SDKGetBatteryPct() {

        // The SDK reports a whole percentage, which is divided by 100 here, so 73 returns 0.73. If
        // the SDK call throws, the 0 stays and 0.0 is returned.
        int localBatteryPct = 0;

        try {

            localBatteryPct = mEmaSdk.getBatteryPct();

        } catch (Exception e) {

            Log.e(TAG, "SDKGetBatteryPct: " + 0);
        }

        float batteryPctTemp = (float)localBatteryPct/100.0f;

        Log.e(TAG, "SDKGetBatteryPercent: "+batteryPctTemp);

        return  batteryPctTemp;
    }


    /**
     *【获取游戏版本号】
     *@return String 返回版本代码
     */
    public static String SDKGetAppVersionCode() {

        // Both version getters return whatever mEmaSdk reports, as strings.
        return mEmaSdk.getVersion();
    }

    /**
     *【获取游戏版本名】
     *@return String 返回版本名
     */

    public static String SDKGetAppVersionName() {

        return mEmaSdk.getVersionNum();

    }

    /**
     * 判断游戏服状态
     */
    public static int SDKGetGameStatus() {

        // Parses the status string to an int, for example "2" to 2. The catch rethrows, so a
        // non-numeric status or a failing SDK call reaches the caller as an exception.
        int localGameStatus = 0;

        try {
            String gameStatus = mEmaSdk.getStatus();
            Log.e("SDKGetGameStatus",gameStatus);
            localGameStatus = Integer.parseInt(gameStatus);
        } catch (Exception e) {
            throw e;
        }

        return localGameStatus;
    }

    /**
     * 获得游戏资源的CDN地址
     *
     * @return String 返回CDN URL
     */
    public static String SDKGetGameServerCDNAddr() {
        return mEmaSdk.getCdn();
    }

    /**
     * 获得设备名
     *
     * @return String 返回设备名
     */
    public static String SDKGetDeviceName() {
        return mEmaSdk.getDeviceName();
    }

    /**
     * 获得系统名
     *
     * @return String 返回系统名
     */

    public static String SDKGetSystemName() {
        return mEmaSdk.getSystemName();
    }

    /**
     * 获取手机型号
     * @return String
     */
    public static String SDKGetSystemModel() {
        return Build.MODEL;
    }

    /**
     * 获得设备ID
     *
     * @return String 返回设备ID
     */
    public static String SDKGetDeviceId() {
        // Returns "" until InitSucced is true. After that it returns the Adjust device id; any
        // exception is logged and "" is kept.
        String dStr = "";

        try {
            if (IsInitSucced()) {
                dStr = Adjust.getAdid();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "SDKGetDeviceId: "+dStr);
        return dStr;
    }

    /**
     * 获得设备品牌
     * @return String
     */
    public static String SDKGetDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * cpu指令集
     * @return String
     */
    public static String SDKCpuAbi(){
        return Build.CPU_ABI;
    }

    /**
     * cpu频率
     * @return String
     */
    public static String SDKGetCurCpuFreq(){
        // Reads cpu0's current frequency from sysfs, where cpufreq reports kHz: "1804800" comes
        // back as "1804800", about 1.8 GHz. An unreadable file returns "N/A". try-with-resources
        // closes both readers.
        try (FileReader fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
             BufferedReader br = new BufferedReader(fr)) {
            String text = br.readLine();
            return text.trim();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "N/A";
    }

    /**
     * cpu型号
     * @return String
     */
    public static String getCpuName(){
        // Returns the text after the first colon-plus-whitespace on the first line of
        // /proc/cpuinfo, so "Processor\t: Sample CPU" gives "Sample CPU". Returns null when the
        // file cannot be read.
        try (FileReader fileReader = new FileReader("/proc/cpuinfo");
             BufferedReader bufferedReader = new BufferedReader(fileReader)) {
            String cpuName = bufferedReader.readLine();
            String [] parts = cpuName.split(":\\s+",2);
            return parts[1];
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * cpu核心数
     */
    private int SDKGetNumCores() {
        // Counts entries named cpu0 to cpu9 in /sys/devices/system/cpu; names such as cpufreq,
        // cpuidle or cpu10 do not match the one-digit pattern. A device listing cpu0 to cpu7 gives
        // 8. Any exception, including a null listing, returns 1.
        try {
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    if(Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }

                    return false;
                }
            }

            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());

            Log.d(TAG, "CPU Count: "+files.length);

            return files.length;
        } catch(Exception e) {
            Log.d(TAG, "CPU Count: Failed.");
            e.printStackTrace();

            return 1;
        }
    }






    /**
     * 获得pid、gid
     */
    public static boolean AssetGetPidAndGid() {

        // Parses an XML asset and copies the text of the first gameid, partner and referer
        // elements into gid, pid and referer. Any failure, including a missing asset or element,
        // is logged, and the method still returns true.
        try (InputStream input = context.getAssets().open("37wan_config.xml")) {

            dbFactory = DocumentBuilderFactory.newInstance();
            documentBuilder = dbFactory.newDocumentBuilder();
            document = documentBuilder.parse(input);

            gid = document.getElementsByTagName("gameid").item(0).getFirstChild().getNodeValue();

            pid = document.getElementsByTagName("partner").item(0).getFirstChild().getNodeValue();

            referer = document.getElementsByTagName("referer").item(0).getFirstChild().getNodeValue();
            Log.e("Gid::Pid:::   ", gid+"  "+pid);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * 获得游戏ID
     *
     * @return String 返回游戏ID
     */
    public static String SDKGetGid() {
        // A fixed value; it is also the last field of the login payload.
        return "177";
    }

    /**
     * 获得手机振动
     */
    public static boolean GetVibrateService(String timeInfo) {

        // Returns false without vibrating when timeInfo is null. Otherwise it parses the text as
        // milliseconds, so "250" vibrates for 250 ms and "abc" for the 1000 ms default, and
        // returns true.
        Vibrator localVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        if (null == timeInfo) {
            return false;
        }

        try {
            vibrateTime = Long.parseLong(timeInfo);
        }catch (Exception e)
        {
            vibrateTime = 1000;
            Log.e("UEAndroid", "UE-Java-VibrateService:: "+e.toString());
        }
        localVibrator.vibrate(vibrateTime);

        return true;
    }

    /**
     * Starts MyViewPlayer with the path, the two flags and the current VersionCode in its extras;
     * a null path returns before anything starts. context is an Activity, so no new-task flag is
     * needed.
     */
    public static void GoToVideoPlayer(String videoFullPathName,boolean isOpenAudi,boolean isSkipPlayCG) {
        Bundle mBdl = new Bundle();
        if (null == videoFullPathName) {
            return;
        }
        mBdl.putString("url", videoFullPathName);
        mBdl.putBoolean("isOpenAudio", isOpenAudi);
        mBdl.putBoolean("isSkipPlayCG", isSkipPlayCG);
        mBdl.putInt("versionCode", VersionCode);

        Log.e("GoToVideoPlayer ", videoFullPathName+"   "+isOpenAudi + " isSkipPlayCG "+isSkipPlayCG);

        Intent nIntent = new Intent(context,MyViewPlayer.class);
        nIntent.putExtras(mBdl);

        context.startActivity(nIntent);


    }
    public static void GoToStartVideoPlayer(String videoFullPathName,boolean isOpenAudi,boolean isSkipPlayCG) {
    }

    /**
     * Takes the size from Display.getSize and falls back to DisplayMetrics when either side is
     * zero or negative. An exception leaves the earlier values, which are -1 on first launch.
     */
    void initScreenSize() {
        try {
            Display display = getWindowManager().getDefaultDisplay();
            Point pt = new Point();
            display.getSize(pt);
            mScreenWidth = pt.x;
            mScreenHeight = pt.y;
            if(mScreenWidth <= 0 || mScreenHeight <= 0) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                mScreenWidth = displayMetrics.widthPixels;
                mScreenHeight = displayMetrics.heightPixels;
            }
        }catch (Exception e) {
            Log.e("UEAndroid","SDK-Java-SDKGetScreenWidth:: initScreenSize error:"+e.getMessage());
        }
        Log.d("UETest", "initScreenSize: "+mScreenWidth+", "+mScreenHeight);
    }
    /**
     * 获取屏幕高度
     * @return int 屏幕高度
     */
    public static int SDKGetScreenHeight() {

        return mScreenHeight;
    }
    /**
     * 获取屏幕宽度
     * @return int 屏幕宽度
     */
    public static int SDKGetScreenWidth() {

        return mScreenWidth;
    }
    /**
     * 复制文本到剪切板
     */
    public static void CopyTextToClipboard(String str) {
        // Prepares a Looper when the calling thread has none, before the clipboard service is
        // obtained. Above API 11 the text goes in as plain-text ClipData labelled "data" and the
        // manager is cached for GetTextFromClipboard. On API 11 and below the older text clipboard
        // is used and nothing is cached. Exceptions are logged.
        Log.e("UEAndroid","UE-Java-CopyTextToClipboard str :" + str);
        try {
            if (Looper.myLooper()==null){
                 Looper.prepare();
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
            {
                clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("data", str);
                clipboard.setPrimaryClip(clip);
                Log.e("UEAndroid","UE-Java-CopyTextToClipboard android.content.ClipboardManager set str to primaryclip :" + str);
            }
            else
            {
                android.text.ClipboardManager Clipboard = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                Clipboard.setText(str);
                Log.e("UEAndroid","UE-Java-CopyTextToClipboard android.text.ClipboardManager str to primaryclip :" + str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 从剪切板获取文本
     */
    public static String GetTextFromClipboard() {
        // Reads back only when a ClipboardManager was cached and the primary clip is plain text,
        // returning the first item's text. Otherwise it returns "", including before any
        // CopyTextToClipboard call.
        if (null != clipboard && clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
        {
            ClipData.Item textItem = clipboard.getPrimaryClip().getItemAt(0);
            return textItem.getText().toString();
        }
        return "";
    }

    /**
     * 定时器
     *
     * @param localNotifyctionName
     *            定时名称
     * @param kTitle
     *            标题
     * @param kText
     *            内容
     * @param second
     *            间隔时间/秒
     * @param RepeatInterval
     *            是否需要循环
     */
    public static void LocalNotify(final String localNotifyctionName, String kTitle, String kText, int second,
                                   boolean RepeatInterval,boolean showImmediately) {
        // Each call gets its own alarm id from ID; the other arguments reach
        // AlarmReceiver.startAlarm unchanged.
        Log.e("UE-Java-LocalNotify", "name :" + localNotifyctionName + " title:" + kTitle + " message:" + kText + " time:" + second + " repeat:"+RepeatInterval);
        if (RepeatInterval) {
            AlarmReceiver.startAlarm(localNotifyctionName, kTitle, kText, second, ID++,RepeatInterval,showImmediately);
        } else {
            AlarmReceiver.startAlarm(localNotifyctionName, kTitle, kText, second, ID++,RepeatInterval,showImmediately);
        }
    }

    /**
     * 清除定时器信息
     */
    public static void CancelLocalNotify() {
        // Passes the activity to AlarmReceiver.clearNotification.
        AlarmReceiver.clearNotification(activity);
    }

    public static boolean IsPushStopped() {
        return false;
    }
    /**
     * 恢复推送
     */
    public static void ResumePush()
    {
        IsPushStopped();
    }

    public static void SetLowBrightness(int value) {
    }

    public static void RecoverBrightness() {
    }

    public static void SDKLBOpenDownload() {

    }

    public static void SDKLBCloseDownload() {

    }

    public static void SDKLBCurrentDownload() {

    }

    /**
     * These download helpers return fixed values: zero sizes, a finished download and not a small
     * package.
     */
    public static long SDKLBGetCurrentDLSize() {
        return 0L;
    }

    public static long SDKLBGetTotalDLSize() {
        return 0L;
    }

    public static boolean SDKLBIsDownloadFinished() {
        return true;
    }

    public static boolean SDKLBIsSmallPkg() {
        return false;
    }

    /**
     * 开启所有权限
     */
    public static void requestAllPower() {
        // Requests only when WRITE_EXTERNAL_STORAGE is missing and no rationale is due, which
        // covers the first ask and a denial with "don't ask again". The request uses code 1, which
        // onRequestPermissionsResult does not handle.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //申请WRITE_EXTERNAL_STORAGE权限
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_SETTINGS, Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.RECORD_AUDIO }, 1);
            }
        }
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {
        // Appends the permission to permissionsList only when it is not granted; the return value
        // is true in every case.
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
        }
        shouldShowRequestPermissionRationale(permission);
        return true;
    }

    /**
     * Shares mRequestCode, so a denial goes through onRequestPermissionsResult, whose dialogs then
     * request the entries of permissions rather than RECORD_AUDIO.
     */
    public static void checkPermission_audio() {

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    mRequestCode);
        }
    }

    /**
     * Asks for phone state and storage together under code 200, which no handler here reacts to.
     */
    public static void checkPermission_pay() {

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE},200);
        }
    }

    /**
     * Requests SEND_SMS under code 300 when it is not granted, and logs which branch ran.
     */
    public static void checkPermission_sendsms() {

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.SEND_SMS},300);
            Log.e("UEAndroid","进行登录授权");
        }else {
            Log.e("UEAndroid","未进行登录授权");
        }
    }

    /**
     * -1 equals SCREEN_ORIENTATION_UNSPECIFIED, so a first request for that code matches and
     * returns without being reported.
     */
    private int mRequestedOrientationCode = -1;
    /**
     * super is called first, so every request reaches the platform; only a change of code is
     * reported. Landscape and reverse landscape are reported to Unity as "0" and "1". Any other
     * code is stored but sends no message.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientationCode) {
        super.setRequestedOrientation(requestedOrientationCode);
        if(mRequestedOrientationCode == requestedOrientationCode)
            return;
        mRequestedOrientationCode = requestedOrientationCode;
        switch (mRequestedOrientationCode) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                Log.e("UEAndroid", "setRequestedOrientation IsOrientationLandscapeLeft: 0");
                IsOrientationLandscapeLeft = true;
                UnityPlayer.UnitySendMessage(SDKMan, "SDKOrientationChange", "0");
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                Log.e("UEAndroid", "setRequestedOrientation IsOrientationLandscapeLeft: 1");
                IsOrientationLandscapeLeft = false;
                UnityPlayer.UnitySendMessage(SDKMan, "SDKOrientationChange", "1");
                break;
        }
    }

    public static boolean IsOrientationLeft(){return IsOrientationLandscapeLeft;}


    /**
     * Wraps the window's LayoutParams in a vendor LayoutParamsEx class loaded by reflection and
     * calls addHwFlags with FLAG_NOTCH_SUPPORT. On devices without that class,
     * ClassNotFoundException is logged and nothing else happens; a null window returns at once.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setFullScreenWindowLayoutInDisplayCutout(Window window) {
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams lp = window.getAttributes();

        //适配华为的刘海屏
        try {
            Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsExObj = con.newInstance(lp);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
        } catch (ClassNotFoundException e) {
            Log.e("test", "hw notch screen flag api error");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hw notch screen flag api error");
        } catch (IllegalAccessException e) {
            Log.e("test", "hw notch screen flag api error");
        } catch (Exception e) {
            Log.e("test", "other Exception");
        }
    }

    /**
     * Gives the same answer as HasNotch.
     */
    public static boolean IsFullScreenCutout()
    {
        if(HasNotch())
            return true;
        return false;
    }

    /**
     * True when the device has no Bluetooth adapter, the adapter reports an empty name, or there
     * is no light sensor.
     */
    public static boolean hasDeviceSimulator() {
        return (notHasBlueTooth() || notHasLightSensorManager(context));
    }

    public static boolean notHasLightSensorManager(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (null == sm.getDefaultSensor(Sensor.TYPE_LIGHT)) {
            return true;
        }
        return false;
    }

    public static boolean notHasBlueTooth() {
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();

        if (ba == null) {
            return true;
        } else {
            // TextUtils.isEmpty treats null and "" alike.
            if (TextUtils.isEmpty(ba.getName())) {
                return true;
            }
            return false;
        }
    }

    /**
     * Caches AudioManager on first use. A failing service lookup returns false; otherwise the
     * microphone mute state is returned.
     */
    public static boolean SDKIsMicorphoneMute()
    {

        try {
            if (null == audioManager)
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return audioManager.isMicrophoneMute();
    }


    public static String SDKDeviceOSVersion2() {
        return "";
    }

    /**
     * getOpId is turned into text by concatenation, so any value type ends up as its string form.
     */
    public static String SDKGetOPID()
    {
        Log.e(TAG, "SDKGetOPID :::  "+mEmaSdk.getOpId());
        return "" + mEmaSdk.getOpId();
    }

    public static String SDKGetTimeStamp()
    {
        return mEmaSdk.getTime();
    }

    public static String SDKGetClientIP()
    {
        return mEmaSdk.getClientIp();
    }

    public static boolean SDKGetCheckUpdate()
    {
        return mEmaSdk.checkUpdate();
    }

    //领取礼包码

    public static void GetGiftCode(final String serverId , final String roleid, final String code) {
        // checkGiftCode returns its result directly, and the call runs on a new thread. A result
        // of 0 sends GiftBagSuccessCallBack; any other code sends GiftBagFailCallBack. Both carry
        // the code as text.
        SDKRunInSubThread(new Runnable() {
            @Override
            public void run() {
                int result = mEmaSdk.checkGiftCode(code, serverId, roleid);
                if (result == 0) {
                    UnityPlayer.UnitySendMessage(SDKMan, "GiftBagSuccessCallBack", "" + result);
                } else {
                    UnityPlayer.UnitySendMessage(SDKMan, "GiftBagFailCallBack", "" + result);
                }
            }
        });
    }

    public static String SDKGetNotice()
    {
        String str = mEmaSdk.getNoticeUrl();
        Log.e("UEAndroid", "notice : "+str);
        return str;
    }

    /**
     * Converts a JSONArray into an ArrayList, recursing into nested objects and arrays, so
     * [1,{"a":[2]}] becomes [1, {a=[2]}]. An element whose get throws is skipped, so the list can
     * be shorter than the array. Scalars, including JSONObject.NULL, are kept as they are.
     */
    public static ArrayList<Object> parseJSONArray(JSONArray jsonArray) {
        ArrayList<Object> list = new ArrayList<>();
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            Object value = null;
            try {
                value = jsonArray.get(i);
                list.add(parseUnknowObjectToJson(value));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Dispatch for the two converters: a JSONObject becomes a HashMap, a JSONArray becomes an
     * ArrayList, and anything else passes through.
     */
    private static Object parseUnknowObjectToJson(Object value) {
        if (value instanceof JSONObject) {
            return parseJSONObject((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return parseJSONArray((JSONArray) value);
        } else {
            return value;
        }
    }

    /**
     * names() is null for an empty object, which yields an empty map. A key whose value cannot be
     * read is skipped.
     */
    public static HashMap<String, Object> parseJSONObject(JSONObject jsonObject) {


        JSONArray jsonArray = jsonObject.names();
        HashMap<String, Object> map = new HashMap<>();


        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    String key = jsonArray.getString(i);
                    Object value = jsonObject.get(key);
                    map.put(key, parseUnknowObjectToJson(value));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        return map;
    }

    /**
     * Never returns null; text that is not a JSON object gives an empty map.
     */
    public static HashMap<String, Object> parseJSONString(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return parseJSONObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new HashMap<>();
    }

    /**
     * Sends one analytics event through OpenAdSdk.adEvent. ChannelsInfo carries three
     * '|'-separated flags, stored below under "adjust" and the two other channel keys. Returns
     * early on any null argument, a flag count other than three, or an empty data map.
     */
    public static void SDKSubmitDataMy(String ChannelsInfo,String eventName,HashMap<String, String> data){

        Log.e(TAG, "Ue-Java-SDKSubmitDataMy-begin: " + ChannelsInfo + " eventName: "+ eventName + " jsondata:"+ data);

        if(ChannelsInfo == null) {
            return;
        }

        if(eventName == null) {
            return;
        }

        if(data == null) {
            return;
        }



        // split drops trailing empty strings, so "1|0|" gives two parts and is rejected, while
        // "1||0" gives three.
        String[] channelss = ChannelsInfo.split("\\|");

        // 渠道顺序: adjust|firebase|facebook
        if(channelss.length != 3)
        {
            Log.e(TAG, "Ue-Java-SDKSubmitDataMy-channelss is not 3: ");
            return;
        }

        // A flag is on unless it is exactly "0". "1|0|0" turns on only the "adjust" entry, and in
        // "1||0" the empty middle flag counts as on.
        boolean adjustFlag = (!"0".equals(channelss[0])) ? true : false;
        boolean firebaseFlag = (!"0".equals(channelss[1])) ? true : false;
        boolean facebookFlag = (!"0".equals(channelss[2])) ? true : false;

        HashMap<String,Boolean> channelsInf =new HashMap<String,Boolean>();

        channelsInf.put("adjust", adjustFlag);
        channelsInf.put("firebase", firebaseFlag);
        channelsInf.put("facebook", facebookFlag);

        // Checked after the channel parsing, so an empty map returns without sending.
        if(data.isEmpty() || data.size() == 0)
        {
            return;
        }

        Log.e(TAG, "Ue-Java-SDKSubmitDataMy-end: " + ChannelsInfo + " eventName: "+ eventName + " jsondata:"+ data);

        // Sent on the calling thread, with the activity and the flags keyed by channel name.
        OpenAdSdk.getInstance().adEvent(activity,channelsInf,eventName,data);

    }
    /**
     * Serialises GetNormalMap to JSON text, one string field per entry, for example
     * "screen_w":"1080".
     */
    public static String SDKGetNormalData()
    {

        HashMap<String, String> map = GetNormalMap();
        JSONObject json = new JSONObject(map);
        return json.toString();
    }

    /**
     * Collects the event and device fields from IphoneToolUtils, the Adjust device id and the
     * cached screen size into a map built new on each call.
     */
    public static HashMap<String, String> GetNormalMap()
    {

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("game_id", IphoneToolUtils.SDKGameID()); //游戏ID
        map.put("event_date", IphoneToolUtils.SDKEventDate()); //事件日期
        map.put("event_time", IphoneToolUtils.SDKEventTime());  //事件时间
        map.put("platform", IphoneToolUtils.SDKPlatform()); //平台
        map.put("channel", IphoneToolUtils.SDKChannel()); //渠道
        map.put("account", IphoneToolUtils.SDKAccount()); //账号
        map.put("role_id", IphoneToolUtils.SDKRoleId());  // 角色ID
        map.put("g_ip", IphoneToolUtils.SDKGIP(context)); //手机IP
        map.put("g_distinct_id", Adjust.getAdid()); //Adjust设备ID
        map.put("device_model", IphoneToolUtils.SDKDeviceModel()); // 设备型号
        map.put("device_os_version", IphoneToolUtils.SDKDeviceOSVersion()); //设备系统版本
        map.put("device_brand", IphoneToolUtils.SDKDeviceBrand());  //设备品牌
        map.put("device_os_version2", IphoneToolUtils.SDKDeviceOSVersion2()); //Android系统号
        map.put("network", IphoneToolUtils.SDKNetState(context)); //网络状况
        map.put("cpu_num", IphoneToolUtils.SDKCpuNum());  // CPU数量
        map.put("gpu", IphoneToolUtils.SDKGpu()); //显卡型号
        map.put("memory", IphoneToolUtils.SDKMemory(context));  //内存容量
        map.put("screen_h", ""+mScreenHeight); //屏幕高
        map.put("screen_w", ""+mScreenWidth);  //屏幕宽

        map.put("cpu_hardware",IphoneToolUtils.SDKCpuHardWare());  //手机CPU产家
        map.put("cpu_ghz",IphoneToolUtils.SDKCpuGhz());  //手机CPU赫兹
        map.put("cpu_abi",IphoneToolUtils.SDKCpuAbi());  //手机CPU系列
        map.put("client_version",IphoneToolUtils.SDKClientVersion(activity));  //客户端版本号

        Log.e(TAG, "NormalUseMap ::  "+map.toString());

        return map;
    }




    /**
     * Sends one fixed sample "levelup" event with all three channel flags on, using the same flag
     * rule and JSON flattening as SDKSubmitData.
     */
    public static void testJsonData(){

        String ChannelsInfo = "1|1|1";
        String eventName = "levelup";
        String data = "{\"server\":\"17700010001\",\"data\":{\"server\":\"17700010001\",\"rolename\":\"SampleHero\",\"level\":\"4\"," +
                "\"levelup\":\"8yty8z\",\"account\":\"0123456789abcdef0123456789abcdef\",\"role_id\":\"3680017\"},\"rolename\":\"SampleHero\",\"levelup\":\"8yty8z\"," +
                "\"role_id\":\"3680017\",\"account\":\"0123456789abcdef0123456789abcdef\",\"level\":\"4\"}";


        String[] channelss = ChannelsInfo.split("\\|");
        if(channelss.length != 3)
        {
            Log.e("UEAndroid", "Ue-Java-SDKSubmitData: channelss length is not 3!");
            return;
        }

        boolean adjustFlag = (!"0".equals(channelss[0])) ? true : false;
        boolean firebaseFlag = (!"0".equals(channelss[1])) ? true : false;
        boolean facebookFlag = (!"0".equals(channelss[2])) ? true : false;

        HashMap<String,Boolean> channelsInf =new HashMap<String,Boolean>();

        channelsInf.put("adjust",adjustFlag);
        channelsInf.put("firebase",firebaseFlag);
        channelsInf.put("facebook",facebookFlag);

        HashMap<String, String> map = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject(data);
            Iterator<String> it = json.keys();
            while (it.hasNext()) {// 遍历JSONObject
                String key = it.next();
                Log.e("-------------", "key ::  "+key+"  jsonObject:  "+json.getString(key));

                // getString turns nested values into text, so the inner "data" object is stored as
                // its JSON string.
                map.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("UEAndroid", "Ue-Java-SDKSubmitData: map is exception!");
        }

        if(map.isEmpty() || map.size() == 0)
        {
            Log.e("UEAndroid", "Ue-Java-SDKSubmitData: map is null!");
            return;
        }

        Log.e("UEAndroid", "Ue-Java-SDKSubmitData: channels:" + channelsInf + " eventName:"+ eventName + " map: "+ map);

          OpenAdSdk.getInstance().adEvent(activity,channelsInf,eventName,map);
    }

    /**
     * Returns null when key or data is null. Otherwise the map holds key=data, plus the device
     * fields when isDefault is true, plus a "data" entry with all those pairs as JSON text. Key
     * "k", data "v" and isDefault false give k=v and data={"k":"v"}.
     */
    public static HashMap<String, String> GetNormalMap(String key, String data,boolean isDefault)
    {
        HashMap<String, String> map = new HashMap<String, String>();

        if(key == null || data == null)
            return null;

        map.put(key,data);
        if(isDefault) {
            map.put("game_id", IphoneToolUtils.SDKGameID()); //游戏ID
            map.put("event_date", IphoneToolUtils.SDKEventDate()); //事件日期
            map.put("event_time", IphoneToolUtils.SDKEventTime());  //事件时间
            map.put("platform", IphoneToolUtils.SDKPlatform()); //平台
            map.put("channel", IphoneToolUtils.SDKChannel()); //渠道
            map.put("account", IphoneToolUtils.SDKAccount()); //账号
            map.put("role_id", IphoneToolUtils.SDKRoleId());  // 角色ID
            map.put("g_ip", IphoneToolUtils.SDKGIP(context)); //手机IP
            map.put("g_distinct_id", Adjust.getAdid()); //Adjust设备ID
            map.put("device_model", IphoneToolUtils.SDKDeviceModel()); // 设备型号
            map.put("device_os_version", IphoneToolUtils.SDKDeviceOSVersion()); //设备系统版本
            map.put("device_brand", IphoneToolUtils.SDKDeviceBrand());  //设备品牌
            map.put("device_os_version2", IphoneToolUtils.SDKDeviceOSVersion2()); //Android系统号
            map.put("network", IphoneToolUtils.SDKNetState(context)); //网络状况
            map.put("cpu_num", IphoneToolUtils.SDKCpuNum());  // CPU数量
            map.put("gpu", IphoneToolUtils.SDKGpu()); //显卡型号
            map.put("memory", IphoneToolUtils.SDKMemory(context));  //内存容量
            map.put("screen_h", "" + mScreenHeight); //屏幕高
            map.put("screen_w", "" + mScreenWidth);  //屏幕宽

            map.put("cpu_hardware", IphoneToolUtils.SDKCpuHardWare());  //手机CPU产家
            map.put("cpu_ghz", IphoneToolUtils.SDKCpuGhz());  //手机CPU赫兹
            map.put("cpu_abi", IphoneToolUtils.SDKCpuAbi());  //手机CPU系列
            map.put("client_version", IphoneToolUtils.SDKClientVersion(activity));  //客户端版本号

            Log.e(TAG,"NormalUseMap ::  "+map.toString());
        }

        // Values are written between quotes as they are, without escaping, and pairs follow
        // HashMap iteration order rather than insertion order.
        int i = 0;
        Iterator iterator = map.entrySet().iterator();
        String exterData = "{";

        while (iterator.hasNext()) {

            // A comma goes before every pair after the first.
            if(i > 0)
                exterData += ",";
            Map.Entry entry = (Map.Entry)iterator.next();

            String key1 = (String) entry.getKey();
            String value1 = (String) entry.getValue();

            exterData += "\""+key1+"\"" + ":" + "\""+value1+"\"";
            i++;
        }
        exterData += "}";
        // Added after the loop, so the "data" entry is not part of its own text.
        map.put("data",exterData);

        return map;
    }

    /**
     *
     *  分享
     */
    public static void SDKShare(String sdJsonStr, int shareType) {

        try {
            // Reads imagePath, text and tags, matching the key names in any letter case; a missing
            // key leaves its value "". The share callbacks send nothing to Unity, and invalid JSON
            // is logged without sharing.
            JSONObject json = new JSONObject(sdJsonStr);
            Iterator<String> it = json.keys();

            String imagePath = "";
            String shareText = "";
            String tags = "";


            while (it.hasNext()) {// 遍历JSONObject
                String key = it.next();
                if(key.equalsIgnoreCase("imagePath"))
                {
                    imagePath = json.getString(key);
                }else if(key.equalsIgnoreCase("text"))
                {
                    shareText = json.getString(key);
                }else if(key.equalsIgnoreCase("tags"))
                {
                    tags = json.getString(key);
                }
            }

            EMAOverseasSDK.getInstance().shareForThirdParty(shareType, imagePath, shareText, tags, new EMAShareCallBack() {
                @Override
                public void didSuccess() {

                }

                @Override
                public void didCanel() {

                }

                @Override
                public void didError(String s) {

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("UEAndroid", "Ue-Java-SDKSubmitData: map is exception!");
        }

    }

    /**
     * 打点上报
     */

    public static void SDKSubmitData(String ChannelsInfo,String eventName,String data){

        // Works like SDKSubmitDataMy, but data arrives as a JSON object string that is flattened
        // into a String map, so '{"level":4}' becomes level="4". Text that is not valid JSON
        // leaves the map empty, and the event is then not sent.
        Log.e(TAG, "Ue-Java-SDKSubmitData: " + ChannelsInfo + " eventName: "+ eventName + " jsondata:"+ data);

        if(ChannelsInfo == null) {
            Log.e("UEAndroid", "Ue-Java-SDKSubmitData: channelss is null!");
            return;
        }

        if(eventName == null) {
            Log.e("UEAndroid", "Ue-Java-SDKSubmitData: eventName is null!");
            return;
        }

        if(data == null) {
            Log.e("UEAndroid", "Ue-Java-SDKSubmitData: jsondata is null!");
            return;
        }



        // Same channel rules as SDKSubmitDataMy: exactly three flags, each on unless it is "0".
        String[] channelss = ChannelsInfo.split("\\|");
        if(channelss.length != 3)
        {
            Log.e("UEAndroid", "Ue-Java-SDKSubmitData: channelss length is not 3!");
            return;
        }

        boolean adjustFlag = (!"0".equals(channelss[0])) ? true : false;
        boolean firebaseFlag = (!"0".equals(channelss[1])) ? true : false;
        boolean facebookFlag = (!"0".equals(channelss[2])) ? true : false;

        HashMap<String,Boolean> channelsInf =new HashMap<String,Boolean>();

        channelsInf.put("adjust", adjustFlag);
        channelsInf.put("firebase", firebaseFlag);
        channelsInf.put("facebook", facebookFlag);

        HashMap<String, String> map = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject(data);
            Iterator<String> it = json.keys();
            while (it.hasNext()) {// 遍历JSONObject
                String key = it.next();
                map.put(key, json.getString(key));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("UEAndroid", "Ue-Java-SDKSubmitData: map is exception!");
        }

        if(map.isEmpty() || map.size() == 0)
        {
            Log.e("UEAndroid", "Ue-Java-SDKSubmitData: map is null!");
            return;
        }

        Log.e("UEAndroid", "Ue-Java-SDKSubmitData: channels:" + channelsInf + " eventName:"+ eventName + " map: "+ map);

        OpenAdSdk.getInstance().adEvent(activity,channelsInf,eventName,map);
    }
    /**
     * Starts a new unnamed thread for each call; nothing is pooled or joined.
     */
    public static void SDKRunInSubThread(Runnable runnable) {
        new Thread(runnable).start();
    }
    /**
     * Forwards url to openFBUrl on the calling thread.
     */
    public static void SDKFBUrl(String url) {

        mEmaSdk.openFBUrl(url);
    }
    /**
     * 调用EMA客服
     */

    public static void SDKStartService() {
        mEmaSdk.startService();
    }

    /**
     * 关闭EMA客服
     */
    public static void SDKCloseService() {

        mEmaSdk.closeService();
    }
    /**
     * 调用EMA获取翻译
     * @param // String 要翻译的文本
     * @param // String 翻译文本目标语言
     */
    public static void SDKTranslation(String srctext,String targetLang) {

        // Results go to Unity. The failure payload separates code and message with ':' rather than
        // the '|' that other failures use.
        mEmaSdk.getTranslation(srctext, targetLang, new TranslationCallBack() {
            @Override
            public void didSuccess(JSONObject msg) {
                UnityPlayer.UnitySendMessage(SDKMan, "TranslationSuccessCallBack", msg.toString());
            }

            @Override
            public void didError(int i, String s) {
                UnityPlayer.UnitySendMessage(SDKMan, "TranslationFailCallBack", i + ":" + s);
            }
        });

    }
    /**
     *  设置语言
     */
    public static void SDKSetLanguage(String lang) {

        mEmaSdk.setLanguage(activity, lang);
    }

    /**
     *  获取语言
     */
    public static String SDKGetLanguage() {
        return mEmaSdk.getLanguage(activity);
    }

    /**
     * 获取CDN版本
     *
     * @return String 返回CDN版本号
     */
    public static String SDKGetCDNVersion() {
        return mEmaSdk.getResourceVersion();
    }


    /**
     *  获取VIP Level
     */
    public static void GetVIPLevel(String userID, String serverID) {

        // The success payload is the SDK's message as is; a failure joins code and message with a
        // space, for example "5 timeout".
        mEmaSdk.getVIPLevel(userID, serverID, new VIPLevelCallBack() {
            @Override
            public void didSuccess(String msg) {
                UnityPlayer.UnitySendMessage(SDKMan, "GetVipLevelSuccessCallback", msg);
                Log.e(TAG,"GetVIPLevel didSuccess: "+msg);
            }

            @Override
            public void didFail(int i, String s) {
                UnityPlayer.UnitySendMessage(SDKMan, "GetVipLevelFailCallback", i + " " + s);
                Log.e(TAG,"GetVIPLevel didFail: "+"ERROR:code:"+ i +" ,error:"+s);
            }
        });
    }

    public static void ReportData(int step) {
        Log.e(TAG, "ReportData: " + step);
        mEmaSdk.reportData(step);
    }


    @Override
    protected void onPause() {
        Log.e("Ue-Java-OnPause:", "onPause");
        super.onPause();
        // Relies on mEmaSdk being set by SDKInit in onCreate. A duplicate finished in onCreate
        // goes straight to onDestroy and never reaches onStart, onResume or onPause.
        mEmaSdk.onPause();
    }

    @Override
    protected void onStart()
    {
        Log.e("UE-Java-OnStart:", "start");
        super.onStart();
        // OpenAdSdk is told about start and stop in onStart and onStop, alongside activateActivity
        // in onCreate.
        OpenAdSdk.getInstance().onStart(MainActivity.this);
    }

    @Override
    protected void onResume() {

        Log.e("UE-Java-OnResume:", "onResume");
        super.onResume();
        mEmaSdk.onResume();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e(TAG, "onWindowFocusChanged ::"+hasFocus);
            super.onWindowFocusChanged(hasFocus);

            if (hasFocus) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    final View decorView = getWindow().getDecorView();
                }
            }



    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Intents delivered to the running instance pass their data Uri to Adjust, as onCreate
        // does; exceptions are logged.
        super.onNewIntent(intent);
        try{
            Uri deepLinkUri = intent.getData();
            Context deepLinkContext = this.getApplicationContext();
            Adjust.appWillOpenUrl(deepLinkUri, deepLinkContext);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onStop()
    {
        Log.e("UEAndroid", "start: ");
        super.onStop();
        OpenAdSdk.getInstance().onStop(MainActivity.this);


    }

    @Override
    protected void onDestroy() {
        Log.e("UEAndroid", "start: ");
        // A duplicate finished in onCreate took nothing over, so it leaves the game running.
        if (activity != this) {
            super.onDestroy();
            return;
        }
		try
		{
            // Wrapped in try because unregistering a receiver that is no longer registered throws,
            // for example after UnRegisterReceiver.
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
		}catch (Exception e)
		{
            Log.e("UEAndroid", "ONDestroy:  unregisterReceiver");
		}

        // super.onDestroy runs on both paths, because an Activity that skips it fails with
        // SuperNotCalledException.
        try {
            mEmaSdk.onDestroy();
            super.onDestroy();
        }catch (Exception e) {
            super.onDestroy();
        }
        // Matches the push in onCreate.
        ActivityStack.getInstance().pop(activity);//activity出栈
        // Ends the whole process, so the static state does not carry over into the next launch.
        System.exit(0);

        Log.e("UEAndroid", "end: ");

    }



    @Override
    protected void onRestart()
    {
        super.onRestart();

    }

    @Override
    public void onBackPressed() {

        Log.e("UE-Java-OnBackPressed:", "进入到这方法");
        // super.onBackPressed is not called, so Back does not finish the activity; exit handling
        // is left to mEmaSdk.exitGame.
        mEmaSdk.exitGame(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("UEAndroid", "Ue-Java-OnActivityResult: start");

        // The SDK sees every result first, then the platform does.
        mEmaSdk.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);

        // 123 is the code goToAppSetting uses, so this branch runs when the user returns from the
        // app settings screen.
        if (requestCode == 123 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // A permission still denied brings the settings prompt back; a granted one dismisses
            // the prompt that sent the user there.
            if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                showDialogTipUserGoToAppSettting();
            } else{
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns Build.MODEL. Android's default charset is UTF-8, so re-decoding its bytes as UTF-8
     * gives the same text.
     */
    public static String GetDeviceName()
    {
        String str="";
        try
        {
            str =  Build.MODEL; // 手机型号
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return str;
        }

        try {
            return new String(str.getBytes(),"UTF-8");
        }catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Same as GetDeviceName, for Build.VERSION.RELEASE.
     */
    public static String GetSystemVersion()
    {
        String str="";
        try
        {
            str =Build.VERSION.RELEASE; // 手机系统版本号
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return str;
        }

        try {
            return new String(str.getBytes(),"UTF-8");
        }catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Answers from a listing of the asset root taken on the first call and reused afterwards. Only
     * top-level names match, so "sub/file" returns false; after name is trimmed, the comparison is
     * exact and case-sensitive. Any exception returns false.
     */
    public static boolean SDKAssetsIsFileExists(String name)
    {

        try
        {

            if(mAssetManager == null)
            {
                mAssetManager = activity.getAssets();
                mAssetFiles = mAssetManager.list("");
            }

            if(mAssetManager == null || mAssetFiles == null) {
                Log.e("UEAndroid", "SDKAssetsIsFileExists null == mAssetManager " +name);
                return false;
            }


            for(int i=0;i<mAssetFiles.length;i++)
            {
                if(mAssetFiles[i].equals(name.trim())) {
                    Log.e("UEAndroid", "SDKAssetsIsFileExists is exist:   " +name);
                    return true;
                }
            }

        }catch (Exception e)
        {
            Log.e("UEAndroid", "SDKAssetsIsFileExists Ex :   " +e.toString());
            return false;
        }

        Log.e("UEAndroid", "SDKAssetsIsFileExists not exist: " +name);
        return false;


    }

    /**
     * Reads a system property through the hidden SystemProperties.get by reflection and returns
     * true only when the value equals "1". Reflection failures are logged and give false.
     */
    public static boolean HasNotchAtXiaoMi(Context context){
        boolean ret = false;

        try {
            ClassLoader classLoader = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
            //参数类型
            @SuppressWarnings("rawtypes")
            Class[] paramTypes= new Class[1];
            paramTypes[0]= String.class;
            Method get = SystemProperties.getMethod("get", paramTypes);
            //参数
            Object[] params= new Object[1];
            params[0]= "ro.miui.notch";
            String hasNotch = (String)get.invoke(SystemProperties, params);
            Log.d("HasNotchAtXiaoMi::", hasNotch);
            ret = hasNotch.equals("1");
        }catch(ClassNotFoundException e) {
            e.printStackTrace();
        }catch(NoSuchMethodException e) {
            e.printStackTrace();
        }catch(IllegalAccessException e) {
            e.printStackTrace();
        }catch(InvocationTargetException e) {
            e.printStackTrace();
        }


        return ret;
    }

    /**
     * Checks a vendor feature string with PackageManager.hasSystemFeature; no reflection is
     * involved.
     */
    public static boolean HasNotchAtOppo(Context context){
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }



    /**
     * Calls a vendor isFeatureSupport method by reflection with NOTCH_IN_SCREEN_VOIO. Every
     * exception is caught, and the finally block returns ret, which stays false unless the call
     * succeeded.
     */
    public static boolean HasNotchAtVivo(Context context){
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class notchClass = classLoader.loadClass("com.util.FtFeature");
            Method method  = notchClass.getMethod("isFeatureSupport", int.class);
            // The method is static, so invoke ignores the Class object passed as its receiver.
            ret = (boolean)method.invoke(notchClass, NOTCH_IN_SCREEN_VOIO);

        } catch (ClassNotFoundException e) {
            Log.e("test","hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test","hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test","hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }

    /**
     * Same reflective pattern, with a vendor hasNotchInScreen method that takes no arguments;
     * false on any failure.
     */
    public static boolean HasNotchAtHuaWei(Context context){
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean)get.invoke(HwNotchSizeUtil);

        } catch (ClassNotFoundException e) {
            Log.e("test","hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test","hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test","hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }

    /**
     * On API 28 and above the platform DisplayCutout decides. Below that, the brand is lower-cased
     * and matched by substring against three vendor names, each with its own check; any other
     * brand gives false.
     */
    public static boolean HasNotch()
    {
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            Log.e("UEAndroid", "Build.VERSION.SDK_INT >= 28" );
            return HasNotchAtGoogle(activity);
        }

        String Brand = Build.BRAND;
        Log.d("brand::::: ", Brand);
        if(Brand.toLowerCase().contains("xiaomi"))
                return HasNotchAtXiaoMi(context);
        else if(Brand.toLowerCase().contains("huawei"))
                return HasNotchAtHuaWei(context);
        else if(Brand.toLowerCase().contains("oppo"))
                return HasNotchAtOppo(context);

        return false;


    }



    /**
     * Needs an attached window: getRootWindowInsets returns null before the decor view is
     * attached, and the answer is then false. A cutout counts only when it has at least one
     * bounding rectangle.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static boolean HasNotchAtGoogle(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        Log.e("UEAndroid", "HasNotchAtGoogle: decorView" );
        if (decorView != null) {
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            Log.e("UEAndroid", "HasNotchAtGoogle: windowInsets" );
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                Log.e("UEAndroid", "HasNotchAtGoogle: displayCutout" );
                if (displayCutout != null) {
                    List<Rect> rects = displayCutout.getBoundingRects();
                    Log.e("UEAndroid", "HasNotchAtGoogle: rects" + (rects!=null ?(""+rects.size()):"rects == null") );
                    if (rects != null && rects.size() > 0) {
                        Log.e("UEAndroid", "HasNotchAtGoogle: rects > 0" );
                        return true;
                    }
                }else
                {
                    Log.e("UEAndroid", "HasNotchAtGoogle: displayCutout == null" );
                }
            }
        }
        return false;
    }

    /**
     * 获取状态栏高度
     * @return
     */
    public static int getStatusBarHeight()
    {
        // Looks up the framework's status_bar_height dimen; an id of 0 means no such resource, and
        // 0 is returned.
        int result = 0;
        //获取状态栏高度的资源id
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    /**
     * 获取虚拟按键高度
     * @return
     */
    public static int getNavigationBarHeight()
    {
        // Reads the framework's navigation_bar_height dimen in pixels.
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        Log.v("navigation bar>>>", "height:" + height);
        return height;
    }

    /**
     * Hides the system bars. From API 19 immersive sticky mode is used, so a swipe shows the bars
     * only briefly before they hide again.
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    //权限

    private static boolean checkPermission() {
        // Clearing first keeps entries from an earlier scan out of this result. Below API 23
        // permissions are granted at install, so false is returned without a scan.
        mPermissionList.clear();

        // 获取手机的android版本号
        int currentapiVersion = Build.VERSION.SDK_INT;
        // android 6.0以上动态获取权限
        if (currentapiVersion < Build.VERSION_CODES.M) return false;

        // 检查未授权的权限
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                Log.e("UEAndroid", "未被授权的权限：： " + permissions[i]);
                mPermissionList.add(permissions[i]);

            }
        }
         if(mPermissionList.size()> 0) // 有权限没有通过，需要申请
         {
             Log.e("UEAndroid", "未被授权的权限数组 》 0 ：： " + mPermissionList.size());
             return true;
         }
        else {
            // 说明权限都已经通过
            return false;
        }
    }

    private static void initPermission() {
        // Shows the explanation dialog only when checkPermission finds a missing permission; the
        // dialog's button makes the actual request.
        if (checkPermission()) {
            Log.e("UEAndroid", "开始授权 。。。");
            showDialogTipUserRequestPermission();
        }

    }

    private static void startrequestPermission() {
        // Requests the whole permissions array, not only the missing entries, under mRequestCode,
        // so onRequestPermissionsResult handles the answer.
        ActivityCompat.requestPermissions(activity,permissions,mRequestCode);
    }

    /**
     * 用户申请开启权限
     */
    private static void showDialogTipUserRequestPermission() {

        // Not cancelable, so the only way out is the button, which sends the request.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.Notice_String)
                .setMessage(R.string.Notice_Info)
                .setPositiveButton(R.string.OK_Stirng, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startrequestPermission();
                    }
                }).setCancelable(false)
                .show();
    }

    /**
     * 用户拒绝后再次弹出框告知用户去开启权限。
     */
    private static void showDialogUserCancelRequestPermission() {

        // Shown after a denial that the system still allows asking about again; the button
        // requests again.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.Notice_String)
                .setMessage(R.string.Refuse_Info)
                .setPositiveButton(R.string.OK_Stirng, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startrequestPermission();
                    }
                }).setCancelable(false)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only requests sent with mRequestCode land here, and only the first result is inspected;
        // an interrupted request has none. When the user chose not to be asked again,
        // shouldShowRequestPermissionRationale is false and the settings dialog is shown;
        // otherwise the explanation dialog asks again.
        if (requestCode == mRequestCode && grantResults.length > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    // 不再提示时引导去设置界面，否则再次说明并申请
                    if(!shouldShowRequestPermissionRationale(permissions[0])) {
                        showDialogTipUserGoToAppSettting();
                    } else {
                        showDialogUserCancelRequestPermission();
                    }

                }
            }
        }
    }

    /**
     * 提示用户去应用设置界面手动开启权限
     */
    private static void showDialogTipUserGoToAppSettting() {
        // Kept in dialog so onActivityResult can dismiss it. The settings button opens the app
        // details screen with code 123. Cancel finishes the activity, and for the root instance
        // onDestroy then ends the process.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.Notice_String)
                .setMessage(R.string.Setting_Info)
                .setPositiveButton(R.string.Setting_String, new DialogInterface.OnClickListener() {
                    @Override //前往设置
                    public void onClick(DialogInterface dialog, int which) {
                        goToAppSetting();
                    }
                })
                .setNegativeButton(R.string.Cancel_String, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * 跳转到当前应用的设置界面
     */
    private static void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:" Uri for this app, for example
        // package:com.cydemex.rpg.eternal.sword.m, so the settings screen opens on this app's
        // page.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, 123);
    }


}

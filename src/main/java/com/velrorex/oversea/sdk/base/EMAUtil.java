/*
 * Collects static helpers shared across the SDK. Server time and client IP are fetched by POST and
 * then cached in static fields. Requests are signed by sorting parameters by key and hashing their
 * joined values with the configured secret. A device id is kept in preferences, alongside assorted
 * device, keyboard, store, clipboard and password-rule helpers. getTranslation ties several of
 * these together: it takes a time from getTimestamp, builds and signs parameters with getSign, and
 * posts them off the UI thread, reporting through a callback.
 */
package com.velrorex.oversea.sdk.base;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.velrorex.oversea.sdk.base.http.HttpRequestor;
import com.velrorex.oversea.sdk.base.sharePreferences.PreferencesUtils;
import com.velrorex.oversea.sdk.callback.TranslationCallBack;
import com.velrorex.oversea.sdk.config.SdkConfig;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class EMAUtil {
    private static final Timer timer = new Timer();
    /**
     * timestamp holds the last server time in seconds, and startTime holds the server time at
     * device boot (timestamp minus the seconds elapsed at fetch time); both stay 0 until the first
     * successful fetch.
     */
    private static Long timestamp = 0L, startTime = 0L;
    /**
     * Client IP cached after the first successful lookup; null until then.
     */
    private static String mIp = null;

    /**
     * Uses the cached server clock when one is set; see getTimestamp(boolean).
     */
    public static String getTimestamp() {
        return getTimestamp(false);
    }

    /**
     * Returns server time in seconds as a string. With auto false and a cached value, it adds
     * seconds since boot to startTime without any request, e.g. startTime 1000 and 50 s since boot
     * gives "1050". Otherwise it posts to the time URL, caches the reply and returns it. If the
     * fetch fails and nothing was ever cached, it falls back to the device clock in seconds.
     */
    public static String getTimestamp(boolean auto) {
        try {
        // elapsedRealtime counts from boot and keeps counting during sleep, so the stored offset
        // stays valid even if the user changes the wall clock.
        long mTime = SystemClock.elapsedRealtime() / 1000;
        if (auto || timestamp == 0) {
            EMALog.i("getTimestamp old timestamp:" + startTime);
            HashMap<String, String> mParams = new HashMap<String, String>();
            mParams.put("timestamp", "1");
            HttpRequestor mHttpRequestor = new HttpRequestor();
            String result = mHttpRequestor.doPost(CheckUrl.timeStampUrl(), mParams);
            JSONObject jsonObj = new JSONObject(result);
            timestamp = jsonObj.getJSONObject("data").getLong("timestamp");
            // Stores the boot-time offset so later calls can derive the current server time
            // locally.
            startTime = timestamp - mTime;
            EMALog.i("getTimestamp timestamp:" + timestamp + " , startTime:" + startTime);
        } else {
            return startTime + mTime + "";
        }
        }catch (Exception e) {

            EMALog.i("not Exception getTimestamp:" + e.getLocalizedMessage());
        }
        // Reached after a fetch or a failed fetch; a failure with no earlier value leaves
        // timestamp at 0, hence the local clock.
        if (timestamp == 0) {
            return System.currentTimeMillis() / 1000 + "";
        }
        return timestamp + "";
    }

    /**
     * Returns the cached IP, or fetches it from the same endpoint with a client_ip flag; on
     * failure it returns null, and the next call tries again.
     */
    public static String getClientIp() {
        if (!TextUtils.isEmpty(mIp)) {
            return mIp;
        }
        try {
            HashMap<String, String> mParams = new HashMap<String, String>();
            mParams.put("client_ip", "1");
            HttpRequestor mHttpRequestor = new HttpRequestor();
            String result = mHttpRequestor.doPost(CheckUrl.timeStampUrl(), mParams);

            JSONObject jsonObj = new JSONObject(result);
            mIp = jsonObj.getJSONObject("data").getString("client_ip");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mIp;
    }

    /**
     * Builds a JSON log header of channel, device, OS, time, IP and country; getTimestamp and
     * getClientIp may each make a blocking network request here. Unfilled fields are sent as empty
     * strings.
     */
    public static String getLogMsg(Activity act) {
        JSONObject object = new JSONObject();
        try {
            object.put("group_id", "");
            object.put("area_id", "");
            object.put("channel_id", ResourceUtil.getOpId(act));
            object.put("devicename", getDeviceName());
            object.put("systemname", getOS());
            object.put("device_id", getDEVICE_ID(act));
            object.put("game_ver", "");
            object.put("Server_ip", "");
            object.put("enent_time", getTimestamp());
            object.put("client_ip", getClientIp());
            object.put("country", Locale.getDefault().getCountry());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public static String getErrorMsg(int code, String msg) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            object.put("errormsg", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Concatenates the values in ascending key order, with no keys or separators, appends the SDK
     * secret and hashes with SHA-256 to lowercase hex. For example, {b:"2", a:"1"} joins to "12"
     * followed by the secret. Any change to a key, a value or the secret changes the result.
     */
    public static String getSign(Map<String, String> params) {
        Map<String, String> mParams = sortMapByKey(params);
        String key = "";

        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            key += entry.getValue();
        }
        Log.e("EMASDK", "key:" + key);
        key = getSHA256StrJava(key + SdkConfig.getInstance().getSecret());
        return key;
    }

    /**
     * Returns a new TreeMap ordered by String.compareTo, which compares UTF-16 code units, so
     * uppercase keys sort before lowercase ones; returns null for null or empty input.
     */
    public static Map<String, String> sortMapByKey(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }

        Map<String, String> sortMap = new TreeMap<String, String>(
                new Comparator<String>() {
                    @Override
                    public int compare(String str1, String str2) {
                        return str1.compareTo(str2);
                    }
                });

        sortMap.putAll(map);

        return sortMap;
    }

    /**
     * Returns SHA-256 of the UTF-8 bytes as 64 lowercase hex characters, or an empty string if the
     * algorithm or encoding is unavailable.
     */
    public static String getSHA256StrJava(String str) {
        MessageDigest messageDigest;
        String encodeStr = "";
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(str.getBytes("UTF-8"));
            encodeStr = byte2Hex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeStr;
    }

    private static String byte2Hex(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        String temp = null;
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255 so negative bytes don't become
            // long ff-prefixed hex; single digits get a leading zero, e.g. 0x0a becomes "0a".
            temp = Integer.toHexString(bytes[i] & 0xFF);
            if (temp.length() == 1) {
                stringBuffer.append("0");
            }
            stringBuffer.append(temp);
        }
        return stringBuffer.toString();
    }

    /**
     * "0" marks the id as not yet loaded in this process.
     */
    private static String deviceId = "0";

    /**
     * Returns a per-install id: the cached value, else the one stored in preferences, else a new
     * random UUID that is saved so later launches reuse it.
     */
    public static String getDEVICE_ID(Context context) {
        if (!deviceId.equals("0") && !TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        if (!TextUtils.isEmpty(PreferencesUtils.readFromPreferences(context, "login_guest", "login_guest"))) {
            deviceId = PreferencesUtils.readFromPreferences(context, "login_guest", "login_guest");
        } else {
            deviceId = UUID.randomUUID().toString();
            PreferencesUtils.savePreferences(context, "login_guest", "login_guest", deviceId);
        }
        return deviceId;
    }

    /**
     * Runs only from API 23, where runtime permissions exist; the result arrives in the activity's
     * onRequestPermissionsResult under the constant request code.
     */
    public static void requestPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EMALog.i("requestPermission");
            int checkWriteStorage = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checkWriteStorage != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.REQUEST_CODE_WRITEEXTERNALSTORAGE_PERMISSION);
            }
        }
    }

    /**
     * Returns MD5 of the text as 32 lowercase hex characters, or null if MD5 is unavailable;
     * getBytes uses the platform default charset, so non-ASCII text is hashed in that encoding.
     */
    public static String getMD5Hash(String text) {
        char[] HEX_LOWER = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
                'e', 'f'};
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            md.update(text.getBytes());
            byte[] data = md.digest();
            char[] out = new char[32];
            int val;
            for (int i = 0, j = 0; i < 16; i++) {
                val = data[i];
                // Each byte gives two characters: the high nibble via unsigned shift and mask,
                // then the low nibble; e.g. -1 (0xFF) yields "ff".
                out[j++] = HEX_LOWER[(val >>> 4) & 15];
                out[j++] = HEX_LOWER[val & 15];
            }
            return new String(out);
        } catch (java.security.NoSuchAlgorithmException exc) {
            exc.printStackTrace();
            return null;
        }
    }

    /**
     * Joins entries as key=value pairs separated by & in the map's own iteration order, without
     * URL-encoding. Null values become empty, e.g. a map iterating a=1 then b=null gives "a=1&b=".
     * A null map yields an empty string.
     */
    public static String buildGetParams(Map<String, String> Params) {
        StringBuilder sb = new StringBuilder();
        if (Params != null) {
            Iterator<String> it = Params.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next(), val = Params.get(key) == null ? "" : Params.get(key);
                sb.append(key + "=");
                sb.append(val);
                if (it.hasNext())
                    sb.append("&");
            }
        }
        return sb.toString();
    }

    public static String getOS() {
        return "Android " + android.os.Build.VERSION.RELEASE;
    }

    public static String getAndroidOS() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return android.os.Build.MODEL;
    }

    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public static void hideKeyboard(Activity aty) {
        InputMethodManager imm = (InputMethodManager) aty.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(aty.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Opens this app's store page. It first tries the market scheme with the store app's package
     * set, then falls back to the web listing URL, and shows a toast on the UI thread when neither
     * resolves.
     */
    public static void userRating(final Activity act) {
        final String str = "market://details?id=" + act.getPackageName();
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(str));
        if (intent.resolveActivity(act.getPackageManager()) != null) {
            try {
                intent.setPackage("com.android.vending");
                act.startActivity(intent);
            } catch (Exception e) {
                act.startActivity(intent);
                e.printStackTrace();
            }
        } else {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + act.getPackageName()));

            if (intent.resolveActivity(act.getPackageManager()) != null) {
                act.startActivity(intent);
            } else {
                ThreadUtil.runInUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(act, "You did not install the application market", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

    }

    /**
     * Reads the sticky battery broadcast by registering a null receiver, so nothing stays
     * registered. The level is scaled to a percentage, e.g. level 45 of scale 50 gives 90.
     */
    public static int getBatteryPct(Activity act) {
        Intent intent = act.getApplicationContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return ((level * 100) / scale);
    }

    /**
     * Starts KillAppService with the package name and a delay string, then kills the current
     * process, so nothing after this call runs.
     */
    public static void restartApp(Activity act) {
        Intent serviceIntent = new Intent(act, KillAppService.class);
        serviceIntent.putExtra("PackageName", act.getPackageName());
        serviceIntent.putExtra("Delayed", "1000");
        act.startService(serviceIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Returns versionCode as a decimal string, or an empty string if the package lookup fails.
     */
    public static String getVersionCode(Context ctx) {
        String version = "";
        PackageManager manager = ctx.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            version += info.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Picks the most accurate size API per level: allocated bytes from API 19, used bytes from API
     * 12, else row bytes times height.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // API 19
            return bitmap.getAllocationByteCount();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) { // API 12
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight(); // earlier version
    }

    /**
     * Runs on a worker thread and reports once through the callback, on that thread. didSuccess
     * gets the data object when code is 0. Otherwise didError gets the server's code and msg, or a
     * local code: 100003 for an empty time, 100001 for a socket timeout, 100004 for any other
     * failure.
     */
    public static void getTranslation(final Activity context, final String content, final String to, final TranslationCallBack translationCallBack) {
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                String time = getTimestamp();
                if (TextUtils.isEmpty(time)) {
                    translationCallBack.didError(100003, "getTimestamp is null!");
                    return;
                }
                String result = null;
                try {

                    Map<String, String> mParams = new HashMap<>();
                    mParams.put("game_id", "" + ResourceUtil.getGameId(context));
                    mParams.put("op_id", "" + ResourceUtil.getOpId(context));
                    mParams.put("timestamp", time);
                    mParams.put("client_id", SdkConfig.getInstance().getClient_id());
                    // The text is sent as URL-safe Base64 of its default-charset bytes.
                    mParams.put("text", Base64.encodeToString(content.getBytes(), Base64.URL_SAFE));
                    mParams.put("to", to);
                    // sign must be added last, because getSign covers every value in the map at
                    // that moment.
                    mParams.put("sign", getSign(mParams));
                    HttpRequestor mHttpRequestor = new HttpRequestor();
                    result = mHttpRequestor.doPost(CheckUrl.translatorUrl(), mParams);
                    EMALog.e("result:" + result);

                    JSONObject jsonObj = new JSONObject(result);
                    int code = jsonObj.getInt("code");
                    if (code == 0) {
                        JSONObject data = jsonObj.getJSONObject("data");
                        translationCallBack.didSuccess(data);
                    } else {
                        String msg = jsonObj.getString("msg");
                        translationCallBack.didError(code, msg);
                    }
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    translationCallBack.didError(100001, "SocketTimeoutException:" + e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    translationCallBack.didError(100004, "Exception:" + e.getLocalizedMessage());
                }

            }
        });
    }

    /**
     * Returns true only if the keyboard was active and got hidden; returns false for null
     * arguments or an inactive input method.
     */
    public static boolean hideInputMethod(Activity context, View v) {
        boolean hideFlag = false;
        if (context != null && v != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive()) {
                hideFlag = imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        return hideFlag;
    }

    public static void showInputMethod(Context context, View v) {
        if (context != null && v != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(v, 0);
            }
        }
    }

    private static long firstTime = 0;

    /**
     * Debounces taps. The first call, and any call more than 2000 ms after the last accepted one,
     * returns false and records the time. Calls within that window return true and don't reset it.
     * E.g. accepted at t=0, a call at t=1500 is rejected and one at t=2100 is accepted.
     */
    public static boolean onCheck() {
        long currTime = System.currentTimeMillis();
        if (firstTime == 0) {
            firstTime = currTime;
            return false;
        } else {
            if (firstTime != 0 && (currTime - firstTime) > 2000) {
                firstTime = currTime;
                return false;
            } else {
                EMALog.i(" onCheck: Do not click more than 2 seconds!");
                return true;
            }
        }
    }

    /**
     * Returns false for null or finishing activities; the instanceof test already rejects null.
     */
    public static boolean isActivityAlive(Activity activity) {
        if (!(activity instanceof Activity)) return false;

        if (activity == null || activity.isFinishing()) {
            return false;
        }

        return true;
    }

    /**
     * 复制到剪贴板
     */
    public static void copyString(Activity activity, String str) {
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
        // The label is fixed; the text replaces whatever the primary clip held.
        ClipData clipData = ClipData.newPlainText("Label", str);
        cmb.setPrimaryClip(clipData);

    }

    /**
     * When the app with the checked package is installed and enabled, opens an app-specific link
     * wrapping the URL; otherwise opens the URL as given. Returns true in both cases.
     */
    public static boolean openFB(Activity activity, String path) {
        EMALog.d("openFB url:" + path);
        Uri uri = Uri.parse(path);
        try {
            ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                EMALog.d("applicationInfo is enabled!");
                uri = Uri.parse("fb://facewebmodal/f?href=" + path);
            }
        } catch (PackageManager.NameNotFoundException e) {
            EMALog.d("applicationInfo is not enabled!");
            EMALog.i(e.getLocalizedMessage());
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        return true;
    }

    public static String getBase64(String str) {
        // Base64.DEFAULT breaks the output into lines and ends it with a newline.
        return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
    }

    /**
     * 判断密码长度
     */
    public static boolean checkPasswordlength(Activity activity, String password) {
        EMALog.i("checkPasswordlength");
        // Length counts UTF-16 chars; exactly 8 passes.
        if (password.length() < 8) {
            EMALog.i("checkPasswordlength false");
            return false;
        }
        return true;
    }

    /**
     * 判断密码连续四位相同的字符
     */
    public static boolean checkPasswordditto(Activity activity, String password) {
        EMALog.i("checkPasswordlength");
        // (.)\1{3} matches one character followed by three repeats of it, so "aaaa" fails but
        // "aaa1a" passes.
        Pattern pattern = Pattern.compile("(.)\\1{3}");
        Matcher matcher = pattern.matcher(password);
        if (matcher.find()) {
            EMALog.i("checkPasswordlength matches false");
            return false;
        }
        return true;
    }

    /**
     * 检查密码的正则
     * 至少8位，不能包含4位连续相同字符，
     * 且至少包含小写字母、大写字母、数字、特殊字符中的两类
     */
    public static boolean checkPassword(Activity activity, String pass) {
        if (!checkPasswordlength(activity, pass)) {
            return false;
        }
        if (!checkPasswordditto(activity, pass)) {
            return false;
        }
        // Each alternative is a pair of lookaheads for two of the four classes (lowercase,
        // uppercase, digit, other), and .{8,}$ then requires at least 8 characters to the end.
        // E.g. "abcdefg1" matches through lowercase plus digit, while "abcdefgh" has only one
        // class and fails.
        String limitEx = "((?=.*?[a-z])(?=.*?[0-9])|(?=.*?[a-z])(?=.*?[A-Z])|(?=.*?[a-z])(?=.*?[^a-zA-Z0-9])|(?=.*?[A-Z])(?=.*?[0-9])|(?=.*?[A-Z])(?=.*?[^a-zA-Z0-9])|(?=.*?[0-9])(?=.*?[^a-zA-Z0-9])).{8,}$";
        Pattern pattern = Pattern.compile(limitEx);
        Matcher matcher = pattern.matcher(pass);
        if (matcher.find()) {
            EMALog.i("checkPassword matches");
            return true;
        }
        return false;
    }
}

/*
 * Tests the game layer's own features as Unity calls them. Before each launch it writes a main OBB
 * whose config.txt sets VersionCode to 3, so the app finds it at start. Each test then makes Unity
 * calls or drives activities and dialogs, idling the main looper or running until quiet so queued
 * work finishes before checking results. Results are read from Robolectric shadows, Unity's
 * messages, or the app's static fields.
 */
package com.cydemex.rpg.eternal.sword.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;

import com.unity3d.player.UnityConsole;
import com.velrorex.oversea.sdk.EMAOverseasSDK;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import testsupport.AppTest;

/**
 * The game layer's own jobs, as Unity calls them: the permission gate, local notifications, device info,
 * clipboard, vibration, video, assets and the OBB config, rating, the Facebook page. A main OBB holding a config.txt lies on the phone before the app starts.
 */
public class GameLayerTest extends AppTest {

    private static final String PKG = "com.cydemex.rpg.eternal.sword.m";

    @Before
    @Override
    public void launchApp() {
        // Uses the external-storage path main.1.<package>.obb under Android/obb/<package>, where
        // the app looks for its main OBB.
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + PKG + "/main.1." + PKG + ".obb");
        obb.getParentFile().mkdirs();
        // The try-with-resources block closes the zip, which writes its central directory, before
        // the app starts reading it.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("assets/config.txt"));
            zip.write("IsTest:0\nVersionCode:3\nsecret_key:YOUR_SECRET_KEY\n".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Turns any write failure into a test failure, rather than a launch without the OBB.
            throw new AssertionError(e);
        }
        // Runs only after the OBB exists, since the config is read during startup.
        super.launchApp();
    }

    @Test
    public void permissionGateDeniedThenGrantedInSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // Denying first means the gate's button has to request the permission.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        app.startActivity(new Intent(app, PermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        UnityConsole.runUntilQuiet(UnityConsole.CALL_TIMEOUT_MS);
        Activity gate = UnityConsole.topActivity();
        ShadowActivity shadow = shadowOf(gate);
        gate.findViewById(R.id.action_image_permission).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's click handler, which issues the permission request whose
        // permissions are read next.
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadow.getLastRequestedPermission().requestedPermissions;
        // denied once: the notice asks again; denied for good: the settings dialog
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], true);
        gate.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(gate.getString(R.string.Refuse_Info), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], false);
        gate.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(gate.getString(R.string.Setting_Info), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.getAction());
        assertEquals("package:" + PKG, settings.intent.getDataString());
        // the user allows it in the settings and comes back
        shadowOf(app).grantPermissions(asked);
        // Returning from settings with the permission now granted lets the gate finish and hand
        // over to MainActivity.
        shadow.receiveResult(settings.intent, Activity.RESULT_OK, null);
        UnityConsole.runUntilQuiet(UnityConsole.CALL_TIMEOUT_MS);
        assertTrue(gate.isFinishing());
        assertEquals(MainActivity.class, UnityConsole.topActivity().getClass());
    }

    @Test
    public void localNotifyPostsOnTheAlarmAndCancelClearsIt() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Only the name, title, text and delay are read here. By the first check, the 1 s
        // notification has been posted and no alarm of it remains.
        call("LocalNotify n1 Title1 Text1 1 false false");
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Title1", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text1", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        call("LocalNotify n2 Title2 Text2 3600 false false");
        // The 3600 s notification is still only a pending alarm.
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        // One cancel removes both the pending alarm and the posted notification.
        call("CancelLocalNotify");
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void deviceInfoGivesBatteryAndCpu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Level 45 out of scale 100 is reported as 45 / 100 = 0.45.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
        UnityConsole.runUntilQuiet(UnityConsole.CALL_TIMEOUT_MS);
        assertEquals("0.45", lastSent("BatterCallBack"));
        // the CPU's name is the value of a Hardware, model name or Processor line of /proc/cpuinfo
        // (an Arm server's kernel may have none: then it is empty)
        String name = (String) call("GetCurCpuName");
        boolean named = false;
        boolean found = false;
        for (String line : Files.readAllLines(Paths.get("/proc/cpuinfo"))) {
            // named records whether any such line exists; found records whether one carries
            // exactly this name. Pattern.quote makes brackets or dots in the name match literally.
            named |= line.matches("(Hardware|model name|Processor)\\s*:.*");
            found |= line.matches("(Hardware|model name|Processor)\\s*:\\s*" + Pattern.quote(name));
        }
        // When cpuinfo has such a line, the name must be non-empty and equal to one of those
        // values.
        assertEquals(name, named, found && !name.isEmpty());
        File max = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        // A value such as "2400000\n" is trimmed to 2400000; without the file the expected value
        // is 0.
        int expected = max.exists() ? Integer.parseInt(new String(Files.readAllBytes(max.toPath())).trim()) : 0;
        // assertEquals compares objects here, so the call must return an Integer equal to the
        // boxed int.
        assertEquals(expected, call("GetMaxCpuFreq"));
    }

    @Test
    public void clipboardAndVibration() {
        // The quotes keep "hello world" as a single argument despite the space.
        call("CopyTextToClipboard \"hello world\"");
        assertEquals("hello world", call("GetTextFromClipboard"));
        assertEquals(true, call("GetVibrateService 200"));
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void videoPlayerReportsCompletionAndUnknownName() {
        UnityConsole.clearMessages();
        // The callback name IsVideoPlayerFinlish is used exactly as the app sends it.
        call("GoToVideoPlayer openning.mp4 false false");
        // one end message each: the surface's destruction after finish sends none
        assertEquals(Collections.singletonList("finish"), sent("IsVideoPlayerFinlish"));
        UnityConsole.clearMessages();
        call("GoToVideoPlayer nosuch.mp4 false false");
        // A file that is not there ends with IOException and returns the game to MainActivity.
        assertEquals(Collections.singletonList("IOException"), sent("IsVideoPlayerFinlish"));
        assertEquals(MainActivity.class, UnityConsole.topActivity().getClass());
    }

    @Test
    public void assetsAndTheObbConfigReadAtInit() {
        assertEquals(true, call("SDKAssetsIsFileExists config.txt"));
        assertEquals(false, call("SDKAssetsIsFileExists nosuch.txt"));
        // Emptied first, so "2115" afterwards shows that this call set it.
        MainActivity.pid = "";
        assertEquals(true, call("AssetGetPidAndGid"));
        assertEquals("2115", MainActivity.pid);
        assertEquals("default", MainActivity.referer);
        // the main OBB's config.txt replaced the APK's at SDKInit
        assertEquals("3", MainActivity.mConfigMap.get("VersionCode"));
        // Reading the config again leaves the OBB's value in place.
        assertEquals(true, call("ReadAssetsConfig"));
        assertEquals("3", MainActivity.mConfigMap.get("VersionCode"));
    }

    @Test
    public void ratingWithoutAStoreSaysSo() {
        // Both calls use the activity given to the SDK here.
        EMAOverseasSDK.getInstance().setAct(MainActivity.activity);
        call("SDKUserRating");
        assertEquals("You did not install the application market", ShadowToast.getTextOfLatestToast());
        // Resetting in between makes the next check about the second call's toast, not the
        // first's.
        ShadowToast.reset();
        call("SDKUserRate");
        assertEquals("You did not install the application market", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookPageOpensTheUrl() {
        EMAOverseasSDK.getInstance().setAct(MainActivity.activity);
        // The URL must open as an ACTION_VIEW intent carrying exactly that URL as its data.
        MainActivity.SDKFBUrl("https://www.facebook.com/somepage");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.facebook.com/somepage", opened.getDataString());
    }
}

package com.cydemex.rpg.eternal.sword.m;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.SEND_SMS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityConsole;
import com.velrorex.oversea.sdk.EMAOverseasSDK;
import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.KillAppService;
import com.velrorex.oversea.sdk.base.push.SPHelper;
import com.velrorex.oversea.sdk.config.SdkConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;
import java.util.TreeMap;

import testsupport.AppTest;

/**
 * Permission prompts, translation, language, push data, platform values, restart and quit, the receiver name and
 * orientation as Unity calls them, and the rules they rest on (language mapping, config.txt).
 */
public class PlatformJobsTest extends AppTest {

    /** Each test gets a new Application and launch, while the SDK keeps the first launch's: hand it these. */
    @Before
    public void handTheSdkThisLaunch() {
        EMAOverseasSDK.getInstance().setAct(MainActivity.activity);
        // Rebinds SPHelper to this test's Application. pushDataIsSavedThenDeleted reads the saved
        // entries back from that Application's preferences.
        SPHelper.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void platformValuesAreInitsReply() throws Exception {
        JSONObject game = new JSONObject(new String(Files.readAllBytes(
                new File(System.getProperty("standin.data", "stubs/server"), "game.json").toPath()), StandardCharsets.UTF_8));
        assertEquals(true, call("IsInitSucced"));
        assertEquals(game.getString("version"), call("SDKGetAppVersionCode"));
        assertEquals(game.getString("version_num"), call("SDKGetAppVersionName"));
        assertEquals(game.getInt("status"), call("SDKGetGameStatus"));
        assertEquals(game.getString("cdn"), call("SDKGetGameServerCDNAddr"));
        assertEquals(game.getString("resource_version"), call("SDKGetCDNVersion"));
        assertEquals(game.getString("notice_url"), call("SDKGetNotice"));
        // This value is not taken from game.json: update checking is expected to be off.
        assertEquals(false, call("SDKGetCheckUpdate"));
        assertEquals("2115", call("SDKGetOPID"));
        assertEquals("177", call("SDKGetGid"));
        assertEquals("127.0.0.1", call("SDKGetClientIP"));
        // The timestamp arrives as a string of seconds, so the local clock is divided by 1000
        // before comparing. A reply 30 seconds off passes; one 60 or more seconds off fails.
        long serverTime = Long.parseLong((String) call("SDKGetTimeStamp"));
        assertTrue(Math.abs(serverTime - System.currentTimeMillis() / 1000) < 60);
    }

    @Test
    public void translationComesBackOrFailsWithCodeColonMessage() {
        call("SDKTranslation \"hello world\" fr");
        // A success echoes the requested text and target language as a JSON object.
        assertEquals("{\"text\":\"hello world\",\"to\":\"fr\"}", lastSent("TranslationSuccessCallBack"));
        // Empty text is refused with 1008, sent as "1008:" followed by a message.
        call("SDKTranslation \"\" fr");
        assertTrue(lastSent("TranslationFailCallBack").startsWith("1008:"));
        // With the translator URL unreachable, the failure is reported with 100004 instead. The
        // sent message is passed to assertTrue so a failing run shows it.
        unreachable(CheckUrl::setBaseUrl, CheckUrl.translatorUrl(), () -> call("SDKTranslation hello fr"));
        assertTrue(lastSent("TranslationFailCallBack"), lastSent("TranslationFailCallBack").startsWith("100004:"));
    }

    @Test
    public void languageIsSetKeptAndRead() {
        call("SDKSetLanguage fr");
        // An empty language leaves the earlier choice in place, so the getter still answers fr.
        call("SDKSetLanguage \"\"");
        assertEquals("fr", call("SDKGetLanguage"));
        // Setting the language also changes the activity's resource configuration, here to
        // France's locale.
        assertEquals(Locale.FRANCE, MainActivity.activity.getResources().getConfiguration().locale);
        // GetLocalLanguage reports the device's language, which SDKSetLanguage does not change.
        assertEquals("en", call("GetLocalLanguage"));
    }

    @Test
    public void languagesMapToLocalesForThisGame() {
        // Each pair is a language code and the locale expected on the activity. An unknown code
        // such as xx falls back to plain English.
        Object[][] cases = {{"zh", Locale.CHINA}, {"in", new Locale("in", "IN")}, {"xx", Locale.ENGLISH}};
        for (Object[] c : cases) {
            call("SDKSetLanguage " + c[0]);
            assertEquals(c[1], MainActivity.activity.getResources().getConfiguration().locale);
        }
        // "in" sets the locale in-IN, but the getter reports "id", so the code passed in and the
        // code reported differ for this language.
        call("SDKSetLanguage in");
        assertEquals("id", call("SDKGetLanguage"));
    }

    @Test
    public void pushDataIsSavedThenDeleted() {
        // The first argument, 7, becomes the preference key, and the rest are stored as a JSON
        // object under it.
        call("SDKSavePushData 7 Title Text 60 100 2 Reward");
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("ema_push_data", 0);
        assertTrue(saved.getString("7", "").contains("\"title\":\"Title\""));
        // Deleting empties the whole preference file, not only key 7.
        call("SDKDeletPushData");
        assertTrue(saved.getAll().isEmpty());
    }

    @Test
    public void permissionPromptsAndTheSettingsDialog() {
        Application app = RuntimeEnvironment.getApplication();
        // All four permissions start denied, so each call below has to ask for them.
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO, READ_PHONE_STATE, SEND_SMS);
        ShadowActivity main = shadowOf(MainActivity.activity);
        // an interrupted request has no results, for the game's prompt and the SDK's
        MainActivity.activity.onRequestPermissionsResult(100, new String[0], new int[0]);
        EMAOverseasSDK.getInstance().onRequestPermissionsResult(20003, new String[0], new int[0]);
        call("requestAllPower");
        // requestAllPower asks under request code 1.
        assertEquals(1, main.getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(RECORD_AUDIO));
        call("checkPermission_sendsms");
        // checkPermission_sendsms asks for SEND_SMS alone.
        assertArrayEquals(new String[]{SEND_SMS}, main.getLastRequestedPermission().requestedPermissions);
        // the user says no to checkPermission_audio's prompt, and is not to be asked again
        MainActivity.activity.onRequestPermissionsResult(100, new String[]{RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Empties the queue of activities started for result, so the next one taken is the
        // settings screen opened by the dialog's button.
        while (main.getNextStartedActivityForResult() != null) {
            // the prompts asked so far
        }
        // The dialog shown after the refusal carries the Setting_Info string.
        assertEquals(MainActivity.activity.getString(R.string.Setting_Info), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's work is posted to the main looper, which has to run before the started
        // intent is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = main.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The intent opens this app's own details page through a package: URI.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void restartStartsKillAppServiceWhichRelaunchesTheApp() {
        // called directly: the console would let the relaunch destroy MainActivity, whose onDestroy exits
        MainActivity.SDKAppReStart();
        Application app = RuntimeEnvironment.getApplication();
        // Before the service runs, the restart's only visible effect is this started service
        // intent.
        Intent kill = shadowOf(app).getNextStartedService();
        assertEquals(KillAppService.class.getName(), kill.getComponent().getClassName());
        // Builds the service from the captured intent and delivers one start command, as the
        // system would.
        ServiceController<KillAppService> service = Robolectric.buildService(KillAppService.class, kill).create()
                .startCommand(0, 1);
        // Advancing the main looper by one second lets the relaunch scheduled by the service run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), relaunch.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the relaunch replace the old task rather than stack on
        // top of it.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The service stops itself once the relaunch has started.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void orientationChangesGoToTheReceiverNamed() {
        // Clears earlier messages so the assertion sees only the ones sent here.
        UnityConsole.clearMessages();
        call("SDKSetReceiverName Game");
        try {
            MainActivity.activity.setRequestedOrientation(8);
            // Value 8 is reverse landscape and 0 is landscape. The repeated 8 sends nothing, so
            // three changes give two messages: 1, then 0.
            MainActivity.activity.setRequestedOrientation(8);
            MainActivity.activity.setRequestedOrientation(0);
        } finally {
            // Puts the receiver name back to SDKMan even when a call throws, so later tests'
            // messages go there.
            MainActivity.SDKSetReceiverName("SDKMan");
        }
        assertEquals(Arrays.asList("UnitySendMessage Game SDKOrientationChange 1",
                "UnitySendMessage Game SDKOrientationChange 0"), UnityConsole.messages());
    }

    @Test
    public void configComesFromTheExternalFileElseTheAssets() throws Exception {
        // Clearing the map makes ReadAssetsConfig read again instead of keeping the last result.
        MainActivity.mConfigMap = null;
        assertTrue(MainActivity.ReadAssetsConfig());
        // The bundled config has three entries, and its secret_key is the one SdkConfig holds.
        assertEquals(3, MainActivity.mConfigMap.size());
        assertEquals(SdkConfig.getInstance().getSecret(), MainActivity.mConfigMap.get("secret_key"));

        File external = new File(MainActivity.context.getExternalFilesDir(""), "config.txt");
        // The external file replaces the bundled one. Lines that do not split into one key and a
        // non-empty value are dropped: "empty:" has no value and "url:a:b" has two colons, so five
        // lines give three entries.
        Files.write(external.toPath(), "IsTest:1\nVersionCode:9\nsecret_key:k\nempty:\nurl:a:b\n".getBytes(StandardCharsets.UTF_8));
        MainActivity.mConfigMap = null;
        MainActivity.ReadAssetsConfig();
        assertEquals("{IsTest=1, VersionCode=9, secret_key=k}", new TreeMap<>(MainActivity.mConfigMap).toString());
        // Deleted so later launches read the bundled config again.
        external.delete();
    }
}

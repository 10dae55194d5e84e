package com.velrorex.oversea.sdk.module.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.util.Log;

import com.cydemex.rpg.eternal.sword.m.MainActivity;
import com.unity3d.player.UnityConsole;
import com.velrorex.oversea.sdk.EMAOverseasSDK;
import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.module.view.EMADialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import testsupport.AppTest;

/**
 * SDKInit with the platform unreachable (InitFailCallBack and the retry dialog), then IsTest's dialog and init's
 * open notice, and the game's logReport once init's switches allow it. The notice needs the in-process platform
 * stand-in (it reads standin.openNotice per request), not one another JVM started.
 */
public class InitManagerTest extends AppTest {

    @Override
    public void launchApp() {
        // Set before super.launchApp so the very first init uses it.
        CheckUrl.setServerUrl("https://localhost:1");
        super.launchApp();
    }

    @Test
    public void unreachableFailsThenRetryShowsTheNoticeThenSucceeds() throws Exception {
        // An unreachable platform fails init with 10002, and the SDK reports itself as not
        // initialised.
        assertTrue(lastSent("InitFailCallBack").startsWith("10002|"));
        assertEquals(false, call("IsInitSucced"));
        CheckUrl.setServerUrl("https://accounts.publisher.example");
        File config = new File(MainActivity.context.getExternalFilesDir(""), "config.txt");
        System.setProperty("standin.openNotice", "1");
        try {
            AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("ERROR: 10002", shadowOf(retry).getTitle().toString());
            // the retry reads the config again: IsTest 1 shows the test dialog
            Files.write(config.toPath(), "IsTest:1\nVersionCode:1\nsecret_key:YOUR_SECRET_KEY\n".getBytes(StandardCharsets.UTF_8));
            // The negative button is the retry.
            retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            UnityConsole.runUntilQuiet(UnityConsole.CALL_TIMEOUT_MS);
        } finally {
            System.clearProperty("standin.openNotice");
            config.delete();
        }
        // IsTest:1 in the reread config makes init show this dialog.
        assertEquals("this is Test! ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof EMADialog && notice.isShowing());
        // Success is held back while the notice is open and sent once it is dismissed.
        assertEquals(Collections.emptyList(), sent("InitSuccessCallBack"));
        notice.dismiss();
        UnityConsole.runUntilQuiet(UnityConsole.CALL_TIMEOUT_MS);
        assertEquals(Collections.singletonList(""), sent("InitSuccessCallBack"));

        // init's client_log "1,1,1" opened the log switches: the game's entry reaches the platform's /logs
        ShadowLog.clear();
        EMAOverseasSDK.getInstance().logReport("game_tag", "hello");
        UnityConsole.runUntilQuiet(UnityConsole.CALL_TIMEOUT_MS);
        boolean accepted = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EMASDK")) {
            // The SDK logs the platform's reply at debug level under EMASDK; a reply starting with
            // code 0 means the entry was accepted.
            accepted |= item.type == Log.DEBUG && item.msg.startsWith("saveLog result:{\"code\":0");
        }
        assertTrue(accepted);
    }
}

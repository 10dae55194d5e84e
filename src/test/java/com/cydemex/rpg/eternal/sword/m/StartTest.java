package com.cydemex.rpg.eternal.sword.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import testsupport.AppTest;

/** The start (init against the platform stand-in) and the platform values, as Unity calls them. */
public class StartTest extends AppTest {

    @Test
    public void startInitsTheSdkThenAnswersPlatformValues() {
        // Init success is sent exactly once, with an empty payload, and no failure is sent.
        assertEquals(Collections.singletonList(""), sent("InitSuccessCallBack"));
        assertEquals(Collections.emptyList(), sent("InitFailCallBack"));
        // The model is Robolectric's own device model.
        assertEquals("robolectric", call("SDKGetSystemModel"));
        assertEquals(true, call("IsInitSucced"));
    }

    @Test
    public void aSecondLauncherStartFinishesAndLeavesTheRunningGame() {
        Activity running = MainActivity.activity;
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // A launcher intent on an activity that is not the task root is what a second start from
        // the launcher looks like.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create();
        assertTrue(second.get().isFinishing());
        // The static still points to the first activity, so the finishing one never replaced it.
        assertSame(running, MainActivity.activity);
        // its destruction ends neither the process nor the SDK
        second.destroy();
        assertEquals(true, call("IsInitSucced"));
    }
}

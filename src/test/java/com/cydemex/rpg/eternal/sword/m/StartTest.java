package com.cydemex.rpg.eternal.sword.m;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import testsupport.AppTest;

/** Job 1, the start (init against the platform stand-in), and job 21's platform values, as Unity calls them. */
public class StartTest extends AppTest {

    @Test
    public void startInitsTheSdkThenAnswersPlatformValues() {
        assertEquals(Collections.singletonList(""), sent("InitSuccessCallBack"));
        assertEquals(Collections.emptyList(), sent("InitFailCallBack"));
        assertEquals("robolectric", call("SDKGetSystemModel"));
        assertEquals(true, call("IsInitSucced"));
    }
}

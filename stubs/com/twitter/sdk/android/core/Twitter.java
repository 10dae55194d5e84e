// Stand-in for Twitter Kit for Android (com.twitter.sdk.android.core.Twitter): there is no Twitter server here;
// initialize keeps the configuration.
package com.twitter.sdk.android.core;

public class Twitter {
    private static volatile TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}

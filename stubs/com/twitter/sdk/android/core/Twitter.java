// Stand-in for Twitter Kit for Android (com.twitter.sdk.android.core.Twitter): there is no Twitter server here,
// so initialize has nothing to set up.
package com.twitter.sdk.android.core;

public class Twitter {
    public static void initialize(TwitterConfig twitterConfig) {
    }
}

// Stand-in for Twitter Kit for Android (com.twitter.sdk.android.core.TwitterAuthConfig): the app's consumer key
// and secret, which nothing here reads (there is no Twitter server).
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}

// Stand-in for Twitter Kit for Android (com.twitter.sdk.android.core.SessionManager): there is no Twitter server
// here, so no session is ever signed in; clearing one leaves none.
package com.twitter.sdk.android.core;

public class SessionManager {
    public void clearActiveSession() {
    }
}

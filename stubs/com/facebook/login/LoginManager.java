// Stand-in for the Facebook SDK's login (com.facebook.login.LoginManager): there is no Facebook app or server
// here, so no Facebook user is ever signed in and logging out has nothing to clear.
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}

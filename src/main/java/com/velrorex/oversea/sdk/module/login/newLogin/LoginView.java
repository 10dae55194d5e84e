/*
 * Holds the switches openFb, openGg and openTw, all false until set. They live only in the
 * singleton's memory, so a restart sets them back to false.
 */
package com.velrorex.oversea.sdk.module.login.newLogin;

/**
 * Which third-party sign-ins the account screen offers, as sdk-init's switches set them.
 */
public class LoginView {
    private static LoginView loginView;
    private boolean openFb = false;
    private boolean openGg = false;
    private boolean openTw = false;

    private LoginView() {
    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public static synchronized LoginView getInstance() {
        if (loginView == null) {
            loginView = new LoginView();
        }
        return loginView;
    }

    public void setOpenFb(boolean openFb) {
        this.openFb = openFb;
    }

    public void setOpenGg(boolean openGg) {
        this.openGg = openGg;
    }

    public void setOpenTw(boolean openTw) {
        this.openTw = openTw;
    }
}

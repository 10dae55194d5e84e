/*
 * Holds three string constants naming the adjust, firebase and facebook integrations.
 */
package com.velrorex.openadsdk;

public class AdConstants {

    public static final String ADJUST = "adjust";
    public static final String FIREBASE = "firebase";
    public static final String FACEBOOK = "facebook";
}

// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer from Unity's classes.jar): there is no
// engine here; each message to the game is printed as one line on standard output.
package com.unity3d.player;

public class UnityPlayer {
    /**
     * Unity calls the named method on the named GameObject; in this stub nothing is delivered.
     */
    public static void UnitySendMessage(String obj, String method, String payload) {
        System.out.println("UnitySendMessage " + obj + " " + method + " " + payload);
    }
}

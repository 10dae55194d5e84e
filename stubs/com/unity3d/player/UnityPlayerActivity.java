// Stand-in for the Unity engine's activity (com.unity3d.player.UnityPlayerActivity): the game's activity with no
// engine view; a FragmentActivity, as the SDK casts it to one.
package com.unity3d.player;

import androidx.fragment.app.FragmentActivity;

/**
 * This class is empty, unlike Unity's, which builds a UnityPlayer view and forwards lifecycle
 * calls to it.
 */
public class UnityPlayerActivity extends FragmentActivity {
}

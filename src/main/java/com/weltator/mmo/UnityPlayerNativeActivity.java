package com.weltator.mmo;

/**
 * The base of this shell's activities. The engine's UnityPlayerActivity hosts the Unity player as
 * the content view and hands it the activity's lifecycle.
 */
public class UnityPlayerNativeActivity extends com.unity3d.player.UnityPlayerActivity {

}

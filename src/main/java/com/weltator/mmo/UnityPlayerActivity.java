/*
 * Subclasses UnityPlayerNativeActivity and adds no members or behaviour of its own.
 */
package com.weltator.mmo;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {

}

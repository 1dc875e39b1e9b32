// Stand-in for the Unity engine's IUnityPlayerLifecycleEvents: what the player tells its activity
// when the game unloads or quits.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}

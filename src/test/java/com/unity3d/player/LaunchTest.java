/*
 * Checks that launching the activity places the Unity player as the first child of the content
 * view, with focus. It also checks that pause and resume reach the player, each as its latest
 * logged call.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;

public class LaunchTest extends HostTestBase {
    @Test
    public void launchShowsThePlayerAndPauseAndResumeReachIt() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.mUnityPlayer, content.getChildAt(0));
        assertTrue(activity.mUnityPlayer.hasFocus());
        // Launch itself leaves "resume" as the player's last logged call.
        assertEquals("resume", logs("UnityPlayer").get(logs("UnityPlayer").size() - 1));

        controller.pause();
        assertEquals("pause", logs("UnityPlayer").get(logs("UnityPlayer").size() - 1));
        controller.resume();
        assertEquals("resume", logs("UnityPlayer").get(logs("UnityPlayer").size() - 1));
    }
}

package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class LaunchTest extends HostTestBase {
    private static List<String> player() {
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(item -> item.msg).toList();
    }

    @Test
    public void launchShowsThePlayerAndPauseAndResumeReachIt() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.mUnityPlayer, content.getChildAt(0));
        assertTrue(activity.mUnityPlayer.hasFocus());
        assertEquals("resume", player().get(player().size() - 1));

        controller.pause();
        assertEquals("pause", player().get(player().size() - 1));
        controller.resume();
        assertEquals("resume", player().get(player().size() - 1));
    }
}

/*
 * Drives the activity through pause, stop, restart and resume on Robolectric's main looper. It
 * then checks the session events that the analytics stub recorded: how many seconds a session
 * lasted, and how a return to the app is labelled.
 */
package hct.color.tracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import hct.color.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.List;

/**
 * Alone in its class: the one-second counter is process-wide, as in the app.
 */
public class SessionTest extends AppTestBase {

    /**
     * Event names and their properties sit in parallel lists, so lastIndexOf finds the newest
     * event of that name, and its properties are at the same index.
     */
    private JSONObject last(String event) {
        List<String> events = thinkingData().getTrackedEvents();
        return thinkingData().getTrackedProperties().get(events.lastIndexOf(event));
    }

    @Test
    public void foregroundSecondsAreSentWhenTheAppLeavesAndAHotStartOnReturn() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.pause().stop();
        assertEquals(5, last("close_session").getLong("session_time"));

        controller.restart().resume();
        assertEquals("hot_start", last("new_session").getString("e_action"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AnalyticsCenter.startSession();
        assertEquals(3, last("close_session").getLong("session_time"));

        // Once onSessionEnd has run, leaving the app and coming back must add no events at all.
        AnalyticsCenter.onSessionEnd();
        controller.pause().stop();
        int sessions = thinkingData().getTrackedEvents().size();
        controller.restart().resume();
        assertEquals(sessions, thinkingData().getTrackedEvents().size());
    }
}

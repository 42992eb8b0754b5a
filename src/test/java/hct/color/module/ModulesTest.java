/*
 * Checks small helpers one at a time: the review request, push extras read from the activity's
 * intent, the messaging worker, size formatting, preferences and the release switch for logging.
 * Each test sets the device state it needs through Robolectric shadows and then reads the helper's
 * result directly.
 */
package hct.color.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import hct.color.AppTestBase;
import hct.color.analytics.firebase.MyFirebaseMessagingService.MyWorker;
import hct.color.log.Logger;
import hct.color.media.StorageUtils;
import hct.color.module.prefs.PrefsHelper;
import hct.color.module.review.ReviewHelper;
import hct.color.push.PushExtras;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ModulesTest extends AppTestBase {

    @Test
    public void reviewCallsBackOnlyOnFailure() {
        List<String> results = new ArrayList<>();
        // Without a store install source the review fails and calls back once with an empty
        // message; once the install source is set, no callback comes, so the count stays at one.
        ReviewHelper.requestReview(activity, results::add);
        assertEquals(1, results.size());
        assertEquals("", results.get(0));

        shadowOf(activity.getPackageManager()).setInstallSourceInfo(activity.getPackageName(), "com.android.vending", "com.android.vending");
        ReviewHelper.requestReview(activity, results::add);
        assertEquals(1, results.size());
    }

    @Test
    public void pushExtrasComeFromTheActivityIntent() {
        assertEquals("", PushExtras.getPushExtra("campaign"));
        // An intent whose push_from is FCM gives a push source of 2 and exposes its other extras;
        // unknown keys read as an empty string.
        controller.newIntent(new Intent().putExtra("push_from", "FCM").putExtra("campaign", "daily"));
        assertEquals(2, PushExtras.getPushSource());
        assertEquals("daily", PushExtras.getPushExtra("campaign"));
        assertEquals("", PushExtras.getPushExtra("missing"));
    }

    @Test
    public void messagingWorkerSucceeds() {
        MyWorker worker = new MyWorker(activity, new WorkerParameters(UUID.randomUUID()));
        assertEquals(ListenableWorker.Result.success(), worker.doWork());
    }

    @Test
    public void sizesAreFormattedUpToTerabytes() {
        // 1536 / 1024 gives 1.50 KB, 512 stays in bytes, and a value past the TB range is still
        // shown in TB, so 2048 TB stays as it is.
        assertEquals(" 1.50 KB ", StorageUtils.formatSize(1536, 1024f));
        assertEquals(" 512.00 B ", StorageUtils.formatSize(512, 1024f));
        assertEquals(" 2048.00 TB ", StorageUtils.formatSize(2048f * 1024 * 1024 * 1024 * 1024, 1024f));
    }

    @Test
    public void preferencesRefuseEmptyNamesAndValues() {
        // Unset names read as the string empty; an empty name or value is refused and not stored.
        assertEquals("empty", PrefsHelper.getPreference(activity, "unset"));
        assertFalse(PrefsHelper.putPreference(activity, "", "value"));
        assertFalse(PrefsHelper.putPreference(activity, "name", ""));
        assertTrue(PrefsHelper.putPreference(activity, "name", "value"));
        assertEquals("value", PrefsHelper.getPreference(activity, "name"));
    }

    @Test
    public void loggingStopsInReleaseBuilds() {
        // Logging follows the debuggable flag: it stays on while the flag is set, and once
        // updateEnabled sees the flag cleared, logError writes nothing under Logger.tag.
        Logger.enabled = true;
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Logger.updateEnabled(activity);
        assertTrue(Logger.enabled);

        activity.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        Logger.updateEnabled(activity);
        ShadowLog.clear();
        Logger.logError("hidden");
        assertFalse(Logger.enabled);
        assertTrue(ShadowLog.getLogsForTag(Logger.tag).isEmpty());
    }
}

/*
 * End-to-end check of the main screen, the quick-search service and the dialog under Robolectric.
 * The test follows the launcher intent into MainActivity and flips the auto-speak box. It then
 * drives the service by hand through three start requests to see the dialog open, close and
 * reopen. It ends by checking the home icon and that destroying the service clears the
 * notification.
 */
package com.melronor.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import app.free.dictionaryen_tagalog.R;

import com.melronor.dict.quicksearch.QuickSearchActivity;
import com.melronor.dict.quicksearch.QuickSearchService;
import com.melronor.dict.util.SettingsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Shared with the code under test, so shadowOf(app) records every activity and service it
     * starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops the oldest recorded activity start and fails unless it targets the expected class; if
     * none was recorded, the call on the null intent throws.
     */
    private Intent nextStartedActivity(Class<?> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void launcherOpensMainScreenWhoseServiceTogglesTheDialog() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // With fresh preferences the box starts unchecked, so one click turns the setting on.
        main.findViewById(R.id.cb_auto_speak).performClick();
        assertTrue(SettingsUtil.isAutoSpeakEnabled(app));
        main.findViewById(R.id.btn_quick_search).performClick();
        // The click only records the start; the controller creates the real service from that
        // recorded intent.
        ServiceController<QuickSearchService> service = Robolectric.buildService(
                QuickSearchService.class, shadowOf(app).getNextStartedService()).create();

        service.startCommand(0, 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Exactly one notification, the one posted in onCreate.
        assertEquals(1, shadowOf(notifications).size());
        ActivityController<QuickSearchActivity> dialog = Robolectric.buildActivity(
                QuickSearchActivity.class, nextStartedActivity(QuickSearchActivity.class)).setup();
        // The dialog is resumed after setup, so this start closes it.
        service.startCommand(0, 2);
        assertTrue(dialog.get().isFinishing());
        // Pausing clears the resumed state, so the next start opens a fresh dialog instead of
        // closing this one.
        dialog.pause();
        service.startCommand(0, 3);
        nextStartedActivity(QuickSearchActivity.class);

        // The home icon closes the dialog, stops the service and returns to the main screen.
        dialog.get().findViewById(R.id.iv_home).performClick();
        assertTrue(dialog.get().isFinishing());
        assertEquals(QuickSearchService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        nextStartedActivity(MainActivity.class);
        service.destroy();
        assertEquals(0, shadowOf(notifications).size());
    }
}

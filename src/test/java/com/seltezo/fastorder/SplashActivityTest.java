/*
 * Checks SplashActivity's three paths. A normal launch shows the stored uid, starts SplashService
 * and later BrowserApp. An installed versionCode of 1 sends the user only to VersionUpdater. The
 * second button toasts an error and posts notification 87722, whose tap opens BrowserApp.
 */
package com.seltezo.fastorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launchShowsUidStartsServiceThenBrowser() throws Exception {
        app.getSharedPreferences("uidset", Context.MODE_PRIVATE).edit().putString("uid", "42").commit();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals("42", ((TextView) activity.findViewById(R.id.txtuid)).getText().toString());
        assertEquals(SplashService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // BrowserApp is not started during setup, so the loop polls up to 100 times at 100 ms,
        // about 10 seconds; if it never starts, browser stays null and the next line throws.
        Intent browser = null;
        for (int i = 0; i < 100 && browser == null; i++) {
            Thread.sleep(100);
            browser = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(BrowserApp.class.getName(), browser.getComponent().getClassName());
    }

    @Test
    public void olderVersionOpensOnlyTheUpdater() {
        // The installed versionCode is lowered to 1 before the activity is built, so onCreate sees
        // it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 1;
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(VersionUpdater.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // In this path the service must not start at all.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void shownotiToastsAndPostsNotificationOpeningBrowser() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((ViewGroup) activity.findViewById(R.id.txtuid).getParent()).getChildAt(1).performClick();

        // The click above is on the second child of the uid label's parent.
        assertEquals("Problem Could not Connect to The Server e(x45)", ShadowToast.getTextOfLatestToast());
        // 87722 is the notification id the splash button posts under.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(87722);
        assertEquals("This is My Title 87722", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(BrowserApp.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}

/*
 * Runs SplashService against a new AppServer on a free port, with that address and the uid saved
 * in preferences as the app saves them. startAndWait starts the service the way Android does. It
 * then polls every 100 ms until a notification appears or the time runs out, because the service
 * fetches on a worker thread. The cases cover no uid, the user's notification among others,
 * nothing waiting, empty fields, one content intent per id, and a malformed address. The @After
 * stop frees the port.
 */
package com.seltezo.fastorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SplashServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void knowTheSound() {
        // Runs before each test, so any sound the service plays is accepted by the shadow
        // MediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void stopServer() {
        // server stays null in tests that never call serve; stop(0) closes at once.
        if (server != null) server.stop(0);
    }

    /** Saves the stand-in's address as the Settings screen does, and the uid as BrowserApp does. */
    private void serve(String uid, String... notifications) throws Exception {
        server = AppServer.start(0, notifications);
        app.getSharedPreferences("ipset", Context.MODE_PRIVATE).edit().putString("ip", "127.0.0.1:" + server.getAddress().getPort()).commit();
        app.getSharedPreferences("uidset", Context.MODE_PRIVATE).edit().putString("uid", uid).commit();
    }

    /** Starts the service as Android does, and gives its worker thread the time to post. */
    private List<Notification> startAndWait(long millis) throws Exception {
        // startCommand(0, 1) means no flags and start id 1.
        Robolectric.buildService(SplashService.class, new Intent(app, SplashService.class)).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The wait ends at the first notification, so an empty result costs the full time.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && shadowOf(nm).size() == 0; ) {
            Thread.sleep(100);
        }
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void withoutUidPostsLoginRequiredOpeningBrowser() throws Exception {
        // No serve call here, so no uid is saved and the service is expected to ask for a login.
        Notification n = startAndWait(5000).get(0);
        assertEquals("Login Required", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(BrowserApp.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void postsTheUsersNotificationOpeningNotificationBrowser() throws Exception {
        // The first entry belongs to uid 7, so AppServer hands uid 42 the second, numbered 2; that
        // is why noti_id is "2".
        serve("42", "7|Other|Not for 42|http://127.0.0.1/x", "42|Order ready|Your order 17 is ready|http://127.0.0.1/17");
        Notification n = startAndWait(5000).get(0);
        assertEquals("Order ready", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your order 17 is ready", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotificationBrowser.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("noti_id"));
    }

    @Test
    public void postsNothingWhenNothingWaits() throws Exception {
        serve("42", "7|Other|Not for 42|http://127.0.0.1/x");
        // A shorter wait, since an empty result only shows after the full time.
        assertTrue(startAndWait(2000).isEmpty());
    }

    @Test
    public void keepsEmptyFieldsInTheirPlace() throws Exception {
        // Split with limit 4 gives "42", "", "Your order 17 is ready", "", so the reply is
        // "mnc|1||Your order 17 is ready|"; the empty title must not shift the message into its
        // place.
        serve("42", "42||Your order 17 is ready|");
        Notification n = startAndWait(5000).get(0);
        assertEquals("", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your order 17 is ready", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void eachNotificationOpensItsOwnId() {
        SplashService service = Robolectric.buildService(SplashService.class).create().get();
        // Both popups are posted before the check, so the second must not replace the noti_id of
        // the first.
        service.ShowPopUp("Order ready", "Your order 17 is ready", "Order ready", "1");
        service.ShowPopUp("Order ready", "Your order 18 is ready", "Order ready", "2");
        // The first popup is looked up by 87722 and must still carry "1".
        Notification older = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(87722);
        assertEquals("1", shadowOf(older.contentIntent).getSavedIntent().getStringExtra("noti_id"));
    }

    @Test
    public void badAddressReadsAsAnError() {
        SplashService service = Robolectric.buildService(SplashService.class).create().get();
        // The port "80a" is not a number, so building the URL throws; readfromurl is expected to
        // return text starting with the exception name rather than throw.
        assertTrue(service.readfromurl("http://127.0.0.1:80a/Notifications/Get_Noti/42").startsWith("MalformedURLException"));
    }
}

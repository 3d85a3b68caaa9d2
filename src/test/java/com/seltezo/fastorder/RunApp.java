/*
 * Plays the app's whole flow in one Robolectric run and prints what each screen shows. It starts
 * AppServer on a free port with the notifications from a system property, saves that address
 * through the Settings screen, then launches SplashActivity. For 15 seconds it polls every 100 ms,
 * building every activity and service the app asked to start and printing implicit intents and
 * each new notification. When a uid is given, the first BrowserApp screen reports it as a login
 * page title and the app is launched again, so the service then polls as that user.
 */
package com.seltezo.fastorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.AppServer;

/**
 * Starts FastOrder in its host, Robolectric, against stubs/AppServer, and prints what it shows:
 *   mvn -q test -Dtest=RunApp -Dnotifications="uid|title|message|url;..." -Duid=42
 * Not a test: the host's part, which Android plays on a phone.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // Gives every data source empty media info so the shadow MediaPlayer accepts whatever
        // sound the service plays instead of failing.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        String notifications = System.getProperty("notifications", "");
        // An empty property must give no notifications: "".split(";") would return one empty
        // entry, not none.
        HttpServer server = AppServer.start(0, notifications.isEmpty() ? new String[0] : notifications.split(";"));
        // Port 0 lets the system pick a free port, which is read back here for the address the app
        // will use.
        String address = "127.0.0.1:" + server.getAddress().getPort();

        // The user types the stand-in's address in Settings and saves it
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        EditText ip = settings.findViewById(R.id.txtip);
        // The save button is the second child of the field's parent.
        ip.setText(address);
        ((ViewGroup) ip.getParent()).getChildAt(1).performClick();
        show(settings);
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

        String uid = System.getProperty("uid", "");
        // The launcher intent, so the splash screen starts as it would from the home screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        show(Robolectric.buildActivity(SplashActivity.class, launch).setup().get());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Set<Notification> posted = new HashSet<>();
        // The loop always runs the full 15 seconds, sleeping 100 ms between rounds, so late
        // notifications are still seen.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            // Runs tasks posted to the main looper, such as a delayed start of the next activity.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            // An intent without a component is implicit, for example ACTION_DIAL from a tel: link;
            // it is only printed, since there is no class to build.
            if (next != null && next.getComponent() == null) {
                System.out.println("Opens " + next.getAction() + " " + next.getDataString());
            } else if (next != null) {
                // The intent is passed to the built activity so extras such as noti_id reach it.
                Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                show(activity);
                if (activity instanceof BrowserApp && !uid.isEmpty()) {
                    // The web app's page after a login has the user id as its title
                    shadowOf((WebView) activity.findViewById(R.id.webView)).getWebViewClient().onPageFinished(titled(activity, uid), "http://" + address + "/");
                    System.out.println("Logged in as " + uid + "; launching the app again");
                    // Clearing uid makes the login happen only once; the relaunched splash then
                    // reads the stored uid and starts the service for that user.
                    uid = "";
                    show(Robolectric.buildActivity(SplashActivity.class, launch).setup().get());
                }
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                System.out.println("Service " + service.getComponent().getShortClassName() + " starts");
                // startCommand(0, 1) means no flags and start id 1, as for a first start.
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create().startCommand(0, 1);
            }
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                // Notifications already printed are in the set, so each is printed once however
                // many rounds see it.
                if (posted.add(n)) {
                    System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
                }
            }
        }
        server.stop(0);
    }

    private static WebView titled(Activity activity, final String title) {
        return new WebView(activity) {
            @Override
            public String getTitle() {
                return title;
            }
        };
    }

    private static void show(Activity activity) {
        System.out.println("Screen " + activity.getClass().getSimpleName());
        show(activity.findViewById(android.R.id.content));
    }

    private static void show(View view) {
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            // A loaded URL is shown as is; otherwise the loadData HTML is stripped of tags and
            // whitespace is collapsed, so "<h2>Hi</h2><p>x</p>" prints as "Hi x".
            String page = web.getLastLoadedUrl() != null ? web.getLastLoadedUrl()
                    : web.getLastLoadData() == null ? "" : web.getLastLoadData().data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
            System.out.println("  web page: " + page);
        } else if (view instanceof TextView && !(view instanceof Button)) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Checks the URL NotificationBrowser loads for noti_id "5", first with no saved server and then
 * after an "ip" preference is saved. Each loaded() call builds a new activity, so the second one
 * reads the preference afresh.
 */
package com.seltezo.fastorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationBrowserTest {
    @Test
    public void loadsTheNotificationPageOfTheSavedServer() {
        assertEquals("http://app.vendor.example/Notifications/View_Noti/5", loaded());
        RuntimeEnvironment.getApplication().getSharedPreferences("ipset", Context.MODE_PRIVATE).edit().putString("ip", "127.0.0.1:8080").commit();
        assertEquals("http://127.0.0.1:8080/Notifications/View_Noti/5", loaded());
    }

    private String loaded() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationBrowser.class).putExtra("noti_id", "5");
        NotificationBrowser activity = Robolectric.buildActivity(NotificationBrowser.class, intent).setup().get();
        // NotificationBrowser sets the WebView as its whole content view, so it is the first child
        // of the content frame.
        WebView webview = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(webview).getLastLoadedUrl();
    }
}

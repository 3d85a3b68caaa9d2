/*
 * Drives BrowserApp under Robolectric and checks its WebView client callbacks, back key, settings
 * button and menu item, and its network check. The fields build a fully set-up activity for each
 * test, so its first page load has already run when a test begins. Tests call the registered
 * client's callbacks directly rather than loading real pages. They then read what the shadow
 * WebView and shadow Application recorded: the last loadData or loadUrl call and the next started
 * activity.
 */
package com.seltezo.fastorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BrowserAppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * setup() runs create, start and resume, so the connecting page is already loaded and the
     * client is registered.
     */
    private final BrowserApp activity = Robolectric.buildActivity(BrowserApp.class).setup().get();
    private final WebView webview = activity.findViewById(R.id.webView);
    /**
     * The client BrowserApp registered on its WebView; calling it directly stands in for WebView's
     * own callbacks.
     */
    private final WebViewClient client = shadowOf(webview).getWebViewClient();

    /** A WebView that reports the title of the page it has loaded, as a real one does. */
    private WebView titled(final String title) {
        // onPageFinished reads the title from the view it is given, so each call can carry its own
        // title without loading a page.
        return new WebView(activity) {
            @Override
            public String getTitle() {
                return title;
            }
        };
    }

    @Test
    public void loadsConnectingPageThatSendsToServer() {
        // The connecting page comes from loadData, not loadUrl, so it is read from the last load
        // data.
        String page = shadowOf(webview).getLastLoadData().data;
        assertTrue(page.contains("Connecting...."));
        // With no saved "ip" preference the redirect targets the default server address.
        assertTrue(page.contains("window.location.href='http://app.vendor.example/'"));
    }

    @Test
    public void telLinksOpenDialerOtherLinksLoadInWebView() {
        assertTrue(client.shouldOverrideUrlLoading(webview, "tel:5551234"));
        // A tel: URL is handed to the dialer as an ACTION_DIAL intent carrying the same URI.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webview, "http://app.vendor.example/Menu"));
        assertEquals("http://app.vendor.example/Menu", shadowOf(webview).getLastLoadedUrl());
        // The dial intent was already taken by the earlier getNextStartedActivity call, so null
        // here shows the http link started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void onlyNumericTitleOfAppServerPageIsStoredAsUid() {
        SharedPreferences prefs = app.getSharedPreferences("uidset", Context.MODE_PRIVATE);
        // Two cases that must not store a uid: a non-numeric title on the app server, and a
        // numeric title on another host.
        client.onPageFinished(titled("Home"), "http://app.vendor.example/Home");
        client.onPageFinished(titled("77"), "http://other.example/Home");
        assertNull(prefs.getString("uid", null));

        // Only a numeric title on a page under the server address is kept, here as "77" in
        // "uidset".
        client.onPageFinished(titled("77"), "http://app.vendor.example/Home");
        assertEquals("77", prefs.getString("uid", null));
    }

    @Test
    public void loadErrorShowsNetworkProblemPage() {
        // ERROR_HOST_LOOKUP is one sample failure; the error page is expected for it through the
        // four-argument callback.
        client.onReceivedError(webview, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://app.vendor.example/");
        assertTrue(shadowOf(webview).getLastLoadData().data.contains("Network Problem"));
    }

    @Test
    public void backGoesBackInWebViewHistory() {
        // With history available the back key is expected to step back in the WebView rather than
        // leave the activity.
        shadowOf(webview).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webview).getGoBackInvocations());
    }

    /**
     * The settings button is found as the second child of the WebView's parent, so this depends on
     * the layout's order.
     */
    @Test
    public void settingsButtonOpensSettings() {
        ((ViewGroup) webview.getParent()).getChildAt(1).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsMenuItemOpensSettings() {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void internetAvailableOnlyWhenActiveNetworkIsConnected() {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setActiveNetworkInfo(null);
        assertFalse(BrowserApp.CheckNetwork.isInternetAvailable(app));
        // newInstance takes detailed state, network type, subtype, availability and state; only a
        // CONNECTED active network counts.
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(BrowserApp.CheckNetwork.isInternetAvailable(app));
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(BrowserApp.CheckNetwork.isInternetAvailable(app));
    }

    @Test
    public void connectsToTheSavedServerAndTakesItsUid() {
        app.getSharedPreferences("ipset", Context.MODE_PRIVATE).edit().putString("ip", "127.0.0.1:8080").commit();
        BrowserApp saved = Robolectric.buildActivity(BrowserApp.class).setup().get();
        WebView view = saved.findViewById(R.id.webView);
        assertTrue(shadowOf(view).getLastLoadData().data.contains("window.location.href='http://127.0.0.1:8080/'"));
        // The uid is taken from a page on the saved server, showing the host check follows the
        // saved address.
        shadowOf(view).getWebViewClient().onPageFinished(titled("42"), "http://127.0.0.1:8080/Home");
        assertEquals("42", app.getSharedPreferences("uidset", Context.MODE_PRIVATE).getString("uid", null));
    }
}

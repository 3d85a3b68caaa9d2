/*
 * Shows one notification's page from the app server in a full-screen WebView. onCreate gets the
 * server base from SettingActivity.serverUrl, with the field as default, and appends
 * "Notifications/View_Noti/" and the "noti_id" extra. Links the page follows stay in the same
 * WebView.
 */
package com.seltezo.fastorder;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class NotificationBrowser extends Activity {
    String myurl="http://app.vendor.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myurl = SettingActivity.serverUrl(this, myurl);
        final WebView webview = new WebView(this);
        setContentView(webview);
        WebSettings webSetting = webview.getSettings();
        webSetting.setJavaScriptEnabled(true);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webview.loadUrl(url);
                // Returning true tells WebView the URL was handled here, so no other app is asked
                // to open it.
                return true;
            }
        });

        // The page of the notification that SplashService posted
        webview.loadUrl(myurl+"Notifications/View_Noti/"+getIntent().getStringExtra("noti_id"));
    }
}

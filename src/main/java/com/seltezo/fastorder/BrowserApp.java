/*
 * Shows the ordering site inside a WebView. onCreate gets the server URL from
 * SettingActivity.serverUrl and loads a local "Connecting" page whose onload script redirects to
 * that URL. It then installs a WebViewClient that keeps all navigation inside the view, hands tel:
 * links to the dialer, and replaces the content with a local error page when loading fails. When a
 * page on the server's host finishes loading and its title is a short integer, the title is stored
 * as "uid" in the "uidset" preferences. SplashActivity displays that value and SplashService polls
 * with it. The back key walks the WebView history, then ends the process.
 */
package com.seltezo.fastorder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class BrowserApp extends Activity {
    ProgressDialog webload ;
    int con  =0;
    /**
     * Default server address; onCreate replaces it with the saved address when one exists.
     */
    String myurl="http://app.vendor.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mnc_browser_activity);
        // Must happen before the placeholder page is built, because the redirect target is
        // concatenated into its script and isAppUrl compares every finished page against this
        // value.
        myurl = SettingActivity.serverUrl(this, myurl);
        // Dismissed at the start of every onPageFinished call.
        webload=new ProgressDialog(this);
        try {
            con =1;
            WebView webview = findViewById(R.id.webView);
            WebSettings webSetting = webview.getSettings();

            webSetting.setBuiltInZoomControls(false);
            webSetting.setJavaScriptEnabled(true);
        }
        catch (Exception e)
        {
            Toast.makeText(this, e.getMessage().toString(), Toast.LENGTH_LONG).show();
        }

        ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        // getNetworkInfo returns null for network types the device does not have
        if((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)!=null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()==NetworkInfo.State.CONNECTED) || (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!=null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()==NetworkInfo.State.CONNECTED)){

        }

        final WebView webview = findViewById(R.id.webView);
        WebSettings webSetting = webview.getSettings();

        webSetting.setBuiltInZoomControls(false);
        // Needed for the placeholder page: without JavaScript its onload handler never runs and
        // the view stays on "Connecting....".
        webSetting.setJavaScriptEnabled(true);

        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.setScrollbarFadingEnabled(false);

        // Placeholder page that redirects to the server once loaded
        final String summary = "<html><body  onload='myFunction()' style='background-color:#A22B6C;color:#fff;border-bottom:1px solid #fff;'><br><Br> <br> <br> <br> <br> <br> <br>  <center><h2> Connecting.... </h2> </h3><hr></b></body>    <script type='text/javascript'>   alert(77);   function myFunction(){ window.location.href='"+myurl+"'; }  </script></html>";
        // The page's onload handler sets window.location to myurl, so the real site is requested
        // from inside the page instead of by a direct loadUrl call.
        webview.loadData(summary, "text/html; charset=utf-8", "utf-8");
        webview.reload();

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true below means WebView never handles a link itself. For example,
                // "tel:5551234" opens the dialer with the number filled in, and any other URL is
                // loaded into this same view rather than an outside browser.
                if(url.startsWith("tel:"))
                {
                    Intent intent = new Intent(Intent.ACTION_DIAL,  Uri.parse(url));
                    startActivity(intent);
                    view.reload();
                }else {
                    webview.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The title check below reads view.getTitle(). A null title throws inside the
                // outer try and is silently ignored.
                super.onPageFinished(view, url);
                try
                {
                    webload.dismiss();
                    // A short numeric page title is the logged-in user id
                    String pagetitle = view.getTitle();
                    if(isAppUrl(url) && pagetitle.length()<=10)
                    {
                        try
                        {
                          // The parse only validates the title; the stored value is the original
                          // title string.
                          Integer.parseInt(pagetitle);
                            SharedPreferences sharedPref = getSharedPreferences("uidset", Context.MODE_PRIVATE);
                            SharedPreferences.Editor e = sharedPref.edit();
                            e.putString("uid", pagetitle);
                            // commit writes synchronously, so SplashActivity and SplashService
                            // read the new uid the next time they start.
                            e.commit();

                        }
                        catch (NumberFormatException e)
                        {

                        }
                    }

                }
                catch (Exception e)
                {

                }
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.getSettings().setDefaultTextEncodingName("utf-8");
                view.loadData("kkkkkk", "text/html; charset=utf-8", null);
                String summary = "<html><body  style='background-color:#A22B6C;color:#fff;border-bottom:1px solid #fff;'><br><Br> <br> <h1> Network Problem ..! </h1></b> App could not connect to the Server .<hr> Please Connect to a <b>Network</b> and Restart the Application. <br> <br> </div> <br>  <hr> For support : <a href='www.vendor.example' style='color:#fff'>www.vendor.example/siu </a> </div></body></html>";
                // Replaces the failing page with a local message so the user sees a network notice
                // instead of the WebView's default error page.
                view.loadData(summary, "text/html; charset=utf-8", "utf-8");
            }

        });
    }

    private boolean isAppUrl(String url)
    {
        if (url == null) {
            return false;
        }
        Uri base = Uri.parse(myurl);
        Uri page = Uri.parse(url);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getPort() == page.getPort();
    }

    /**
     * Opens the server-address screen. v is not read, so onOptionsItemSelected can pass null.
     */
    public void btnOnClick(View v)
    {
        Intent i=new Intent(this,SettingActivity.class);
        startActivity(i);
    }

    public void go()
    {
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        WebView webview = findViewById(R.id.webView);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back steps through WebView history. At the first page it finishes the activity
                // and exits the process. Returning true consumes the key; other keys fall through
                // to super.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (webview.canGoBack()) {
                        webview.goBack();
                    } else {
                        finish();
                        System.exit(0);
                    }
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_browser_app, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Reuses the button handler with a null view, which is fine because btnOnClick ignores
            // its argument.
            btnOnClick(null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Static helper that reports whether the active network is connected. It returns false when
     * the device has no active network.
     */
    public static class CheckNetwork {

        private final String TAG = CheckNetwork.class.getSimpleName();

        public static boolean isInternetAvailable(Context context) {
            NetworkInfo info = ((ConnectivityManager) context .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

            if (info == null)
            {
                return false;
            }
            else
            {
                if(info.isConnected())
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
        }
    }
}

/*
 * Entry screen. It compares the installed versionCode with a fixed minimum and switches to
 * VersionUpdater if the app is older. Otherwise it shows the stored uid, starts SplashService, and
 * after three seconds on a background thread opens BrowserApp and closes itself. shownoti posts a
 * local notification through a shared builder, increasing the notification id each time.
 */
package com.seltezo.fastorder;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

public class SplashActivity extends Activity {

    NotificationCompat.Builder notification;
    /**
     * Notification id. It is incremented after each post, so repeated shownoti calls add new
     * notifications instead of replacing one (87722, then 87723, and so on).
     */
    private int uniqueid=87722;
    private NotificationCompat.Builder builder;
    private Context context;
    private NotificationManager notificationManager;
    private RemoteViews remoteViews;
    private int notification_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays 1 if the package lookup fails, which is below 3, so the updater screen is shown.
        int versionCode =1;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        int Latest_Version_Online = 3;

        // Example: installed versionCode 2 is below 3, so VersionUpdater opens; versionCode 3 or
        // higher continues to the splash.
        if (versionCode < Latest_Version_Online) { //there is an update
            Intent intent = new Intent(getApplicationContext(), VersionUpdater.class);
            startActivity(intent);
            // finish plus return keeps the layout, service and timer below from starting on the
            // updater path.
            finish();
            return;
        }




        setContentView(R.layout.splash_layout);
        // One builder is reused across every shownoti call; each call overwrites its fields before
        // building.
        notification = new NotificationCompat.Builder(this);
        notification.setAutoCancel(true);
        SharedPreferences sharedPref = getSharedPreferences("uidset", Context.MODE_PRIVATE);

        TextView uidView = findViewById(R.id.txtuid);
        // Empty until BrowserApp has stored a numeric page title as the uid.
        uidView.setText(sharedPref.getString("uid", ""));

        Intent intent = new Intent(this, SplashService.class);
        // Started before the timer, so polling runs on the service's own thread and does not
        // depend on this activity staying open.
        startService(intent);

        Thread thr = new Thread() {
            @Override
            public void run() {
                try {

                    // Sleeping on a worker thread keeps the splash screen responsive. If the
                    // thread is interrupted, the catch skips opening BrowserApp.
                    sleep(3000);
                    Intent intent = new Intent(
                            getApplicationContext(),
                            BrowserApp.class);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                }
            }
        };
        thr.start();
    }


    public void shownoti(View v)
    {

        Toast.makeText(this,"Problem Could not Connect to The Server e(x45)",Toast.LENGTH_LONG).show();

        //Set the Ticker
        notification.setTicker("this is Sample Ticker "+uniqueid);

        //Set when to display notification
        notification.setWhen(System.currentTimeMillis());

        //Set the content of notification
        notification.setContentTitle("This is My Title "+uniqueid);
        notification.setContentText("This is The Main Body "+uniqueid);

        //Set the small icon(it is shown at notification bar)
        notification.setSmallIcon(R.drawable.siu_logo);

        //set the default settings
        notification.setDefaults(Notification.DEFAULT_VIBRATE);

        // vibration pattern: wait 1 sec, then vibrate for 1 sec
        notification.setVibrate(new long[]{1000,1000});

        //create the intent to the browser activity
        Intent intent = new Intent(this,BrowserApp.class);

        //we are passing the intent into Pending Intent
        PendingIntent pendingIntent = PendingIntent.getActivities(this, 0, new Intent[]{intent}, PendingIntent.FLAG_UPDATE_CURRENT);

        //Now set content intent for the notification.
        notification.setContentIntent(pendingIntent);

        //create the Object of notification manager
        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        //display the notification
        nm.notify(uniqueid, notification.build());

        // Gives the next call a fresh id so its notification is added instead of replacing this
        // one.
        uniqueid++;
    }
}

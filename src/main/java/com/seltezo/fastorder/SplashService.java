/*
 * Background service that first gets the server URL and reads the uid from "uidset". If the uid is
 * missing or not numeric, it posts a login notification and stops. Otherwise it polls the server's
 * Notifications/Get_Noti/<uid> endpoint 1001 times, five seconds apart, on the IntentService
 * worker thread. Each reply that starts with "mnc" and has five pipe-separated fields becomes a
 * system notification that opens NotificationBrowser with the record's id. uniqueid is shared by
 * the poll loop and both notification builders, giving each notification its own id and
 * PendingIntent request code.
 */
package com.seltezo.fastorder;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class SplashService extends IntentService {

    /**
     * Notification id and PendingIntent request code; changed by CheckNotifs and by every posted
     * notification.
     */
    private int uniqueid=87722;
    String myurl="http://app.vendor.example/";
    int uid=0;
    public SplashService() {
        super("SplashService");
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Uses the same lookup as BrowserApp so both talk to the same server.
        myurl = SettingActivity.serverUrl(this, myurl);
        SharedPreferences sharedPreferences = getSharedPreferences("uidset", Context.MODE_PRIVATE);
        try
        {
            // Example: "" or "abc" throws NumberFormatException, which leads to the login
            // notification; "1042" sets uid to 1042.
            uid= Integer.parseInt(sharedPreferences.getString("uid",""));
        }
        catch (Exception e)
        {
            ShowLoginPopUp("Login Required","Login to Your account to Get Notifications","UMS Login Required");
            return;
        }

            // Blocks the service's worker thread for the whole polling run: about 1001 × 5 s,
            // roughly 83 minutes, plus request time.
            CheckNotifs();

    }


    public void CheckNotifs()
    {
        // Inclusive bound: i runs 0..1000, so there are 1001 polls.
        for (int i=0;i<=1000;i++)
        {
            // Adds the loop index each time, so the id grows by 0, 1, 2, and so on: 87722, 87723,
            // 87725. Every poll therefore gets a distinct request code. After the last iteration
            // about 500500 has been added, well within int range.
            uniqueid+=i;
            String fullurl=myurl+"Notifications/Get_Noti/"+uid;
            String datafromWeb =readfromurl(fullurl);

            if(datafromWeb != "")
            {
                // Expected format: mnc|id|title|message|url
                if(datafromWeb.startsWith("mnc"))
                {
                    String[] st = datafromWeb.split("\\|", 5);
                    if (st.length == 5) {
                        String type = st[0];
                        String noti_id = st[1];
                        String title = st[2];
                        String message=st[3];
                        String url=st[4];
                        // The title doubles as the ticker text.
                        ShowPopUp(title,message,title,noti_id);
                    }
                }


            }
            try {
                // Five-second pause between polls. An interruption is only logged and the loop
                // continues.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches a URL and returns its body with line breaks removed, because lines are joined with
     * no separator. A malformed URL or a failed connection returns text starting with
     * "MalformedURLException" or "IO Exception". A read failure partway through returns whatever
     * was read so far.
     */
    public String readfromurl(String myurl)
    {
        String data="";
        URL url = null;
        try {
            url = new URL(myurl);
        } catch (MalformedURLException e) {
            data+="MalformedURLException "+e.toString();
            return data;
        }

        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(url.openStream()));
        } catch (IOException e) {
            data+="IO Exception "+e.toString();
            e.printStackTrace();
        }
        // in stays null only when opening the stream failed; the error text is returned.
        if (in == null) {
            return data;
        }
        String inputLine;
        try {
            while ((inputLine = in.readLine()) != null)
                data+=inputLine;
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }


    /**
     * Posts a notification that opens NotificationBrowser with noti_id as an extra and plays
     * R.raw.light. Using uniqueid as the request code gives each notification its own
     * PendingIntent. With FLAG_UPDATE_CURRENT, a shared request code would overwrite the noti_id
     * extra of earlier notifications.
     */
    public void ShowPopUp(String title,String content,String ticker,String noti_id)
    {

        try
        {
            Intent showTaskIntent = new Intent(getApplicationContext(),SplashActivity.class);
            showTaskIntent.setAction(Intent.ACTION_MAIN);
            showTaskIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            showTaskIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent =
                    PendingIntent.getActivity(
                            getApplicationContext(),
                            0,
                            showTaskIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder notification = new Notification.Builder(getApplicationContext());

            notification.setSmallIcon(R.drawable.siu_logo);

            //Set the Ticker
            notification.setTicker(ticker);

            //Set when to display notification
            notification.setWhen(System.currentTimeMillis());

            //Set the content of notification
            notification.setContentTitle(title);
            notification.setContentText(content);

            //Set the small icon(it is shown at notification bar)
            notification.setSmallIcon(R.drawable.siu_logo);

            //set the default settings
            notification.setDefaults(Notification.DEFAULT_VIBRATE);

            // vibration pattern: wait 1 sec, then vibrate for 1 sec
            notification.setVibrate(new long[]{1000,1000});

            //create the intent to the notification browser activity
            Intent intent = new Intent(this,NotificationBrowser.class);

            // NEW_TASK is required when starting an activity from a service context, which has no
            // task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("noti_id",noti_id);


            //we are passing the intent into Pending Intent
            PendingIntent pendingIntent = PendingIntent.getActivities(this, uniqueid, new Intent[]{intent}, PendingIntent.FLAG_UPDATE_CURRENT);

            //Now set content intent for the notification.
            notification.setContentIntent(pendingIntent);

            MediaPlayer mp=MediaPlayer.create(this, R.raw.light);
            // Releases the player once playback ends. If MediaPlayer.create returns null, the
            // resulting exception is caught below, and the notification is only logged, not
            // posted.
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();

            //create the Object of notification manager
            NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            //display the notification
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                nm.notify(uniqueid, notification.build());
            }


            uniqueid++;
        }
        catch (Exception e)
        {
            Log.i("MNC ERROR ::: ", e.toString());
        }
    }


    /**
     * Same steps as ShowPopUp, but the notification opens BrowserApp so the user can log in and
     * store a uid. It uses request code 0 and has no extra.
     */
    public void ShowLoginPopUp(String title,String content,String ticker)
    {

        try
        {
            Intent showTaskIntent = new Intent(getApplicationContext(),SplashActivity.class);
            showTaskIntent.setAction(Intent.ACTION_MAIN);
            showTaskIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            showTaskIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent =
                    PendingIntent.getActivity(
                            getApplicationContext(),
                            0,
                            showTaskIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder notification = new Notification.Builder(getApplicationContext());

            notification.setSmallIcon(R.drawable.siu_logo);

            //Set the Ticker
            notification.setTicker(ticker);

            //Set when to display notification
            notification.setWhen(System.currentTimeMillis());

            //Set the content of notification
            notification.setContentTitle(title);
            notification.setContentText(content);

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

            MediaPlayer mp=MediaPlayer.create(this, R.raw.light);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();

            //create the Object of notification manager
            NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            //display the notification
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                // Posted under the current uniqueid, which is then incremented.
                nm.notify(uniqueid, notification.build());
            }


            uniqueid++;
        }
        catch (Exception e)
        {
            Log.i("MNC ERROR ::: ", e.toString());
        }
    }
}

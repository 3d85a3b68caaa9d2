/*
 * Lets the user view and change the server address, stored as "ip" in the "ipset" preferences, and
 * relaunch the app. serverUrl turns that stored value into the base URL that BrowserApp and
 * SplashService use.
 */
package com.seltezo.fastorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);

        SharedPreferences sharedPref = getSharedPreferences("ipset", Context.MODE_PRIVATE);



        try
        {
            EditText et = findViewById(R.id.txtip);
            // Shows an empty field when no address has been saved yet.
            et.setText(sharedPref.getString("ip",""));
        }
        catch (Exception e)
        {
            Toast.makeText(this,"Cant Read Setting "+e.getMessage().toString(),Toast.LENGTH_LONG).show();
        }
    }

    public void save(View v)
    {
        try
        {
            SharedPreferences sharedPref = getSharedPreferences("ipset", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = sharedPref.edit();
            EditText et = findViewById(R.id.txtip);
            // Stores the raw text without validation. Saving an empty field makes serverUrl fall
            // back to the fixed default again. The Toast appears before commit, which writes
            // synchronously.
            e.putString("ip",et.getText().toString());
            Toast.makeText(this,"Settings Saved Successfully",Toast.LENGTH_LONG).show();
            e.commit();
        }
        catch (Exception ex)
        {
            Toast.makeText(this,ex.getMessage().toString(),Toast.LENGTH_LONG).show();
        }
    }

    // The server address saved here, as a URL; the fixed one while none is saved
    public static String serverUrl(Context context, String fixed)
    {
        String ip = context.getSharedPreferences("ipset", Context.MODE_PRIVATE).getString("ip", "");
        return ip.equals("") ? fixed : "http://" + ip + "/";
    }

    public static void msg()
    {

    }

    public void restart(View v)
    {
        // Starts the package's launch activity again with CLEAR_TOP. BrowserApp and SplashService
        // read the address only when they start, so only instances created afterwards use the new
        // value.
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage( getBaseContext().getPackageName() );
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
}

/*
 * Runs one check on both SettingActivity and VersionUpdater: each shows the saved "ip", saves an
 * edited address with a toast, and relaunches SplashActivity with CLEAR_TOP. The check finds the
 * save and restart buttons as children 1 and 2 of the address field's parent, so both screens need
 * that layout order.
 */
package com.seltezo.fastorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void showsSavesAndRestarts(Class<? extends Activity> screen) {
        // Written before the screen is built, since it fills the field when created.
        app.getSharedPreferences("ipset", Context.MODE_PRIVATE).edit().putString("ip", "old.example:81").commit();
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        EditText ip = activity.findViewById(R.id.txtip);
        assertEquals("old.example:81", ip.getText().toString());

        ip.setText("127.0.0.1:8080");
        ViewGroup form = (ViewGroup) ip.getParent();
        form.getChildAt(1).performClick();
        assertEquals("127.0.0.1:8080", app.getSharedPreferences("ipset", Context.MODE_PRIVATE).getString("ip", null));
        assertEquals("Settings Saved Successfully", ShadowToast.getTextOfLatestToast());

        form.getChildAt(2).performClick();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // Masking with CLEAR_TOP checks that flag is set while allowing any other flags.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void settingActivityShowsSavesAndRestarts() {
        showsSavesAndRestarts(SettingActivity.class);
    }

    @Test
    public void versionUpdaterShowsSavesAndRestarts() {
        showsSavesAndRestarts(VersionUpdater.class);
    }
}

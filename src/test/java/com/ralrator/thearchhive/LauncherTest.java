package com.ralrator.thearchhive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends AppTestCase {

    @Test
    public void launcherOpensWelcomeWithItsViews() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity welcome = Robolectric.buildActivity(screen, launch).setup().get();

        assertEquals("WelcomeActivity", welcome.getClass().getSimpleName());
        for (int id : new int[]{R.id.txt_email, R.id.txt_password, R.id.btnLogin, R.id.btnRegister, R.id.btnFBLogin}) {
            assertTrue(welcome.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }
}

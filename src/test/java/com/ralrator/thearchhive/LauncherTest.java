/*
 * Boots the launcher activity and checks that it lands on the welcome screen with its email,
 * password, login, register and Facebook-login views all visible.
 */
package com.ralrator.thearchhive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

public class LauncherTest extends AppTestCase {

    @Test
    public void launcherOpensWelcomeWithItsViews() throws Exception {
        Activity welcome = startLauncher();

        assertEquals("WelcomeActivity", welcome.getClass().getSimpleName());
        for (int id : new int[]{R.id.txt_email, R.id.txt_password, R.id.btnLogin, R.id.btnRegister, R.id.btnFBLogin}) {
            assertTrue(welcome.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }
}

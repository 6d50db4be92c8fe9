package com.jallarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jallarix.Activity.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the server stand-in, then the manifest's Application (CnmApplication) and its launcher (WelcomeActivity),
 * as the README's start command runs them. The update check finds no newer version and, with no one logged in
 * before, the splash opens the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public final WithServer server = new WithServer();

    @Test
    public void theLauncherOpensTheLoginScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CnmApplication);

        Activity screen = AppDriver.launch(Long.getLong("start.ms", 4000));
        System.out.println(AppDriver.describe(screen));

        assertEquals(LoginActivity.class, screen.getClass());
    }
}

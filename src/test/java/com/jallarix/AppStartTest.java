package com.jallarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jallarix.Activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the manifest's Application (CnmApplication) and its launcher (WelcomeActivity), as the README's start
 * command runs them. With no server answering, the splash falls through to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theLauncherOpensTheLoginScreenWhenNoServerAnswers() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CnmApplication);

        Activity screen = AppDriver.launch(Long.getLong("start.ms", 4000));
        System.out.println(AppDriver.describe(screen));

        assertEquals(LoginActivity.class, screen.getClass());
    }
}

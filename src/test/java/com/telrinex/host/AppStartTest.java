/*
 * Starts the app from its launcher through Host and checks which screen follows the splash. On a
 * first run that is the welcome pages, and after them MainActivity with the first-run flag cleared
 * and its home text shown. A later start goes straight to MainActivity. The shadows below make
 * background finds and saves fail; they are public so other tests can list them in @Config.
 */
package com.telrinex.host;

import android.app.Activity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.telrinex.utils.PreferenceHelper;
import com.telrinex.view.enter.MainActivity;
import com.telrinex.view.enter.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstRunShowsWelcomeThenMainWithHomePageAndLaterRunsGoStraightToMain() {
        Activity welcome = Host.startFromLauncher();
        assertTrue(welcome instanceof WelcomeActivity);

        // passWelcome taps the button on the last page, and follow waits up to 2000 ms of looper
        // time for the next screen.
        Activity main = Host.follow(StartApp.passWelcome(welcome), 2000);
        assertTrue(main instanceof MainActivity);
        assertFalse(PreferenceHelper.getFirstInApp());
        assertTrue(Host.visibleTexts(main.getWindow().getDecorView()).contains("最新资讯"));

        // The flag cleared above makes this second start behave like a later run.
        assertTrue(Host.startFromLauncher() instanceof MainActivity);
    }

    @Test
    @Config(shadows = {OfflineQueries.class, OfflineSaves.class})
    public void startWithoutNetworkStillLeavesTheSplash() {
        assertTrue(Host.startFromLauncher() instanceof WelcomeActivity);
    }

    /** Background queries fail as with the network down. */
    @Implements(AVQuery.class)
    public static class OfflineQueries {
        @Implementation
        protected void findInBackground(FindCallback<?> callback) {
            // Hands the callback no result and an AVException, as a failed network request would.
            callback.internalDone(null, new AVException(0, "network down"));
        }
    }

    /** Background saves fail as with the network down. */
    @Implements(AVObject.class)
    public static class OfflineSaves {
        @Implementation
        protected void saveInBackground(SaveCallback callback) {
            // Callers may pass no callback, so the failure is only reported when one is given.
            if (callback != null) {
                callback.internalDone(null, new AVException(0, "network down"));
            }
        }
    }
}

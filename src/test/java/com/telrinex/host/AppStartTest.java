package com.telrinex.host;

import android.app.Activity;

import com.telrinex.utils.PreferenceHelper;
import com.telrinex.view.enter.MainActivity;
import com.telrinex.view.enter.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstRunShowsWelcomeThenMainWithHomePageAndLaterRunsGoStraightToMain() {
        Activity welcome = Host.startFromLauncher();
        assertTrue(welcome instanceof WelcomeActivity);

        Activity main = Host.follow(StartApp.passWelcome(welcome), 2000);
        assertTrue(main instanceof MainActivity);
        assertFalse(PreferenceHelper.getFirstInApp());
        assertTrue(Host.visibleTexts(main.getWindow().getDecorView()).contains("最新资讯"));

        assertTrue(Host.startFromLauncher() instanceof MainActivity);
    }
}

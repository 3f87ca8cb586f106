package com.telrinex.host;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.telrinex.view.enter.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): runs the app in its host from the launcher, lets the main looper run until
 * the screen after the splash shows, prints it and its texts and saves its picture under target/start/.
 * On a first run that screen is the welcome pages; the run then passes them, as a user would, and shows
 * the main screen too. Run with {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity shown = Host.startFromLauncher();
        show(shown);
        if (shown instanceof WelcomeActivity) {
            show(Host.follow(passWelcome(shown), 2000));
        }
    }

    /** Swipes to the last welcome page and taps its button. */
    static Activity passWelcome(Activity welcome) {
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        Host.run(200);
        Host.click(welcome, "立即体验");
        return welcome;
    }

    private static void show(Activity activity) throws Exception {
        File picture = new File("target/start/" + activity.getClass().getSimpleName() + ".png");
        Host.savePicture(activity, picture);
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.println("Texts: " + Host.visibleTexts(activity.getWindow().getDecorView()));
        System.out.println("Picture: " + picture.getAbsolutePath());
    }
}

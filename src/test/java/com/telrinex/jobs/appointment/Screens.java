package com.telrinex.jobs.appointment;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.health.app.leancloud.CloudFixture;
import com.telrinex.host.Host;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;

import java.util.List;

/** Moves between the appointment screens as a user does: rows, list items, dialog buttons, results back. */
abstract class Screens extends CloudFixture {

    /** Background work runs where it is subscribed, so a run of the looper sees its results. */
    @Before
    public void ioInPlace() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    /** Clicks the view {@code id} and shows the screen it starts. */
    static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        return Host.follow(from, 1000);
    }

    /** Taps the row of list {@code listId} that shows {@code text}. */
    static void pick(Activity screen, int listId, String text) {
        ListView list = screen.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.find(list.getChildAt(i), text) != null) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                Host.run(300);
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Opens the picker of row {@code rowId}, taps its item {@code text} and hands the result back. */
    static void choose(Activity form, int rowId, int listId, String text) {
        Activity picker = open(form, rowId);
        pick(picker, listId, text);
        Host.back(form, picker);
    }

    /** Opens the editing screen of row {@code rowId}, types {@code text}, saves, and hands the result back if it closed. */
    static Activity enter(Activity form, int rowId, int editId, String text) {
        Activity screen = open(form, rowId);
        ((EditText) screen.findViewById(editId)).setText(text);
        Host.click(screen, "保存");
        if (screen.isFinishing()) Host.back(form, screen);
        return screen;
    }

    static List<String> dialogTexts() {
        return Host.visibleTexts(Host.dialog());
    }

    static void tapInDialog(String text) {
        View button = Host.find(Host.dialog(), text);
        assertNotNull(text + " not in " + dialogTexts(), button);
        button.performClick();
        Host.run(1000);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

}

package com.baidu.game.publish.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evtalix.connector.SdkTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: plays the system's part for the SDK's screens. It starts each screen the top one
 * starts (pausing the one below) and hands each finished screen's result back down; a test types,
 * ticks and clicks on the top screen by view id name.
 */
public final class Screens {
    /**
     * chain.get(0) is the root screen; the last entry is the screen on top.
     */
    private final List<ActivityController<? extends Activity>> chain = new ArrayList<>();
    /** requests.get(i) started chain.get(i + 1). */
    private final List<Intent> requests = new ArrayList<>();

    public Screens(ActivityController<? extends Activity> root) {
        chain.add(root);
    }

    /**
     * Does at most one thing per call: builds a screen the top one started, or else pops a top
     * screen that is finishing. A start found on the top screen wins over its finishing.
     */
    public void step() {
        ActivityController<? extends Activity> top = chain.get(chain.size() - 1);
        Intent next = shadowOf(top.get()).getNextStartedActivity();
        // An intent with no component, such as an implicit view intent, names no screen to build
        // and is left unhandled.
        if (next != null && next.getComponent() != null) {
            top.pause();
            requests.add(next);
            chain.add(Robolectric.buildActivity(activityClass(next), next).setup());
        } else if (top.get().isFinishing() && chain.size() > 1) {
            chain.remove(chain.size() - 1);
            Intent request = requests.remove(requests.size() - 1);
            top.pause().stop().destroy();
            ActivityController<? extends Activity> below = chain.get(chain.size() - 1);
            // The root never receives a result; only screens below that this helper started do.
            if (chain.size() > 1) {
                shadowOf(below.get()).receiveResult(request, shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
            }
            // A screen below that is itself finishing stays paused, and the next step pops it.
            if (!below.get().isFinishing()) {
                below.resume();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // An intent naming a class that isn't on the test classpath fails the test.
            throw new AssertionError(e);
        }
    }

    /** Runs the screens and the main looper until the condition holds (15 s at most). */
    public boolean until(BooleanSupplier condition) {
        // Each poll advances the chain by a single step, so a flow of several screens takes
        // several polls.
        return SdkTestSupport.waitFor(() -> {
            step();
            return condition.getAsBoolean();
        }, 15000);
    }

    public Activity top() {
        return chain.get(chain.size() - 1).get();
    }

    public View view(String id) {
        Activity a = top();
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    public void type(String id, String text) {
        EditText e = (EditText) view(id);
        e.requestFocus();
        e.setText(text);
    }

    public void click(String id) {
        // performClick returns false when the view has no click listener, so the assertion catches
        // a dead view; the id names the failure.
        assertTrue(id, view(id).performClick());
    }
}

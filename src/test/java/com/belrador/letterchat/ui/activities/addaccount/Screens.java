package com.belrador.letterchat.ui.activities.addaccount;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrador.letterchat.TestApp;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the account job tests share: following the app from screen to screen. */
final class Screens {
    private Screens() {
    }

    /** Runs the app until it starts an activity, which must be of the class expected. */
    static Intent next(final Activity activity, Class<?> expected) throws Exception {
        final Intent[] found = new Intent[1];
        TestApp.runUntil(() -> {
            Intent intent;
            while (found[0] == null && (intent = shadowOf(activity).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        assertNotNull("nothing started for " + expected.getSimpleName(), found[0]);
        assertEquals(expected.getName(), found[0].getComponent().getClassName());
        return found[0];
    }

    /** The texts a view tree shows (the root's own visibility aside, so a closed drawer can be read). */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out, true);
        return out;
    }

    private static void collect(View view, List<String> out, boolean root) {
        if (!root && view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out, false);
            }
        }
    }

    /** The first view of a class in a view tree. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

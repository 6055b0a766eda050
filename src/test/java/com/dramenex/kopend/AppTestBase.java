package com.dramenex.kopend;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the tests: an empty stand-in database with no listeners left from earlier tests,
 * and the steps a user takes (start a screen, tap a view, follow the screen it opened).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected DatabaseReference db;
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @Before
    public void emptyDatabase() throws Exception {
        // The database lives as long as the test sandbox: drop it with the listeners of earlier tests.
        Field instance = FirebaseDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        controllers.clear();
        db = FirebaseDatabase.getInstance().getReference();
        db.setValue(null);
    }

    /** What the database holds at path, read as the app reads it (a Map for a node, null when absent). */
    protected Object stored(String path) {
        final Object[] value = new Object[1];
        db.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many database listeners are attached. */
    protected static int listeners() {
        try {
            Field registrations = FirebaseDatabase.class.getDeclaredField("registrations");
            registrations.setAccessible(true);
            return ((Collection<?>) registrations.get(FirebaseDatabase.getInstance())).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Leaves the screen for good, as the system does once it has finished. */
    protected static void close(Activity screen) {
        controllers.remove(screen).pause().stop().destroy();
        idle();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    protected static void tap(View view) {
        view.performClick();
        idle();
    }

    /** Taps the view and starts the screen that the tap asked for, which must be the given one. */
    protected static <T extends Activity> T follow(Activity from, View view, Class<T> screen) {
        tap(view);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }
}

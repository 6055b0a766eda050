// Part of the in-memory stand-in for the Firebase Realtime Database client (used because the real server can't be had here).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * One in-memory tree per process. Writes replace the root copy-on-write, so snapshots handed out never
 * change. Events are computed at write/registration time and posted to the main looper.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private Object root; // null, a leaf, or an unmodifiable sorted map
    private final List<Registration> registrations = new ArrayList<>();
    private long lastPushMillis;
    private long pushCount;

    private static final class Registration {
        final Query query;
        final Object listener;
        final boolean child; // one object may be registered as both kinds of listener
        final boolean single;
        volatile boolean active = true;

        Registration(Query query, Object listener, boolean child, boolean single) {
            this.query = query;
            this.listener = listener;
            this.child = child;
            this.single = single;
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    synchronized Object read(List<String> path) {
        return Values.get(root, path);
    }

    /** Stores an already normalised value at path and tells the listeners whose view changed. */
    synchronized void write(List<String> path, Object value) {
        Object oldRoot = root;
        root = Values.put(root, path, 0, value);
        if (Objects.equals(oldRoot, root)) {
            return;
        }
        // All child events of a write go out before its value events.
        List<Registration> current = new ArrayList<>(registrations);
        for (int pass = 0; pass < 2; pass++) {
            for (Registration r : current) {
                if (r.single || r.child != (pass == 0)) {
                    continue;
                }
                Object oldView = r.query.view(oldRoot);
                Object newView = r.query.view(root);
                if (!Objects.equals(oldView, newView)) {
                    post(r, r.child ? childEvents(r, oldView, newView) : valueEvent(r, newView));
                }
            }
        }
    }

    synchronized void register(Query query, Object listener, boolean child, boolean single) {
        Registration r = new Registration(query, listener, child, single);
        registrations.add(r);
        Object view = query.view(root);
        if (child) {
            post(r, childEvents(r, null, view));
        } else if (single) {
            DataSnapshot snap = new DataSnapshot(query.getRef(), view);
            post(r, Collections.<Runnable>singletonList(() -> {
                unregister(r);
                ((ValueEventListener) listener).onDataChange(snap);
            }));
        } else {
            post(r, valueEvent(r, view));
        }
    }

    /** Removing through a query without a limit also removes the listener from limited queries at that path. */
    synchronized void unregister(Query query, Object listener, boolean child) {
        for (Registration r : new ArrayList<>(registrations)) {
            if (r.listener == listener && r.child == child && r.query.path.equals(query.path)
                    && (query.limit < 0 || query.limit == r.query.limit)) {
                unregister(r);
            }
        }
    }

    private synchronized void unregister(Registration r) {
        r.active = false;
        registrations.remove(r);
    }

    /** Fixed width and never decreasing, so each key sorts after every key made before it. */
    synchronized String nextPushKey() {
        lastPushMillis = Math.max(lastPushMillis, System.currentTimeMillis());
        return String.format(Locale.US, "-P%013d%012d", lastPushMillis, ++pushCount);
    }

    private static List<Runnable> valueEvent(Registration r, Object view) {
        DataSnapshot snap = new DataSnapshot(r.query.getRef(), view);
        return Collections.<Runnable>singletonList(() -> ((ValueEventListener) r.listener).onDataChange(snap));
    }

    /** Removals first, then additions and changes in key order, each with the key before it in the new view. */
    private static List<Runnable> childEvents(Registration r, Object oldView, Object newView) {
        ChildEventListener l = (ChildEventListener) r.listener;
        DatabaseReference ref = r.query.getRef();
        Map<String, Object> before = Values.children(oldView);
        Map<String, Object> after = Values.children(newView);
        List<Runnable> events = new ArrayList<>();
        for (Map.Entry<String, Object> e : before.entrySet()) {
            if (!after.containsKey(e.getKey())) {
                DataSnapshot snap = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                events.add(() -> l.onChildRemoved(snap));
            }
        }
        String prev = null;
        for (Map.Entry<String, Object> e : after.entrySet()) {
            Object old = before.get(e.getKey());
            DataSnapshot snap = new DataSnapshot(ref.child(e.getKey()), e.getValue());
            String prevKey = prev;
            if (old == null) {
                events.add(() -> l.onChildAdded(snap, prevKey));
            } else if (!old.equals(e.getValue())) {
                events.add(() -> l.onChildChanged(snap, prevKey));
            }
            prev = e.getKey();
        }
        return events;
    }

    /** Delivers the events in order on the main thread, dropping those left when the registration is removed. */
    private static void post(Registration r, List<Runnable> events) {
        if (events.isEmpty()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Runnable event : events) {
                if (r != null && !r.active) {
                    return;
                }
                event.run();
            }
        });
    }

    /** Posts a callback that belongs to no listener registration (a transaction's onComplete). */
    void postCallback(Runnable callback) {
        post(null, Collections.singletonList(callback));
    }
}

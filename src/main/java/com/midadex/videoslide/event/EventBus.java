/*
 * Maps each event type to its listeners. post copies the listener list under the lock, then calls
 * the listeners outside it. The calls run directly when post runs on the main thread; otherwise
 * they go through a Handler on the main looper. So a listener off the main thread is called after
 * post has returned.
 */
package com.midadex.videoslide.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's event bus: listeners register for an event type and get every event posted under it.
 * An event posted on the main thread is delivered at once; one posted on another thread is
 * delivered on the main thread, since listeners update views.
 */
public class EventBus {
    private static EventBus instance;

    /**
     * Keyed by event type. A type's list is created on its first registration and stays, possibly
     * empty, after every listener has unregistered.
     */
    private final Map<Integer, List<EventListener>> listeners = new HashMap<Integer, List<EventListener>>();
    private Handler mainHandler;

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    /**
     * Registering the same listener twice for a type has no effect; it is still called once per
     * event.
     */
    public synchronized void register(int type, EventListener listener) {
        List<EventListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<EventListener>();
            listeners.put(type, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void unregister(int type, EventListener listener) {
        List<EventListener> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * Returns at once when no one listens, so data is simply dropped.
     */
    public void post(int type, Object data) {
        final Event event = new Event(type, data);
        final List<EventListener> targets;
        synchronized (this) {
            List<EventListener> list = listeners.get(type);
            if (list == null || list.isEmpty()) {
                return;
            }
            // Snapshot taken under the lock. A listener may register or unregister during delivery
            // without disturbing the loop, and one removed after this point is still called for
            // this event.
            targets = new ArrayList<EventListener>(list);
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(targets, event);
        } else {
            synchronized (this) {
                // The main-thread Handler is made lazily, on the first post from another thread.
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(targets, event);
                }
            });
        }
    }

    private static void deliver(List<EventListener> targets, Event event) {
        for (EventListener listener : targets) {
            listener.onEvent(event);
        }
    }
}

/*
 * Callback for the event bus: onEvent receives each Event of the types the listener registered
 * for, on the main thread.
 */
package com.midadex.videoslide.event;

public interface EventListener {
    void onEvent(Event event);
}

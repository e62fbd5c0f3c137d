package com.midadex.videoslide.event;

/**
 * One message of the app's event bus: its type (the number it was posted under) and the object
 * posted with it.
 */
public class Event {
    private final int type;
    private final Object data;

    public Event(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}

package com.midadex.videoslide.util;

/** A shared instance counted by its users: each getInstance is paired with one release. */
public class ResourceManager {

    private static ResourceManager instance;
    private static int users;

    public static synchronized ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        users++;
        return instance;
    }

    public void release() {
        synchronized (ResourceManager.class) {
            if (users > 0 && --users == 0) {
                instance = null;
            }
        }
    }
}

// Stand-in for Android's hidden multipart classes (com.android.internal.http.multipart): thin
// classes that hand the work on to Apache httpmime.
package com.android.internal.http.multipart;

import org.apache.http.entity.mime.content.ContentBody;

/**
 * One named part of a multipart/form-data body.
 */
public abstract class Part {
    private final String name;

    protected Part(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Name must not be null");
        }
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The httpmime body that carries this part's content.
     */
    abstract ContentBody toContentBody();
}

package com.midadex.videoslide.util;

import java.util.UUID;

public class RequestIdUtil {

    /** A new unique id for one server request. */
    public static String create() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

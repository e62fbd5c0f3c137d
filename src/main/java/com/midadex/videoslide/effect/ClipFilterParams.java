package com.midadex.videoslide.effect;

import java.io.Serializable;

/**
 * A filter on a clip: the filter's place in the filter list (index), its engine id (filterId) and
 * the time it covers (s).
 */
public class ClipFilterParams implements Serializable {
    private static final long serialVersionUID = 1L;
    public int index;
    public int filterId;
    public float startTime;
    public float endTime;
}

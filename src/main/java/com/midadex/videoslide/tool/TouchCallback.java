package com.midadex.videoslide.tool;

/**
 * Touch hooks of a list row; each does nothing unless overridden.
 */
public interface TouchCallback {
}

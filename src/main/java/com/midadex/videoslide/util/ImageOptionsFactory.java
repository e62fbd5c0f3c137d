/*
 * Builds Universal Image Loader display options from one placeholder resource and three flags for
 * memory cache, disk cache and EXIF handling. Each call chains a fresh Builder and returns a new
 * options object, so no state is shared between calls.
 */
package com.midadex.videoslide.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageOptionsFactory {

    /** Options that show placeholderRes while loading, for an empty url and on failure. */
    public static DisplayImageOptions createOptions(int placeholderRes, boolean cacheInMemory,
            boolean cacheOnDisk, boolean considerExif) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk)
                .considerExifParams(considerExif)
                .build();
    }
}

/*
 * Sorts VolumeClip objects by their startTime field; the order flag picks the direction.
 */
package com.midadex.videoslide.util.superlistviewandgridview;

import com.midadex.videoslide.effect.VolumeClip;

import java.util.Comparator;

/** Orders volume clips by start time: ascending for order 1, descending otherwise. */
public class FxStartTimeComparator implements Comparator<VolumeClip> {

    private final int order;

    public FxStartTimeComparator(int order) {
        this.order = order;
    }

    @Override
    public int compare(VolumeClip a, VolumeClip b) {
        int result = a.startTime < b.startTime ? -1 : (a.startTime == b.startTime ? 0 : 1);
        // Any order other than 1 flips the sign: start times 2 and 5 give -1 for ascending and 1
        // otherwise.
        return order == 1 ? result : -result;
    }
}

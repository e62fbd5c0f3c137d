// Stand-in for the native video engine (hl.productor.fxlib.effects): the pan/zoom motion of image
// clips. The stand-in only records the motion type chosen for the track.
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.TrackHolder;
import hl.productor.fxlib.VideoTrack;

public class MoveEffect extends FxEffect {
    /** 0 none, 1 random, 2 random but not square, 3 all to the left. */
    private int moveType = 0;

    public MoveEffect() {
    }

    public static void apply(MoveEffect effect, VideoTrack track, TrackHolder holder, int fxType) {
        if (effect == null || track == null || holder == null) {
            throw new IllegalStateException("no track to move");
        }
        effect.moveType = fxType;
    }
}

// Stand-in for the native video engine (hl.productor.fxlib): the media sources of a timeline, one
// per clip (by path and place on the timeline), and the cache of decoded images.
package hl.productor.fxlib;

import com.midadex.videoslide.effect.MediaClip2;

import java.util.ArrayList;
import java.util.List;

public class TrackHolder {
    public List<FxEngine> imageCache = new ArrayList<FxEngine>();

    private final ArrayList<FxEngine> mediaList = new ArrayList<FxEngine>();

    public TrackHolder() {
    }

    /** The source of clip, created on first use; it takes the clip's current type and times. */
    public synchronized FxEngine obtain(MediaClip2 clip) {
        if (clip == null) {
            return null;
        }
        FxEngine e = findByClip(clip);
        if (e == null) {
            e = FxEngine.create(clip);
            mediaList.add(e);
        } else {
            e.clip = clip;
            e.type = clip.type;
        }
        return e;
    }

    public synchronized FxEngine findByClip(MediaClip2 clip) {
        if (clip == null) {
            return null;
        }
        for (FxEngine e : mediaList) {
            MediaClip2 c = e.clip;
            if (c == clip || (c != null && c.path != null && c.path.equals(clip.path)
                    && c.gVideoClipStartTime == clip.gVideoClipStartTime)) {
                return e;
            }
        }
        return null;
    }

    public synchronized FxEngine findByTexture(GlRender texture) {
        if (texture == null) {
            return null;
        }
        for (FxEngine e : mediaList) {
            if (e.getTexture() == texture) {
                return e;
            }
        }
        return null;
    }

    public synchronized ArrayList<FxEngine> getMediaList() {
        return new ArrayList<FxEngine>(mediaList);
    }

    public synchronized int size() {
        return mediaList.size();
    }

    public synchronized FxEngine get(int index) {
        return mediaList.get(index);
    }
}

// Stand-in for the native video engine (hl.productor.fxlib): the timeline of a render view, with
// its effect items, clip items (transitions over clip textures) and layer items (images).
package hl.productor.fxlib;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class VideoTrack {
    private final ArrayList<EffectItem> effectItems = new ArrayList<EffectItem>();
    private final ArrayList<EffectItem> clipItems = new ArrayList<EffectItem>();
    private final ArrayList<EffectItem> layerItems = new ArrayList<EffectItem>();
    private int renderMode = 0;

    public synchronized void addEffectItem(EffectItem item) {
        effectItems.add(item);
    }

    public synchronized void addClipItem(EffectItem item) {
        clipItems.add(item);
    }

    /** Layer items are kept in layer order, lower layers first. */
    public synchronized void addLayerItem(EffectItem item, int layer) {
        item.layer = layer;
        int i = layerItems.size();
        while (i > 0 && layerItems.get(i - 1).layer > layer) {
            i--;
        }
        layerItems.add(i, item);
    }

    public synchronized void clearAll() {
        effectItems.clear();
        clipItems.clear();
        layerItems.clear();
    }

    public synchronized void clearClipItems() {
        clipItems.clear();
    }

    public synchronized void removeEffectItems(int type) {
        removeType(effectItems, type);
    }

    public synchronized void removeClipItems(int type) {
        removeType(clipItems, type);
    }

    private static void removeType(ArrayList<EffectItem> items, int type) {
        for (Iterator<EffectItem> it = items.iterator(); it.hasNext(); ) {
            if (it.next().getEffectType() == type) {
                it.remove();
            }
        }
    }

    public synchronized void setRenderMode(Context context, int mode) {
        renderMode = mode;
    }

    /** Adds the items active at time to active, and those starting within the next second to upcoming. */
    public synchronized void collectClipItems(float time, Vector<EffectItem> active, Vector<EffectItem> upcoming) {
        collect(clipItems, time, active, upcoming);
    }

    public synchronized void collectEffectItems(float time, Vector<EffectItem> active, Vector<EffectItem> upcoming) {
        collect(effectItems, time, active, upcoming);
    }

    public synchronized void collectLayerItems(float time, Vector<EffectItem> active, Vector<EffectItem> upcoming) {
        collect(layerItems, time, active, upcoming);
    }

    private static void collect(ArrayList<EffectItem> items, float time, Vector<EffectItem> active, Vector<EffectItem> upcoming) {
        for (EffectItem item : items) {
            if (item.isActive(time)) {
                active.add(item);
            } else if (upcoming != null && item.getStartTime() > time && item.getStartTime() - time < 1f) {
                upcoming.add(item);
            }
        }
    }

    /** The end of the last item. */
    public synchronized float getDuration() {
        float d = 0f;
        for (EffectItem item : clipItems) {
            d = Math.max(d, item.getEndTime());
        }
        for (EffectItem item : effectItems) {
            d = Math.max(d, item.getEndTime());
        }
        for (EffectItem item : layerItems) {
            d = Math.max(d, item.getEndTime());
        }
        return d;
    }
}

// Stand-in for the native video engine (hl.productor.fxlib): an effect placed on the timeline from
// its start to its end time, with up to two input textures and their filters.
package hl.productor.fxlib;

public class EffectItem {
    private final FxEffect effect;
    private final float startTime;
    private final float endTime;
    private final GlRender[] inputs = new GlRender[2];
    private final FxEffect[] filters = new FxEffect[2];
    private int effectType = -1;
    int layer = 0;

    public EffectItem(FxEffect effect, float startTime, float endTime) {
        this.effect = effect;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /** Sets a parameter of fx; a null value (as with the closing "end" key) sets nothing. */
    public void setParam(FxEffect fx, int pin, String key, String value) {
        if (fx != null && key != null && value != null) {
            fx.params.put(key, value);
        }
    }

    public void setEffectType(int type) {
        effectType = type;
    }

    int getEffectType() {
        return effectType;
    }

    public void setInput(int pin, GlRender input) {
        if (pin >= 0 && pin < inputs.length) {
            inputs[pin] = input;
        }
    }

    public GlRender getInput(int pin) {
        return pin >= 0 && pin < inputs.length ? inputs[pin] : null;
    }

    public void setFilter(int pin, FxEffect filter) {
        if (pin >= 0 && pin < filters.length) {
            filters[pin] = filter;
        }
    }

    public FxEffect getEffect() {
        return effect;
    }

    public float getStartTime() {
        return startTime;
    }

    float getEndTime() {
        return endTime;
    }

    boolean isActive(float time) {
        return time >= startTime && time < endTime;
    }
}

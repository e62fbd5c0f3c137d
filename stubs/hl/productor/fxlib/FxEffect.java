// Stand-in for the native video engine (hl.productor.fxlib): an effect (transition, filter, text,
// sticker...). The stand-in draws nothing; it keeps the parameters it is given.
package hl.productor.fxlib;

import java.util.HashMap;

public class FxEffect {
    final HashMap<String, String> params = new HashMap<String, String>();

    public FxEffect() {
    }
}

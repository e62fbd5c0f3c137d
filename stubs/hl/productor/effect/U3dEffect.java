// Stand-in for the native video engine (hl.productor.effect): a 3D theme/transition effect loaded
// from its effect folder, placed with two matrices.
package hl.productor.effect;

import hl.productor.fxlib.FxEffect;

public class U3dEffect extends FxEffect {
    private final String path;
    private float[] centeredMatrix = null;
    private float[] straightMatrix = null;

    public U3dEffect(String path) {
        this.path = path;
    }

    public void setMatrix(float[] centered, float[] straight) {
        centeredMatrix = centered;
        straightMatrix = straight;
    }
}

// Stand-in for the native video engine (hl.productor.fxlib.effects): an image layer, from a bitmap
// or an image file.
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;

import hl.productor.fxlib.FxEffect;

public class ImageEffect extends FxEffect {
    private Bitmap bitmap = null;
    private String path = null;

    public ImageEffect() {
    }

    public void setBitmap(Bitmap bmp) {
        bitmap = bmp;
    }

    public void setPath(String p) {
        path = p;
    }
}

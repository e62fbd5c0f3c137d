// Stand-in for the native video engine (hl.productor.effect): the text image of a 3D theme's front
// or back part and the effect item that shows it.
package hl.productor.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.midadex.videoslide.effect.TextInfo;

import hl.productor.fxlib.EffectItem;

import java.io.File;

public class ThemeEffect {
    public Bitmap bitmap = null;
    public Bitmap waterBitmap = null;
    public boolean needUpdate = false;
    public EffectItem effectItem = null;

    /** Reuses old (or makes one) for item, with the theme text image rendered for info. */
    public static ThemeEffect obtain(ThemeEffect old, TextInfo info, EffectItem item) {
        ThemeEffect te = old != null ? old : new ThemeEffect();
        te.effectItem = item;
        if (info != null && info.textPath != null && new File(info.textPath).exists()) {
            if (te.bitmap != null && !te.bitmap.isRecycled()) {
                te.bitmap.recycle();
            }
            te.bitmap = BitmapFactory.decodeFile(info.textPath);
        }
        return te;
    }
}

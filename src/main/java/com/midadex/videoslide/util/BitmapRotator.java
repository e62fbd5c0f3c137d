package com.midadex.videoslide.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.ImageView;

public class BitmapRotator {

    /** Rotation in degrees from the image's EXIF orientation; 0 when there is none. */
    public static int readRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** Shows the view turned by degrees. */
    public static void rotate(int degrees, ImageView view) {
        view.setRotation(degrees);
    }

    /** A copy of src turned clockwise by degrees; src is recycled when recycleSrc is set. */
    public static Bitmap rotate(int degrees, Bitmap src, boolean recycleSrc) {
        if (src == null || degrees % 360 == 0) {
            return src;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        if (recycleSrc && rotated != src) {
            src.recycle();
        }
        return rotated;
    }
}

package com.midadex.videoslide.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds the request for the crop screen and reads its answer. The screen returns RESULT_OK with
 * the output Uri, RESULT_CANCELED when the user backs out, or RESULT_ERROR with the Throwable.
 */
public class UCrop {
    public static final int REQUEST_CROP = 0x6300;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    static final String EXTRA_INPUT_URI = "com.midadex.videoslide.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.midadex.videoslide.ucrop.OutputUri";
    static final String EXTRA_ASPECT_RATIO_X = "com.midadex.videoslide.ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.midadex.videoslide.ucrop.AspectRatioY";
    static final String EXTRA_MAX_SIZE_X = "com.midadex.videoslide.ucrop.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "com.midadex.videoslide.ucrop.MaxSizeY";
    static final String EXTRA_ERROR = "com.midadex.videoslide.ucrop.Error";

    private final Intent cropIntent = new Intent();

    private UCrop(Uri source, Uri destination) {
        cropIntent.putExtra(EXTRA_INPUT_URI, source);
        cropIntent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    /**
     * The picture at source is cropped and written to destination.
     */
    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /**
     * Width to height of the cropped area, e.g. 1, 1 for a square. Without it the whole picture is
     * kept.
     */
    public UCrop withAspectRatio(float x, float y) {
        cropIntent.putExtra(EXTRA_ASPECT_RATIO_X, x);
        cropIntent.putExtra(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    /**
     * The result is scaled down to fit inside width x height; it is never scaled up.
     */
    public UCrop withMaxResultSize(int width, int height) {
        cropIntent.putExtra(EXTRA_MAX_SIZE_X, width);
        cropIntent.putExtra(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public Intent getIntent(Context context) {
        cropIntent.setClass(context, UCropActivity.class);
        return cropIntent;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(getIntent(activity), REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }
}

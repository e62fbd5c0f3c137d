/*
 * Reads the input and output Uri plus an optional aspect ratio and size limit from the intent that
 * UCrop builds. It does the whole crop in onCreate through crop() and shows the result with Cancel
 * and OK buttons. A failure while cropping or saving ends the screen through finishWithError.
 * Cancel returns RESULT_CANCELED; OK writes the bitmap in saveAndFinish and returns RESULT_OK with
 * the output Uri. The picture is decoded twice, first for its size only and then subsampled.
 */
package com.midadex.videoslide.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crop screen started by UCrop: shows the picture cut to the centred area of the asked aspect
 * ratio and scaled to the asked maximum size; OK writes it to the output Uri (PNG when that Uri
 * ends in .png, else JPEG) and returns it.
 */
public class UCropActivity extends Activity {
    /**
     * Set in onCreate. saveAndFinish can only be reached after the null check there has passed,
     * and it writes the cropped field into this Uri.
     */
    private Uri outputUri;
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri inputUri = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        outputUri = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            // Both Uri are required. A missing one ends the screen with an error result before any
            // layout is built.
            if (inputUri == null || outputUri == null) {
                throw new IllegalArgumentException("Both input and output Uri must be given");
            }
            // Missing extras default to 0, which crop() treats as no ratio and no size limit. The
            // decode and crop run here on the main thread.
            cropped = crop(inputUri, intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0),
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0),
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0),
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
        } catch (Exception e) {
            // The screen finishes without a content view, so the caller sees only the error
            // result.
            finishWithError(e);
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView preview = new ImageView(this);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        preview.setImageBitmap(cropped);
        // Height 0 with weight 1 gives the preview all the space left above the button row.
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backing out gives the same result, since a finishing Activity returns
                // RESULT_CANCELED unless another code is set.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    /**
     * The largest centred area of ratio x:y (the whole picture when either is not positive),
     * scaled to fit maxWidth x maxHeight (no limit when either is not positive).
     */
    Bitmap crop(Uri source, float x, float y, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This decode reads only the size, not the pixels, so the area and sample size can be
        // worked out before the costly decode.
        decode(source, bounds);
        int width = bounds.outWidth;
        int height = bounds.outHeight;
        // A size of zero or below means the stream could not be read as a picture.
        if (width <= 0 || height <= 0) {
            throw new IOException("Cannot decode the picture: " + source);
        }
        int cropWidth = width;
        int cropHeight = height;
        if (x > 0 && y > 0) {
            float ratio = x / y;
            // A picture wider than the ratio keeps its full height and has its width cut;
            // otherwise it keeps its width and has its height cut. For 4000x3000 at 1:1 the ratio
            // is 1 and 4000/3000 > 1, so the area is 3000x3000.
            if ((float) width / height > ratio) {
                cropWidth = Math.max(1, Math.round(height * ratio));
            } else {
                cropHeight = Math.max(1, Math.round(width / ratio));
            }
        }
        float scale = 1f;
        if (maxWidth > 0 && maxHeight > 0) {
            // The min with 1 means a picture smaller than the limit is never enlarged. A 3000x3000
            // area with a 1080x1920 limit gives scale 0.36 and an output of 1080x1080.
            scale = Math.min(1f, Math.min((float) maxWidth / cropWidth, (float) maxHeight / cropHeight));
        }
        int outWidth = Math.max(1, Math.round(cropWidth * scale));
        int outHeight = Math.max(1, Math.round(cropHeight * scale));

        // Subsample as far as the crop area still covers the output size.
        int sample = 1;
        // The sample doubles while the area at the next sample still covers the output. For 3000
        // against 1080: 3000/2 = 1500 >= 1080 gives sample 2, then 3000/4 = 750 < 1080 stops the
        // loop. Only powers of two are tried, the values inSampleSize works in.
        while (cropWidth / (sample * 2) >= outWidth && cropHeight / (sample * 2) >= outHeight) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap decoded = decode(source, options);
        if (decoded == null) {
            throw new IOException("Cannot decode the picture: " + source);
        }
        // The decoder may round the subsampled size, so the area is mapped by the real factors.
        float fx = (float) decoded.getWidth() / width;
        // For 4000x3000 decoded at sample 2 to 2000x1500, fx = fy = 0.5. The 3000x3000 area then
        // starts at left (4000-3000)/2*0.5 = 250 and top 0.
        float fy = (float) decoded.getHeight() / height;
        Rect area = new Rect(Math.round((width - cropWidth) / 2f * fx), Math.round((height - cropHeight) / 2f * fy), 0, 0);
        // Right and bottom are capped at the decoded size so rounding cannot push the area past
        // the bitmap, which createBitmap would reject.
        area.right = Math.min(decoded.getWidth(), area.left + Math.max(1, Math.round(cropWidth * fx)));
        area.bottom = Math.min(decoded.getHeight(), area.top + Math.max(1, Math.round(cropHeight * fy)));
        Bitmap region = Bitmap.createBitmap(decoded, area.left, area.top, area.width(), area.height());
        Bitmap result = Bitmap.createScaledBitmap(region, outWidth, outHeight, true);
        // createBitmap and createScaledBitmap may return their source unchanged, so each
        // intermediate is recycled only when it differs from the bitmap passed on.
        if (region != decoded) {
            decoded.recycle();
        }
        if (result != region) {
            region.recycle();
        }
        return result;
    }

    private Bitmap decode(Uri source, BitmapFactory.Options options) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        // A null stream is turned into the same IOException as other read failures, so crop() and
        // onCreate handle it one way.
        if (in == null) {
            throw new IOException("Cannot open " + source);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            // Closed in finally so each of the two decodes releases its stream even when decoding
            // throws.
            in.close();
        }
    }

    private void saveAndFinish() {
        try {
            OutputStream out = getContentResolver().openOutputStream(outputUri);
            if (out == null) {
                throw new IOException("Cannot write " + outputUri);
            }
            try {
                String path = outputUri.getPath();
                // The format follows only the Uri path suffix, ignoring case: "crop.PNG" gives
                // PNG, while "crop.jpg" or a path without a suffix gives JPEG. Quality 90 applies
                // to JPEG; PNG is lossless and ignores it.
                boolean png = path != null && path.toLowerCase().endsWith(".png");
                cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // A failed write gives an error result instead of RESULT_OK, so the caller never gets
            // a Uri for a file that was not written.
            finishWithError(e);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, outputUri));
        finish();
    }

    private void finishWithError(Throwable error) {
        // The Throwable travels as a Serializable extra, which UCrop.getError reads back with its
        // cast.
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, error));
        finish();
    }
}

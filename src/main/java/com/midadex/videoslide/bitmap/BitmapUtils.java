/*
 * Static helpers that write Android bitmaps to PNG files or byte arrays, copy or fit them into new
 * ARGB_8888 bitmaps, and render text into transparent PNG images for text effects and subtitles.
 * Both save methods recycle the bitmap they are given once done, so a bitmap handed to them cannot
 * be used afterwards. Both render methods recycle the bitmap they create. The render methods
 * report the image they made by writing into the passed object: renderTextImage sets
 * textInfo.textPath and reuses a file already named by the same hash, while renderSubtitleBitmap
 * writes a fresh file on every call and stores only its name.
 */
package com.midadex.videoslide.bitmap;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.effect.TextInfo;
import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.util.DeviceUtil;
import com.midadex.videoslide.util.FileUtil;
import com.midadex.videoslide.util.SongIdUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.xvideo.videoeditor.database.TextEntity;

import text.measure.util.TextMeasurer;

public class BitmapUtils {
    // -----------------------------------------------------------------------------store
    // bitmap--------------------------------------------------------/
    public static void saveBitmapLowQuality(String path, Bitmap bitmap) {
        // Writes the bitmap as PNG at quality 30 and then recycles it. A null bitmap, or a null or
        // empty path, returns before anything is written or recycled.
        if (bitmap == null)
            return;
        if (path == null || path.equalsIgnoreCase(""))
            return;
        BufferedOutputStream os = null;
        try {
            // An existing file at the path is overwritten. A missing parent directory makes
            // FileOutputStream throw, which ends in the FileNotFoundException branch.
            File file = new File(path);
            os = new BufferedOutputStream(
                    new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.PNG, 30, os);
            os.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file handle on every path. A close error is only
            // printed, so the recycle step below still runs.
            closeQuietly(os);
        }

        // The caller hands over ownership: the bitmap is recycled here even when the file could
        // not be opened or written, so it must not be drawn or saved again.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    // -----------------------------------------------------------------------------store
    // bitmap--------------------------------------------------------/
    public static void saveBitmap(String path, Bitmap bitmap) {
        // Same steps as saveBitmapLowQuality but at quality 100, including recycling the caller's
        // bitmap at the end, even after a failed write.
        if (bitmap == null)
            return;
        if (path == null || path.equalsIgnoreCase(""))
            return;
        BufferedOutputStream os = null;
        try {
            File file = new File(path);
            os = new BufferedOutputStream(
                    new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(os);
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Lets the save methods close a possibly null stream in finally without a second try block. An
     * IOException on close is printed and swallowed.
     */
    private static void closeQuietly(OutputStream os) {
        if (os == null)
            return;
        try {
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------scale
    // bitmap-------------------------------------------------------/
    public static Bitmap scaleBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
        // Returns a new dstWidth by dstHeight ARGB_8888 bitmap. The source is not recycled and
        // stays with the caller. The image is drawn from the top-left corner, and any area not
        // covered stays transparent.
        if (bitmap == null) {
            return null;
        }
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        Bitmap newBitmap = null;

        newBitmap = Bitmap.createBitmap(dstWidth, dstHeight,
                Bitmap.Config.ARGB_8888);
        if (newBitmap != null) {
            Canvas canvas = new Canvas(newBitmap);
            Rect src = new Rect(0, 0, originalWidth, originalHeight);

            Rect dst = new Rect();
            // Each side that already fits keeps its size, and each side that is too large is
            // squeezed to the target; no side is enlarged. For example, 800x200 into 400x300 is
            // drawn 400x200, 800x600 fills 400x300, and 200x100 stays 200x100.
            if (originalWidth <= dstWidth && originalHeight <= dstHeight) {
                dst.set(src);
            } else if (originalHeight > dstHeight &&
                    originalWidth <= dstWidth) {
                dst.set(0, 0, originalWidth, dstHeight);
            } else if (originalHeight <= dstHeight &&
                    originalWidth > dstWidth) {
                dst.set(0, 0, dstWidth, originalHeight);
            } else if (originalHeight > dstHeight &&
                    originalWidth > dstWidth) {
                dst.set(0, 0, dstWidth, dstHeight);
            }

            Paint paint = null;
            canvas.drawBitmap(bitmap, src, dst, paint);
        }
        return newBitmap;
    }

    /**
     * Makes a same-size pixel copy, drawn 1:1 from the same rectangle. The copy is always
     * ARGB_8888, whatever the source config, and the source is left to the caller.
     */
    public static Bitmap copyBitmap(Bitmap srcBitmap) {
        if (srcBitmap == null) {
            return null;
        }
        int originalWidth = srcBitmap.getWidth();
        int originalHeight = srcBitmap.getHeight();
        Bitmap newBitmap = null;

        newBitmap = Bitmap.createBitmap(originalWidth, originalHeight,
                Bitmap.Config.ARGB_8888);
        if (newBitmap != null) {
            Canvas canvas = new Canvas(newBitmap);
            Rect rect = new Rect(0, 0, originalWidth, originalHeight);

            Paint paint = null;
            canvas.drawBitmap(srcBitmap, rect, rect, paint);
        }
        return newBitmap;
    }

    /**
     * Encodes the bitmap as PNG in memory and returns the bytes, or null for a null bitmap. The
     * bitmap is not recycled.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        byte[] result = null;
        if (bitmap != null) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                result = baos.toByteArray();
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 渲染 画图滤镜文字图片
     *
     * @param newPath  ：文字 滤镜存放的目录
     * @param textInfo ：文字 滤镜片段 信息
     * @return result:如果 返回true,表示有新的图片产生或者以前就存在图片；false 表示 不能产生文字 图片
     * 只需要 用到textInfo.textPath 即可
     */
    public static boolean renderTextImage(String newPath,
                                          TextInfo textInfo) {
        String filePath = "";
        OutputStream outStream = null;
        Bitmap bitmap = null;
        boolean result = true;
        try {
            // An empty or null title needs no image: textPath is cleared to an empty string and
            // the call still counts as success.
            if (TextUtils.isEmpty(textInfo.textTitle)) {
                filePath = "";
                textInfo.textPath = filePath;
                return result;
            }

            newPath = newPath + StoragePaths.textDir;

            FileUtil.createDir(newPath);
            // The file name is a hash of the effect path, the device info and the title, so the
            // same text and effect on the same device map to one file that is rendered once.
            // textColor and textWhRatio are not part of the key, so a change to only those finds
            // the earlier file.
            String textW = SongIdUtil.hash(textInfo.u3dEffectPath +
                    DeviceUtil.getDeviceInfo(VideoEditorApplication
                            .getAppContext()) + textInfo.textTitle);
            filePath = newPath + textW + ".png";
            if (FileUtil.exists(filePath)) {
                textInfo.textPath = filePath;
                result = true;
                return result;
            }
            // Fixed 50 px font. Only wh[1] from the measurement is used, as the bitmap height, and
            // the width is that height divided by textWhRatio. For example, a height of 60 with a
            // ratio of 0.25 gives 240x60.
            int textSize = 50;
            int[] wh = TextMeasurer.measureText(textInfo.textTitle, textSize,
                    null);
            int newWidth = Math.round(wh[1] / textInfo.textWhRatio);
            int newHeight = wh[1];
            bitmap = Bitmap.createBitmap(newWidth, newHeight,
                    Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);// 把canvas设置为透明色
            Paint paint = new Paint();
            paint.setStyle(Style.FILL);
            paint.setColor(textInfo.textColor);
            paint.setTextSize(textSize);
            // With CENTER alignment, the x given to drawText is the middle of the text, so
            // newWidth / 2 centres it horizontally.
            paint.setTextAlign(Align.CENTER);
            paint.setAntiAlias(true);
            // The y is the baseline, placed 15 px below the vertical middle; for a 60 px high
            // bitmap that is 45.
            canvas.drawText(textInfo.textTitle, newWidth / 2,
                    newHeight / 2 + 15, paint);
            // The PNG is written only when no file with the hash name exists. textPath is set only
            // after compress has returned.
            outStream = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            LogUtil.log("xxw", "ok");
            textInfo.textPath = filePath;
            result = true;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
            return result;
        } finally {
            // This finally block runs after each return above, closing the stream and recycling
            // the temporary bitmap. The empty-title and existing-file returns reach it with both
            // still null.
            try {
                if (outStream != null) {
                    outStream.close();
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 渲染 画图滤镜文字图片 *支持换行显示
     */
    public static boolean renderSubtitleBitmap(TextEntity textEntity,
                                               int glViewWidth) {

        String filePath = "";
        String outFilePath = "";
        OutputStream outStream = null;
        Bitmap bitmap = null;
        boolean result = true;

        try {
            // An empty title returns true without creating a file and leaves subtitleTextPath
            // unchanged.
            if (TextUtils.isEmpty(textEntity.title)) {
                return result;
            }

            String newPath = StoragePaths.getSubtitleTextDir();
            FileUtil.createDir(newPath);
            // The current time is part of the hash, so every call gets a new file name even for
            // identical input; nothing is reused as in renderTextImage.
            String textW = SongIdUtil.hash(textEntity.subtitleU3dPath
                    + System.currentTimeMillis() + textEntity.font_type
                    + textEntity.title + textEntity.color + glViewWidth);
            outFilePath = textW + ".png";

            filePath = newPath + outFilePath;
            // The lines are split only to count them for the font-size choice. The layout below
            // wraps the full title itself.
            String[] titleArray = textEntity.title.split("\n");

            // Starting font size: 300, 200 or 120 for views at least 2048, 1440 or 1080 wide.
            // Below 1080 it is 60, or 30 when the title has more than two lines or over 20
            // characters; for example, width 720 with three lines starts at 30.
            float textSize = 60;
            if (glViewWidth >= 2048) {
                textSize = 300;
            } else if (glViewWidth >= 1440) {
                textSize = 200;
            } else if (glViewWidth >= 1080) {
                textSize = 120;
            } else if (titleArray.length > 2 || textEntity.title.length() > 20) {
                textSize = 30;
            }

            // ratio makes the bitmap width glViewWidth times subtitleInitScale and keeps the
            // stored text box's aspect. For example, width 1080, scale 0.5 and a 200x50 box give
            // ratio 2.7 and a 540x135 bitmap.
            float ratio = glViewWidth * textEntity.subtitleInitScale
                    / textEntity.subtitleTextWidth;

            int newWidth = Math.round(textEntity.subtitleTextWidth * ratio);
            int newHeight = Math.round(textEntity.subtitleTextHeight * ratio);

            bitmap = Bitmap.createBitmap(newWidth, newHeight,
                    Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);// 把canvas设置为透明色
            LogUtil.log("SubtitleByStyle",
                    "getSubtitleStyleTextBitMap() width = " + newWidth
                            + " | height = " + newHeight + " | glViewWidth: "
                            + glViewWidth);
            TextPaint paint = new TextPaint();
            paint.setStyle(Style.FILL);
            paint.setColor(textEntity.color);
            paint.setAntiAlias(true);
            if (textEntity.font_type != null) {
                paint.setTypeface(VideoEditorApplication.getTypeface(
                        textEntity.font_type));
            }
            // subtitleTextAlign 1, 2 and 3 map to normal, centre and opposite alignment; any other
            // value keeps centre.
            Alignment alignment = Alignment.ALIGN_CENTER;
            switch (textEntity.subtitleTextAlign) {
                case 1:
                    alignment = Alignment.ALIGN_NORMAL;
                    break;
                case 2:
                    alignment = Alignment.ALIGN_CENTER;
                    break;
                case 3:
                    alignment = Alignment.ALIGN_OPPOSITE;
                    break;
            }

            // Shrinks the font until the wrapped layout fits the bitmap height: by 1 while the
            // size is 6 or more, then by 0.1. It stops once the text fits or the size is no longer
            // above 0.1. For example, a 120 start whose layout is 200 high in a 135 high bitmap
            // tries 119, then 118, and so on.
            while (true) {
                paint.setTextSize(textSize);

                // The layout wraps at newWidth, so only its height needs checking. A new
                // StaticLayout is built for each size because line breaks are computed when it is
                // constructed.
                StaticLayout staticLayout = new StaticLayout(textEntity.title, paint,
                        newWidth, alignment, 1.0f,
                        0.0f, false);


                LogUtil.log("SubtitleByStyle",
                        "getSubtitleStyleTextBitMap() staticLayout.getHeight() = "
                                + staticLayout.getHeight() + " | fontSize = "
                                + textSize);
                int textHeight = staticLayout.getHeight();
                if (textHeight > newHeight && textSize > 0.1f) {
                    if (textSize < 6) {  //小的字号，比如6 5 4 3 2 1 0.9 0.8 0.7 0.6 0.5 0.4 0.3 0.2 0.1
                        textSize = textSize - 0.1f;
                    } else {  //大的字号，每次减1
                        textSize = textSize - 1f;
                    }
                } else {
                    //居中
                    canvas.translate(0.0f,
                            Math.abs(textHeight - newHeight) / 2.0f);
                    // The translate above moves the layout down by half the height difference; for
                    // example, 100 px of text in a 135 px bitmap starts 17.5 px down. The draw
                    // filter then turns on anti-aliasing and bitmap filtering for the draw.
                    canvas.setDrawFilter(
                            new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                                    | Paint.FILTER_BITMAP_FLAG));
                    staticLayout.draw(canvas);
                    break;
                }
            }
            // The file is written only after the layout is drawn. On success, subtitleTextPath
            // receives only the file name, without the subtitle directory.
            outStream = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            LogUtil.log("SubtitleByStyle", "getSubtitleStyleTextBitMap() ok");
            textEntity.subtitleTextPath = outFilePath;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Recycles each bitmap that is not null, not kept and not recycled yet. */
    public static void recycleAllBut(Bitmap kept, Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            // Bitmaps are compared by identity, so recycleAllBut(a, a, b, null) recycles only b.
            // An already recycled bitmap is skipped, so passing one twice is harmless.
            if (bitmap != null && bitmap != kept && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}

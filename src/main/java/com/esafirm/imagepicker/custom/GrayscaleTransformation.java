/*
 * Converts a bitmap to grayscale for Glide by drawing it onto a same-size pooled bitmap through a
 * colour matrix with zero saturation. The fixed ID string is hashed into the disk cache key so
 * that cached grayscale results are stored apart from untransformed ones.
 */
package com.esafirm.imagepicker.custom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class GrayscaleTransformation extends BitmapTransformation {
    private static final String ID = "GrayscaleTransformation()";

    public GrayscaleTransformation() {

    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Falls back to ARGB_8888 when the source reports no config, so the pool request always
        // has a valid config.
        Bitmap.Config config =
                toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        // The output keeps the source's own width and height; outWidth and outHeight are not used.
        Bitmap bitmap = pool.get(toTransform.getWidth(), toTransform.getHeight(), config);

        Canvas canvas = new Canvas(bitmap);
        ColorMatrix saturation = new ColorMatrix();
        saturation.setSaturation(0f);

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(saturation));
        canvas.drawBitmap(toTransform, 0, 0, paint);

        return bitmap;
    }

    @Override public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes());
    }
}

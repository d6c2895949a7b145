/*
 * Stand-in for OpenCV's Android helper class, whose native library needs Android's own runtime
 * and cannot run here. It holds the two members the app calls and does their pixel work with
 * OpenCV's Java API and Android's Bitmap.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

public class Utils {

    /** Reads an image file in OpenCV's BGR order, as imread does. */
    public static Mat loadResource(String path, int flags) {
        return Imgcodecs.imread(path, flags);
    }

    /** Copies an RGBA, RGB or grey 8-bit Mat into an ARGB_8888 bitmap of the same size. */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int width = mat.cols(), height = mat.rows(), channels = mat.channels();
        byte[] data = new byte[width * height * channels];
        mat.get(0, 0, data);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int p = i * channels;
            int r = data[p] & 0xff;
            int g = channels >= 3 ? data[p + 1] & 0xff : r;
            int b = channels >= 3 ? data[p + 2] & 0xff : r;
            int a = channels == 4 ? data[p + 3] & 0xff : 0xff;
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}

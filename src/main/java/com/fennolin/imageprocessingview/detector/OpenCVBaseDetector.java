/*
 * Wraps a native detector through a long handle. The constructor creates the detector from a
 * marker style code. processImage passes the native addresses of an image and an output rectangle
 * matrix. release destroys the detector.
 */
package com.fennolin.imageprocessingview.detector;

import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;

public class OpenCVBaseDetector {

    /**
     * Zero before creation and after release.
     */
    private long mNativeObj = 0;

    public OpenCVBaseDetector(MarkerStyle style) {
        mNativeObj = nativeCreateObject(style.value);
    }

    public void processImage(Mat image, MatOfRect kvKeyPoints) {
        nativeProcessImage(mNativeObj, image.getNativeObjAddr(), kvKeyPoints.getNativeObjAddr());
    }

    public void release() {
        nativeDestroyObject(mNativeObj);
        // Zeroing the field marks the handle as released.
        mNativeObj = 0;
    }

    private static native long nativeCreateObject(int style);

    private static native void nativeDestroyObject(long thiz);

    private static native void nativeProcessImage(long thiz, long mat_addr_rgba, long mat_addr_keypoints);
}

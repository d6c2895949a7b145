/*
 * Base activity that runs an OpenCV detector over a Mat, shows the result in an ImageView scaled
 * to fit a container, and lays mask views over the detected rectangles. Subclasses must call
 * initialize before processingImage or any touch handling, and they supply maskColor,
 * currentMarker and isReversed. processingImage does its image work on a new thread and posts
 * every view change back through runOnUiThread. A settings bottom sheet changes the marker or the
 * reversed flag and then reruns processing. Touch dispatch pans and pinch-zooms the container and
 * springs it back inside its bounds on release.
 */
package com.fennolin.imageprocessingview;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennolin.imageprocessingview.controls.ImageSettingBottomSheet;
import com.fennolin.imageprocessingview.controls.MarkerBottomSheet;
import com.fennolin.imageprocessingview.controls.ReversedMaskView;
import com.fennolin.imageprocessingview.detector.MarkerStyle;
import com.fennolin.imageprocessingview.detector.OpenCVBaseDetector;
import com.fennolin.imageprocessingview.utils.IpvUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.imgcodecs.Imgcodecs;

public abstract class ImageProcessActivityBase extends AppCompatActivity implements View.OnTouchListener {
    /**
     * Colour used for every mask view and for the reversed mask.
     */
    protected int maskColor;
    private View scrollView;
    private View bgView;
    private ProgressBar progressBar;
    private View progressBarBgView;
    private ImageView imageView;
    private Bitmap bitmap;
    private MyScaleGestureDetector mScaleGestureDetector = null;
    /**
     * Finger spacing recorded at the second pointer-down; a zoom gesture starts only when it
     * exceeds THRESHOLD.
     */
    private double oldDist;
    private double newDist;
    public MarkerStyle currentMarker;
    /**
     * NONE lets touches reach child views such as the masks. DRAG and ZOOM make dispatchTouchEvent
     * consume the event.
     */
    private TouchMode touchMode;
    private ImageSettingBottomSheet bottomSheet;
    /**
     * Touch-down point and the container's position at that moment; a drag moves the container by
     * the finger's offset from these values.
     */
    private float downX;
    private float downY;
    private float originX;
    private float originY;
    /**
     * Distance of the touch-down point from the view origin, compared against the current distance
     * during ACTION_MOVE to detect a drag.
     */
    private double origPos;
    /**
     * Pixel tolerance used both for the two-finger spacing and for the drag detection.
     */
    private final static float THRESHOLD = 2.0f;

    private OpenCVBaseDetector detector;
    private Mat image;
    /**
     * Set to 0 on touch-down and to 1 on each move.
     */
    private int actionBarStatus = 0;
    /**
     * When true, one ReversedMaskView covers the whole image instead of one mask view per
     * rectangle.
     */
    protected boolean isReversed = false;
    private ReversedMaskView reversedMask;

    private enum TouchMode {
        NONE,
        DRAG,
        ZOOM
    }

    static {
        // Loads the native library when the class is first initialised, so it is present before
        // any instance runs detection.
        System.loadLibrary("opencv_detectors");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paints the window's decor view black and shows an up arrow with an empty title when an
        // action bar exists.
        setActivityBackgroundColor(IpvUtils.getColor(ImageProcessActivityBase.this, R.color.colorBlack));
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle("");
        }
    }

    /**
     * Stores the views and source Mat, registers this activity as the container's touch listener
     * and builds the scale detector and bottom sheet. The bottom sheet starts from whatever
     * currentMarker and isReversed hold at this call, so set them first.
     */
    public void initialize(Mat img, ImageView imgView, View scView, ConstraintLayout bgV, ProgressBar prB, View prBBgView) {
        image = img;
        scrollView = scView;
        scrollView.setOnTouchListener(this);
        progressBar = prB;
        progressBarBgView = prBBgView;
        bgView = bgV;
        imageView = imgView;
        mScaleGestureDetector = new MyScaleGestureDetector(this);
        bottomSheet = new ImageSettingBottomSheet(ImageProcessActivityBase.this);
        bottomSheet.setInitMarker(currentMarker);
        bottomSheet.setReversed(isReversed);
    }

    public abstract void onMarkerChangedCallback(MarkerStyle marker);
    public abstract void onSettingChangedCallback(int changeId, int settingValue);

    public void processingImage(final MarkerStyle markerStyle) {
        new Thread(new Runnable() {
            @Override
            public void run() {
            // Runs wait for each other, so each run's clearing is posted after the previous run's
            // masks and before its own.
            synchronized (ImageProcessActivityBase.this) {
            // Shows the progress overlay and removes every child of bgView except the first,
            // clearing masks from the previous run. With only one child, nothing is removed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBarBgView.setVisibility(View.VISIBLE); // prevent user's touch.
                    ((ConstraintLayout)bgView).removeViews(1, ((ConstraintLayout) bgView).getChildCount() - 1);
                }
            });

            Log.d("ImageProcess", "Imageview0: " + imageView.getWidth() + "," + imageView.getHeight());
            currentMarker = markerStyle;
            detector = new OpenCVBaseDetector(currentMarker);
            final MatOfRect boundingBoxes = new MatOfRect();
            // TODO: is copying Mat every-time necessary ?
            final Mat imageMat = new Mat();
            // The detector gets a fresh copy each run, so `image` stays unchanged and a rerun with
            // another marker starts from the original pixels.
            image.copyTo(imageMat);
            detector.processImage(imageMat, boundingBoxes);
            // The detector's output in imageMat becomes an ARGB bitmap with the Mat's own
            // dimensions.
            bitmap = Bitmap.createBitmap(imageMat.width(), imageMat.height(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(imageMat, bitmap);

            // Container size in pixels. It is read on the worker thread, and zero sizes would make
            // the scale ratios infinite.
            float scFW = scrollView.getWidth();
            float scFH = scrollView.getHeight();
            double scale = 1.0;
            double scX = imageMat.width() / scFW;
            double scY = imageMat.height() / scFH;
            // The scale is the larger of the two image-to-container ratios, so the image fits both
            // ways. Example: image 1000x2000 in a 1000x1600 container gives scX 1 and scY 1.25, so
            // scale is 1.25.
            if (scX > scY) {
                scale = scX;
            } else {
                scale = scY;
            }
            // A scale below 1 means the image is smaller than the container on both axes. Example:
            // image 500x400 in 1000x1600 gives scale 0.5, and the bitmap is enlarged to 1000x800.
            if (scale < 1.0) { // resizing image to fit the screen
                bitmap = Bitmap.createScaledBitmap(bitmap, (int)(imageMat.width() / scale), (int)(imageMat.height() / scale), true);
            }
            // Horizontal centring offset. With the 1000x2000 image above, the shown width is 1600
            // and offsetX = (1000 - 1600) / 2 = -300; a 400x800 image in the same container gives
            // scale 0.5 and offsetX 100 / 2 = 0 after upscaling to 800x1600... in general it is
            // half the unused width.
            final double offsetX = (scFW - (imageMat.width() / scale)) / 2.0;
            final double finalScale = scale;
            final Bitmap shownBitmap = bitmap;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(shownBitmap);
                    Log.d("ImageProcess", "Imageview: " + imageView.getWidth() + "," + imageView.getHeight());
                    // Detected rectangles are in source-image pixels and are divided by finalScale
                    // to get view pixels.
                    Rect[] rects = boundingBoxes.toArray();
                    Log.d("ImageProcess", "Rect array length: " + rects.length);
                    // One clickable, opaque mask view is added to bgView for each rectangle.
                    if (isReversed == false) {
                        reversedMask = null;
                        for (int i = 0; i < rects.length; i++) {
                            View maskObj = new View(ImageProcessActivityBase.this);
                            // (w + scale) / scale equals w / scale + 1, so each mask is one pixel
                            // larger before truncation. Example: width 200 at scale 2 gives 101.
                            maskObj.setLayoutParams(new ViewGroup.LayoutParams((int) ((rects[i].width + finalScale) / finalScale), (int) ((rects[i].height + finalScale) / finalScale)));
                            maskObj.setBackgroundColor(maskColor);
                            double tX = rects[i].x / finalScale;
                            // The centring offset is only added when the image was not upscaled.
                            // For scale < 1, bgView and imageView take the bitmap's width further
                            // down.
                            if(finalScale >= 1.0) {
                                tX = tX + offsetX;
                            }
                            double tY = rects[i].y / finalScale;
                            maskObj.setTranslationX((float) tX);
                            maskObj.setTranslationY((float) tY);
                            maskObj.setAlpha(1.0f);
                            // Tapping a mask switches it between hidden and shown. Any alpha of
                            // 0.1 or less counts as hidden.
                            maskObj.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (v.getAlpha() <= 0.1) {
                                        v.setAlpha(1.0f);
                                    } else {
                                        v.setAlpha(0.0f);
                                    }
                                }
                            });
                            ((ConstraintLayout)bgView).addView(maskObj);
                        }
                    } else {
                        // Reversed mode gives the rectangles in view coordinates, relative to the
                        // image's top-left corner, to a single ReversedMaskView. That view is
                        // shifted by offsetX itself.
                        RectF[] rectTable = new RectF[rects.length];
                        for (int i=0; i<rects.length; i++) {
                            rectTable[i] = new RectF((float)(rects[i].x / finalScale), (float)(rects[i].y / finalScale),
                                    (float)((rects[i].x + rects[i].width) / finalScale), (float)((rects[i].y + rects[i].height) / finalScale));
                        }

                        reversedMask = new ReversedMaskView(ImageProcessActivityBase.this, null, maskColor);
                        reversedMask.setRectangles(rectTable);
                        // The reversed mask spans the whole scaled image, with the same one-pixel
                        // enlargement used for single masks.
                        reversedMask.setLayoutParams(new ViewGroup.LayoutParams((int)((imageMat.width() + finalScale) / finalScale), (int)((imageMat.height() + finalScale) / finalScale)));
                        double tX = 0.0;
                        if (finalScale >= 1.0) {
                            tX = tX + offsetX;
                        }
                        reversedMask.setTranslationX((float)tX);
                        reversedMask.setTranslationY(0.0f);
                        reversedMask.setAlpha(1.0f);
                        reversedMask.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.getAlpha() <= 0.1) {
                                    v.setAlpha(1.0f);
                                } else {
                                    v.setAlpha(0.0f);
                                }
                            }
                        });
                        ((ConstraintLayout)bgView).addView(reversedMask);
                    }

                    // With an upscaled image, the ImageView is narrowed to the bitmap's width so
                    // that mask coordinates match the drawn image.
                    if (finalScale < 1.0) { // resizing image to fit the screen
                        ConstraintLayout.LayoutParams imgViewLp = (ConstraintLayout.LayoutParams)imageView.getLayoutParams();
                        imgViewLp.width = shownBitmap.getWidth();
                        imageView.setLayoutParams(imgViewLp);
                    }

                    ConstraintLayout.LayoutParams bgViewLp = (ConstraintLayout.LayoutParams)bgView.getLayoutParams();
                    if (finalScale < 1.0) {
                        bgViewLp.width = shownBitmap.getWidth();
                    }
                    // bgView copies the ImageView's currently laid-out height, and also its width
                    // when the image was upscaled.
                    bgViewLp.height = imageView.getHeight();
                    bgView.setLayoutParams(bgViewLp);

                    // Hiding the overlay makes touches reach the image and masks again.
                    progressBar.setVisibility(View.INVISIBLE);
                    progressBarBgView.setVisibility(View.INVISIBLE);
                    imageMat.release();
                    boundingBoxes.release();
                }
            });
            }
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_image, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The listeners are reassigned every time the sheet opens. Both of them reprocess the
        // image and close the sheet.
        if (id == R.id.action_settings) {
            bottomSheet.onMarkerChangeListener = new MarkerBottomSheet.OnMarkerChangeListener() {
                @Override
                public void onMarkerChanged(View v, MarkerStyle markerStyle) {
                    currentMarker = markerStyle;
                    // The subclass is notified before processing starts, so it can react to the
                    // new marker first.
                    onMarkerChangedCallback(markerStyle);
                    processingImage(markerStyle);
                    bottomSheet.dismiss();
                }
            };
            bottomSheet.onSettingChangeListener = new ImageSettingBottomSheet.OnSettingChangeListener() {
                @Override
                public void onSettingChanged(int changeId, int settingValue) {
                    // Any positive setting value turns reversed mode on; zero or a negative value
                    // turns it off. The changeId is only passed on to the subclass.
                    if (settingValue > 0) {
                        isReversed = true;
                    } else {
                        isReversed = false;
                    }
                    onSettingChangedCallback(changeId, settingValue);
                    processingImage(currentMarker);
                    bottomSheet.dismiss();
                }
            };
            bottomSheet.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Before initialize, events go only to the scale detector if one exists. Otherwise nothing
        // is dispatched and false is returned.
        if (scrollView == null) {
            if (mScaleGestureDetector != null) {
                return mScaleGestureDetector.gestureScale.onTouchEvent(ev);
            } else {
                return false;
            }
        }
        float scrX = scrollView.getWidth();
        float scrY = scrollView.getHeight();
        float scale = scrollView.getScaleX();
        // diffX and diffY are the extra size added by scaling, and the container may pan by half
        // of it each way. Example: width 1000 at scale 1.5 gives diffX 500, so translation runs
        // from -250 to 250.
        float diffX = scale * scrX - scrX;
        float diffY = scale * scrY - scrY;
        boolean canX = diffX > 0;
        boolean canY = diffY > 0;
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            // A new gesture resets the mode and records the start positions.
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                originX = scrollView.getX();
                originY = scrollView.getY();
                actionBarStatus = 0;
                origPos = calculatePosition(downX, downY);
                touchMode = TouchMode.NONE;
                break;

            // A second finger switches to zoom only if the two pointers are more than THRESHOLD
            // pixels apart.
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(ev);
                if (oldDist > THRESHOLD) {
                    touchMode = TouchMode.ZOOM;
                    Log.d("Scale", "mode is Zoom");
                }
                break;

            case MotionEvent.ACTION_MOVE:
                actionBarStatus = 1;
                // The drag test compares distances from the top-left corner, not the finger's
                // displacement. Example: down at (30,40) gives 50, and a move to (33,40) gives
                // about 52.2, which exceeds 2 and becomes a drag.
                double currentPos = calculatePosition(ev.getX(), ev.getY());
                if (currentPos - origPos > THRESHOLD || currentPos - origPos < -THRESHOLD) {
                    touchMode = TouchMode.DRAG;
                    Log.d("Scale", "mode is Drag");
                }

                float dx = 0;
                float dy = 0;
                // These give how far each edge of the container has moved past its allowed half of
                // the slack; a negative value means it has passed the limit.
                float xnegMov = (diffX / 2) - scrollView.getX();
                float xposMov = (diffX / 2) + scrollView.getX();
                float ynegMov = (diffY / 2) - scrollView.getY();
                float yposMov = (diffY / 2) + scrollView.getY();

                if (touchMode == TouchMode.DRAG) {
                    dx = ev.getX() - downX;
                    dy = ev.getY() - downY;
                    // Once an edge has gone more than a fifth of the container size past its
                    // limit, further movement in that direction is dropped on that axis.
                    if ((xnegMov <= -scrX / 5 && dx > 0) || (xposMov <= -scrX / 5 && dx < 0)) {
                        dx = 0;
                    }
                    if ((ynegMov <= -scrY / 5 && dy > 0) || (yposMov <= -scrY / 5 && dy < 0)) {
                        dy = 0;
                    }

                    // Panning happens only while zoomed in, and only on axes where the scaled size
                    // exceeds the container.
                    if (scale > 1) {
                        if (dx != 0 && canX)
                            scrollView.setTranslationX(dx + originX);
                        if (dy != 0 && canY)
                            scrollView.setTranslationY(dy + originY);
                    }
                }
                break;

            // Releasing any finger while zoomed animates an overshooting edge back to the limit.
            // Example: getX 300 with diffX 500 gives xnegTo0 -50, so the container animates to
            // 250.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                if (scale > 1) {
                    float xnegTo0 = (diffX / 2) - scrollView.getX();
                    float xposTo0 = (diffX / 2) + scrollView.getX();
                    float ynegTo0 = (diffY / 2) - scrollView.getY();
                    float yposTo0 = (diffY / 2) + scrollView.getY();
                    if (canX) {
                        if (xnegTo0 < 0) {
                            ObjectAnimator translationX = ObjectAnimator.ofFloat(scrollView, "translationX", scrollView.getX(), scrollView.getX() + xnegTo0);
                            translationX.start();
                        } else if (xposTo0 < 0) {
                            ObjectAnimator translationX = ObjectAnimator.ofFloat(scrollView, "translationX", scrollView.getX(), scrollView.getX() - xposTo0);
                            translationX.start();
                        }
                    }
                    if (canY) {
                        if (ynegTo0 < 0) {
                            ObjectAnimator translationY = ObjectAnimator.ofFloat(scrollView, "translationY", scrollView.getY(), scrollView.getY() + ynegTo0);
                            translationY.start();
                        } else if (yposTo0 < 0) {
                            ObjectAnimator translationY = ObjectAnimator.ofFloat(scrollView, "translationY", scrollView.getY(), scrollView.getY() - yposTo0);
                            translationY.start();
                        }
                    }
                } else {
                    // When not zoomed in, the container snaps straight back to its origin.
                    scrollView.setX(0);
                    scrollView.setY(0);
                }
                break;

            default:
                break;
        }
        // Every event also goes to the pinch detector. The event is consumed while dragging or
        // zooming, which keeps taps from reaching the mask views mid-gesture.
        mScaleGestureDetector.gestureScale.onTouchEvent(ev);
        if (touchMode == TouchMode.NONE) {
            return super.dispatchTouchEvent(ev);
        } else {
            return true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        onTouchEvent(event);
        return false;
    }
    /**
     * 触碰两点间距离
     */
    private double spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    /**
     * 取手势中心点
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * 计算点到原点的距离
     */
    private double calculatePosition(float x, float y) {
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Shows the settings layout as a focusable popup at the bottom of the screen, with a
     * translucent dark background and a custom animation.
     */
    private void showPopwindow() {
        final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.imageview_setting,null);

        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        CheckBox cb_detector_underline = view.findViewById(R.id.detector_underline);
        cb_detector_underline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        // The cancel view is looked up in the activity's layout, and the dismiss action is
        // attached only when it is found there.
        TextView btnCancel = findViewById(R.id.tv_cancel);
        if (btnCancel != null) {
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });
        }
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                System.out.println("popWindow消失");
            }
        });
    }

    /**
     * Turns pinch span changes into a scale factor applied to the container. preScale holds the
     * factor left by the last finished gesture.
     */
    public class MyScaleGestureDetector implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener
    {
        private float preScale = 1f;
        private float scale;
        public ScaleGestureDetector gestureScale;
        public MyScaleGestureDetector(Context context)
        {
            gestureScale = new ScaleGestureDetector(context, this);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            gestureScale.onTouchEvent(event);
            return true;
        }

        /**
         * ScaleGestureDetector keeps its previous span while onScale returns false, so span1 stays
         * the span at gesture start. The change is therefore cumulative from preScale. Example:
         * preScale 1 and span 100 to 150 gives 1.5.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float span1 = detector.getPreviousSpan();
            float span2 = detector.getCurrentSpan();
            if (span2 < span1) {
                scale = preScale - ((span1 - span2) / 100.0f);
            } else {
                scale = preScale + ((span2 - span1) / 100.0f);
            }
            // Factors of 0.5 or less are computed but never applied to the view.
            if (scale > 0.5) {
                scrollView.setScaleX(scale);
                scrollView.setScaleY(scale);
            }
            Log.d("Scale", "Scale: " + scrollView.getScaleX());
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Saves the factor the view shows, so the next pinch continues from it, not from 1.
            preScale = scrollView.getScaleX();
        }
    }

    /**
     * Colours the decor view, which shows behind all content.
     */
    public void setActivityBackgroundColor(int color) {
        View view = getWindow().getDecorView();
        view.setBackgroundColor(color);
    }

    /**
     * Sets or clears only the translucent-status bit, leaving the other window flags unchanged.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Decodes an asset into an OpenCV Mat by re-encoding it as PNG and passing the bytes to
     * imdecode. The flag is the OpenCV read mode, and the result follows OpenCV's channel order,
     * not Android's.
     */
    public Mat loadResourceFromAsset(String inputImage, int flag) throws IOException {
        InputStream is = this.getAssets().open(inputImage);
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        is.close(); // dispose
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so re-encoding keeps the decoded pixels exactly; the quality value does
        // not affect PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        // The encoded bytes are wrapped as a single-row 8-bit Mat, the input form imdecode takes,
        // and are released once decoded.
        Mat imageMat = new Mat(1, stream.size(), CvType.CV_8U);
        imageMat.put(0, 0, stream.toByteArray());
        stream.close(); // dispose
        Mat orig = Imgcodecs.imdecode(imageMat, flag);
        imageMat.release();  // dispose
        return orig;
    }
}

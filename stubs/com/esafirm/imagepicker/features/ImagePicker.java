/*
 * Small replacement for the image picker library, which is not served here. It keeps just the
 * members the app calls and hands on to Android's own intents: the gallery is ACTION_GET_CONTENT
 * for images (several allowed), the camera ACTION_IMAGE_CAPTURE into a file of the app's. Their
 * results become Images whose path is a file the app can read; picked content that has no file
 * path is copied into the app's files first. The look-and-feel options of the library have no
 * meaning for Android's pickers and are taken and ignored.
 */
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ImagePicker {
    static final int RC_GALLERY = 4301;
    static final int RC_CAMERA = 4302;

    private static Context appContext;
    private static File pendingCapture;
    private final Activity activity;

    private ImagePicker(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    public static CameraOnly cameraOnly() {
        return new CameraOnly();
    }

    public ImagePicker language(String language) {
        return this;
    }

    public ImagePicker returnMode(ReturnMode mode) {
        return this;
    }

    public ImagePicker folderMode(boolean folderMode) {
        return this;
    }

    public ImagePicker includeVideo(boolean includeVideo) {
        return this;
    }

    public ImagePicker toolbarArrowColor(int color) {
        return this;
    }

    public ImagePicker toolbarFolderTitle(String title) {
        return this;
    }

    public ImagePicker toolbarImageTitle(String title) {
        return this;
    }

    public ImagePicker toolbarDoneButtonText(String text) {
        return this;
    }

    /**
     * Ignored here. The library shows this list as preselected, but Android's gallery intent opens
     * with nothing chosen.
     */
    public ImagePicker origin(ArrayList<Image> images) {
        return this;
    }

    /**
     * Ignored here, unlike the library, where this sets the folder a camera picture is saved in.
     * This stub's camera always writes under the app's files, in "camera".
     */
    public ImagePicker imageFullDirectory(String path) {
        return this;
    }

    public void start() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, RC_GALLERY);
    }

    public static class CameraOnly {
        public void start(Activity activity) {
            appContext = activity.getApplicationContext();
            File dir = new File(appContext.getFilesDir(), "camera");
            dir.mkdirs();
            pendingCapture = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            Uri output = FileProvider.getUriForFile(appContext,
                    appContext.getPackageName() + ".imagepicker.provider", pendingCapture);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, output)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, RC_CAMERA);
        }
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return resultCode == Activity.RESULT_OK && (requestCode == RC_GALLERY || requestCode == RC_CAMERA);
    }

    /** The pictures a result carries; the camera's result is the file it was asked to write. */
    public static List<Image> getImages(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        List<Image> images = new ArrayList<>();
        if (uris.isEmpty() && pendingCapture != null && pendingCapture.exists()) {
            images.add(new Image(pendingCapture.getName(), pendingCapture.getPath()));
        }
        pendingCapture = null;
        for (Uri uri : uris) {
            Image image = toImage(uri);
            if (image != null) images.add(image);
        }
        return images;
    }

    private static Image toImage(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new Image(uri.getLastPathSegment(), uri.getPath());
        }
        String name = uri.getLastPathSegment();
        ContentResolver resolver = appContext.getContentResolver();
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) name = cursor.getString(0);
        }
        File dir = new File(appContext.getFilesDir(), "picked/" + UUID.randomUUID());
        dir.mkdirs();
        File file = new File(dir, name);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (IOException | NullPointerException e) {
            return null;
        }
        return new Image(name, file.getPath());
    }
}

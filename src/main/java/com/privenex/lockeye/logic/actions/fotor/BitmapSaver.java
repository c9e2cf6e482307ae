package com.privenex.lockeye.logic.actions.fotor;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.privenex.lockeye.App;
import com.privenex.taflib.helpers.Logger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Keeps the alarm pictures and map snapshots in the app's pictures folder.
 */
public class BitmapSaver {
    public static String TAG = BitmapSaver.class.getSimpleName();

    private static File getPicturesDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir;
    }

    /**
     * Where the camera writes; savePicture moves the capture away before the next alarm.
     */
    public static File getCaptureDestination() {
        return new File(getPicturesDir(App.getContext()), "capture.jpg");
    }

    public static Uri savePicture(File capture) {
        File picture = new File(getPicturesDir(App.getContext()), "alarm_" + System.currentTimeMillis() + ".jpg");
        if (!capture.renameTo(picture)) {
            Logger.logTagged(TAG, "savePicture failed " + capture);
            return Uri.fromFile(capture);
        }
        return Uri.fromFile(picture);
    }

    public static String saveBitmap(Context context, Bitmap bitmap) {
        File file = new File(getPicturesDir(context), "map_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Logger.reportException(e);
        }
        return file.getAbsolutePath();
    }

    /**
     * A row without a photo gives an empty Uri, which deletes nothing.
     */
    public static void deleteImage(Uri uri) {
        String path = uri.getPath();
        if (path != null && !path.isEmpty()) {
            new File(path).delete();
        }
    }
}

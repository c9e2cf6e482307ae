// Stands in for com.commonsware.cwac.cam2.CameraActivity (CWAC cam2, not served) and the camera
// itself: it writes a plain image, at the quality asked, to the MediaStore.EXTRA_OUTPUT file,
// calls onPictureTaken, sets RESULT_OK with the output Uri and finishes.
package com.commonsware.cwac.cam2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends Activity {
    private static final String EXTRA_FACING = "cwac_cam2_facing";
    private static final String EXTRA_FOCUS_MODE = "cwac_cam2_focus_mode";
    private static final String EXTRA_FLASH_MODE = "cwac_cam2_flash_mode";
    private static final String EXTRA_ORIENTATION_LOCK_MODE = "cwac_cam2_olock_mode";
    private static final String EXTRA_QUALITY = "cwac_cam2_quality";
    private static final String EXTRA_CONFIRM = "cwac_cam2_confirm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        int quality = getIntent().getIntExtra(EXTRA_QUALITY, 100);

        // Unlike the library's activity, no camera is opened, and the facing, focus, flash,
        // orientation-lock and confirm extras are never read. Instead, a 320 by 240 dark grey JPEG
        // at the given quality, or 100 when none is set, is written to the output path.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        onPictureTaken(output);
        setResult(RESULT_OK, new Intent().setData(output));
        finish();
    }

    /**
     * Called once the picture is written to output; a subclass acts on it here.
     */
    protected void onPictureTaken(Uri output) {
    }

    public static class IntentBuilder {
        private final Intent result;

        public IntentBuilder(Context context) {
            result = new Intent(context, CameraActivity.class);
        }

        public IntentBuilder facing(Facing facing) {
            result.putExtra(EXTRA_FACING, facing);
            return this;
        }

        public IntentBuilder focusMode(FocusMode focusMode) {
            result.putExtra(EXTRA_FOCUS_MODE, focusMode);
            return this;
        }

        public IntentBuilder to(File file) {
            result.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            return this;
        }

        public IntentBuilder flashMode(FlashMode flashMode) {
            result.putExtra(EXTRA_FLASH_MODE, flashMode);
            return this;
        }

        public IntentBuilder orientationLockMode(OrientationLockMode mode) {
            result.putExtra(EXTRA_ORIENTATION_LOCK_MODE, mode);
            return this;
        }

        public IntentBuilder quality(int quality) {
            result.putExtra(EXTRA_QUALITY, quality);
            return this;
        }

        public IntentBuilder skipConfirm() {
            result.putExtra(EXTRA_CONFIRM, false);
            return this;
        }

        public Intent build() {
            return result;
        }
    }
}

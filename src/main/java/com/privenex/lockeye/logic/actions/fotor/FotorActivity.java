package com.privenex.lockeye.logic.actions.fotor;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.commonsware.cwac.cam2.CameraActivity;

/**
 * The camera screen that an alarm opens; the picture's Uri goes back to the alarm's receiver.
 */
public class FotorActivity extends CameraActivity {
    public static String KEY_PICTURE_URI = "pictureUri";

    @Override
    protected void onPictureTaken(Uri output) {
        ResultReceiver receiver = getIntent().getParcelableExtra("extraReceiver");
        if (receiver != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(KEY_PICTURE_URI, output);
            receiver.send(Activity.RESULT_OK, bundle);
        }
    }
}

/*
 * Resolves a readable file name for a Uri. For content Uris it reads the DISPLAY_NAME column of
 * the provider's first row. Otherwise, or when that yields nothing, it takes the last segment of
 * the Uri path.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

public class FileNameUtils {
    public static String TAG = FileNameUtils.class.getSimpleName();

    public static String getDisplayName(Context context,Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    // Closed in finally so the cursor is released even if reading the column
                    // throws.
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            // For a path of /storage/pics/a.jpg the cut is at the last slash and the result is
            // a.jpg; a path without a slash is returned whole.
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }
}

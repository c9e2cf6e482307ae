// Stands in for android.support.v7.app.AppCompatDialog (appcompat, not served): the
// framework's AlertDialog, so that the v7 AlertDialog stand-in can extend it.
package android.support.v7.app;

import android.content.Context;

/**
 * Extends the platform AlertDialog here; appcompat's AppCompatDialog extends plain Dialog.
 */
public class AppCompatDialog extends android.app.AlertDialog {

    protected AppCompatDialog(Context context, int theme) {
        super(context, theme);
    }
}

// Stands in for android.support.v4.content.ContextCompat (support library, not served):
// hands on to the framework's Context.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        // Needs API 23 here; the support method also answers below it.
        return context.checkSelfPermission(permission);
    }
}

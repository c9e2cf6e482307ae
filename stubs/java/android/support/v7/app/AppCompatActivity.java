// Stands in for android.support.v7.app.AppCompatActivity (appcompat, not served): r7's
// FragmentActivity with the framework's action bar behind getSupportActionBar().
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        // A new wrapper is made on each call here; appcompat returns the same action bar each
        // time.
        return actionBar == null ? null : new ActionBar(actionBar);
    }
}

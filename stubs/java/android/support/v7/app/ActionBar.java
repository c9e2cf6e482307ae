// Stands in for android.support.v7.app.ActionBar (appcompat, not served): wraps the
// framework's android.app.ActionBar.
package android.support.v7.app;

import android.graphics.drawable.Drawable;

public class ActionBar {
    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setTitle(CharSequence title) {
        actionBar.setTitle(title);
    }

    public void setLogo(Drawable logo) {
        actionBar.setLogo(logo);
    }
}

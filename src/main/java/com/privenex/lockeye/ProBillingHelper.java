package com.privenex.lockeye;

import android.app.Activity;

import com.privenex.taflib.helpers.BillingHelper;

/**
 * The Pro upgrade; the unlocked flag is kept in the settings.
 */
public class ProBillingHelper extends BillingHelper {
    // The publisher's licence key is not part of this source: with this placeholder every
    // purchase fails the library's signature check.
    static String LICENSE_KEY = "no-license-key";
    static String PRODUCT_ID = "pro_upgrade";

    public ProBillingHelper(Activity activity) {
        super(activity, LICENSE_KEY, PRODUCT_ID);
    }

    @Override
    protected boolean isProUnlocked() {
        return App.getSettings().isProUnlocked();
    }

    @Override
    protected void setProUnlocked(boolean value) {
        App.getSettings().setProUnlocked(value);
    }
}

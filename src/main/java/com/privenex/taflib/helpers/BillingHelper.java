/*
 * Wraps a BillingProcessor to sell and restore one in-app product that unlocks a pro state. The
 * constructor starts initialization. onBillingInitialized then marks billing ready and, when
 * auto-upgrade is on, compares the ownership the store reports with isProUnlocked(), recreating
 * the activity on a mismatch. purchase() launches the purchase flow, whose result must be passed
 * in through handleActivityResult and arrives in onProductPurchased. isProUnlocked and
 * setProUnlocked return false and do nothing here, so a subclass supplies the stored pro state.
 */
package com.privenex.taflib.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.privenex.taflib.res.StringResources;

import java.lang.ref.WeakReference;

public class BillingHelper implements BillingProcessor.IBillingHandler {
    static String TAG = BillingHelper.class.getSimpleName();
    BillingProcessor billingProcessor;
    String productId;
    boolean billingReady = false;
    boolean purchasePending = false;
    boolean autoUpgradeEnabled = true;
    /**
     * Held weakly so the helper does not keep the Activity alive; dialogs and recreation are
     * skipped once it is gone.
     */
    WeakReference<Activity> activityRef;
    Context appContext;

    public BillingHelper(Activity activity, String licenseKey, String productId) {
        activityRef = new WeakReference<Activity>(activity);
        appContext = activity.getApplicationContext();

        this.productId = productId;
        billingProcessor = new BillingProcessor(activity, licenseKey, this);
        // billingReady stays false until onBillingInitialized() runs.
        billingProcessor.initialize();
    }

    public void release() {
        billingProcessor.release();
        billingReady = false;
    }

    /**
     * Must be called from the host activity's onActivityResult; true means the processor consumed
     * the result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return billingProcessor.handleActivityResult(requestCode, resultCode, data);
    }

    public boolean isProAvailable() {
        return billingReady && billingProcessor.isInitialized();
    }

    public void purchase() {
        // With auto-upgrade off, purchase() does nothing; the same flag also gates the ownership
        // sync in onBillingInitialized.
        if (autoUpgradeEnabled == false) return;
        if (BillingProcessor.isIabServiceAvailable(appContext) == false) {
            showErrorMessage(StringResources.pro_appstoreNeededMessage);
            return;
        }

        if (isProAvailable()) {
            Activity activity = activityRef.get();
            // purchasePending is set only when the processor reports that the purchase flow was
            // launched.
            if (activity != null && billingProcessor.purchase(activity, productId)) {
                purchasePending = true;
            }
        }
    }

    public void setAutoUpgradeEnabled(boolean enable) {
        autoUpgradeEnabled = enable;
    }

    protected boolean isProUnlocked(){
        return false;
    }

    protected void setProUnlocked(boolean value){

    }

    @Override
    public void onProductPurchased(String pid, TransactionDetails d) {
        Logger.logTagged(TAG, "onProductPurchased " + pid);

        // A purchase of another product id leaves the pro state alone, and an already unlocked
        // state shows no message; purchasePending is cleared in every case.
        if (productId.equals(pid)) {
            if (isProUnlocked() == false) {
                setProUnlocked(true);
                showMessageThenRecreate(StringResources.pro_upgradeMessage);
            }
        }
        purchasePending = false;
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Logger.logTagged(TAG, "onPurchaseHistoryRestored ");
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Logger.logTagged(TAG, "onBillingError " + errorCode);
        // 7: item already owned
        if (errorCode == 7) {
            // Refreshes owned purchases from the store first, so that isPurchased reflects the
            // already-owned item before unlocking.
            if (billingProcessor.loadOwnedPurchasesFromGoogle() && billingProcessor.isPurchased(productId)) {
                setProUnlocked(true);
                showMessageThenRecreate(StringResources.pro_upgradeAgainMessage);
            }
        }

    }

    @Override
    public void onBillingInitialized() {
        Logger.logTagged(TAG, "onBillingInitialized ");

        billingReady = true;
        if (autoUpgradeEnabled) {
            if (billingProcessor.loadOwnedPurchasesFromGoogle()) {
                Logger.logTagged(TAG, "loadOwnedPurchasesFromGoogle success ");

                boolean available = billingProcessor.isPurchased(productId);
                // Only a mismatch between store ownership and the hook's value triggers
                // setProUnlocked and recreation; when they already agree, the activity is left as
                // it is.
                if (available != isProUnlocked()) {
                    setProUnlocked(available);
                    recreateActivity();
                }
            } else {
                Logger.logTagged(TAG, "loadOwnedPurchasesFromGoogle failure ");
            }
        }
    }


    private void showErrorMessage(int messageId) {
        final Activity activity = activityRef.get();
        if (activity != null) {
            DialogUtils.showMessage(activity, ResourceUtils.getString(appContext, messageId));
        }
    }


    /**
     * Recreation waits until the user dismisses the message with its button, so the dialog is not
     * torn down before it is read.
     */
    private void showMessageThenRecreate(int messageId) {
        Activity activity = activityRef.get();
        if (activity != null) {
            DialogUtils.showMessageThen(activity, ResourceUtils.getString(appContext, messageId), new Runnable() {
                @Override
                public void run() {
                    recreateActivity();
                }
            });
        }
    }


    protected void recreateActivity() {
        final Activity activity = activityRef.get();
        if (activity != null) {
            activity.recreate();
        }
    }


}

/*
 * Robolectric tests of the about page. Each test builds FragmentWrapperActivity, runs the main
 * looper, and checks what the page shows or what a tap leads to. click taps a view by id and
 * returns the intent it started, which assertView then checks. The upgrade tests read the latest
 * alert dialog or the button's visibility.
 */
package com.privenex.lockeye.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.privenex.lockeye.App;
import com.privenex.lockeye2.R;
import com.privenex.taflib.helpers.StoreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The about page, which FragmentWrapperActivity hosts, and its upgrade button: the purchase
 * through the billing library, refused without an app store.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    private Activity activity;

    /** The page starts what it opens from the application context. */
    private Intent click(int id) {
        // Runs queued main-looper work first, so whatever setup or an earlier tap posted has
        // happened before this tap.
        shadowOf(Looper.getMainLooper()).idle();
        // performClick returns true only when a click listener ran, so a view with no handler
        // fails here.
        assertTrue(activity.findViewById(id).performClick());
        // Taking the next started intent removes it from the queue, so successive clicks each get
        // their own; it is null when the tap started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertView(String uri, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(uri), intent.getData());
    }

    @Test
    public void showsTheVersionAndOpensTheStoreMailAndSocialLinks() {
        activity = Robolectric.buildActivity(FragmentWrapperActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("v1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        assertView("market://details?id=com.privenex.lockeye2", click(R.id.rate));
        // This name is static state in StoreUtils, so it is cleared in finally even if the
        // assertion fails, which keeps later tests on the app's own package.
        StoreUtils.setCustomPackageName("com.example.other");
        try {
            assertView("market://details?id=com.example.other", click(R.id.rate));
        } finally {
            StoreUtils.setCustomPackageName(null);
        }

        Intent mail = click(R.id.contact_us);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:" + App.supportEmail), mail.getData());
        assertEquals(activity.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        assertView("http://www.facebook.com/example-developer", click(R.id.social_facebook));
        assertView("http://plus.google.com/000000000000000000000", click(R.id.social_gplus));
        assertView("http://twitter.com/example-developer", click(R.id.social_twitter));
    }

    @Test
    public void legalNoticesShowTheLicensesPage() throws Exception {
        activity = Robolectric.buildActivity(FragmentWrapperActivity.class).setup().get();
        // The returned intent is ignored, as this link opens a dialog rather than an activity.
        click(R.id.show_legal_notices);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The viewer's id comes from taflib's R class, not the app's.
        WebView webView = (WebView) dialog.findViewById(com.privenex.taflib.R.id.wvWebViewer);

        // The page is read from the assets on a thread of its own.
        for (int i = 0; i < 500; i++) {
            // Idling on each pass lets main-looper work queued by the reading thread run; 500
            // passes with 20 ms sleeps cap the wait at about ten seconds.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
            if (page != null) {
                assertTrue(page.data, page.data.contains("<title>Legal notices</title>"));
                return;
            }
            Thread.sleep(20);
        }
        fail("licenses.html not loaded");
    }

    @Test
    public void upgradeWithoutAppStoreShowsTheAppStoreMessage() {
        activity = Robolectric.buildActivity(FragmentWrapperActivity.class).setup().get();
        View upgrade = activity.findViewById(R.id.upgrade);
        assertEquals(View.VISIBLE, upgrade.getVisibility());

        upgrade.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.pro_appstoreNeededMessage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void upgradeIsHiddenOncePro() {
        // Set before the activity is built, because the visibility is checked right after setup
        // with no tap or idle in between.
        App.getSettings().setProUnlocked(true);
        activity = Robolectric.buildActivity(FragmentWrapperActivity.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.upgrade).getVisibility());
    }
}

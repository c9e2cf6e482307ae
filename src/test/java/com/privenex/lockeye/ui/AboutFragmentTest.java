package com.privenex.lockeye.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.privenex.lockeye.App;
import com.privenex.lockeye2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * About's upgrade button: the purchase through the billing library, refused without an app store.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Test
    public void upgradeWithoutAppStoreShowsTheAppStoreMessage() {
        Activity activity = Robolectric.buildActivity(FragmentWrapperActivity.class).setup().get();
        View upgrade = activity.findViewById(R.id.upgrade);
        assertEquals(View.VISIBLE, upgrade.getVisibility());

        upgrade.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.pro_appstoreNeededMessage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void upgradeIsHiddenOncePro() {
        App.getLicense().setProUnlocked(true);
        Activity activity = Robolectric.buildActivity(FragmentWrapperActivity.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.upgrade).getVisibility());
    }
}

/*
 * Starts MainActivity and checks that its pager holds the activation, log and settings pages in
 * that order. Each page is a fragment of the expected class, and its view is shown once the page
 * is selected.
 */
package com.privenex.lockeye;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.privenex.lockeye.actionparams.SettingsFragment;
import com.privenex.lockeye.log.LogFragment;
import com.privenex.lockeye.ui.ActivationFragment;
import com.privenex.lockeye2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheThreePages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        Class<?>[] pages = {ActivationFragment.class, LogFragment.class, SettingsFragment.class};

        for (int i = 0; i < pages.length; i++) {
            pager.setCurrentItem(i, false);
            // Selecting without smooth scroll and draining the looper makes the page current and
            // laid out before its fragment is fetched and checked.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            assertTrue(pages[i].isInstance(page));
            assertTrue(page.getView().isShown());
        }
    }
}

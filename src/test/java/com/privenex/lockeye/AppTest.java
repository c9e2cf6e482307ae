/*
 * Checks that a language saved in the settings takes effect when the App is created again. The
 * clear-log label reads in English before onCreate and in German after it.
 */
package com.privenex.lockeye;

import static org.junit.Assert.assertEquals;

import com.privenex.lockeye2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void theStoredLanguageIsAppliedWhenTheAppStarts() {
        assertEquals("Clear", App.getContext().getString(R.string.uiLog_action_clear));
        App.getSettings().setLanguage("de");

        // The next start: Android creates the App before anything else runs.
        RuntimeEnvironment.getApplication().onCreate();

        assertEquals("Leeren", App.getContext().getString(R.string.uiLog_action_clear));
    }
}

/*
 * Goes through every page of the main pager of a started MainActivity in the same order of steps:
 * select the page, drain the main looper, fetch the page's fragment, draw the whole window to a
 * PNG, then print the texts. Native graphics mode is what lets the draw call produce real pixels.
 */
package com.privenex.lockeye;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privenex.lockeye2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: Robolectric, the host here, creates App and MainActivity from the manifest; this
 * shows each page in turn, writes it as target/page-N.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            // Runs the work the page change posted, so the page is attached and laid out before it
            // is drawn or read.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);

            View root = activity.getWindow().getDecorView();
            // The bitmap is sized to the decor view, and createBitmap rejects a zero width or
            // height, so this step needs the layout that setup and the idle call give.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so the target folder must already
            // exist or the stream fails to open.
            File file = new File("target/page-" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            System.out.println("== page " + i + ": " + page.getClass().getSimpleName() + " (" + file + ")");
            printTexts(page.getView());
        }
    }

    /**
     * Walks the tree depth first. A shown TextView with non-empty text is printed with a two-space
     * indent, and any ViewGroup is searched child by child in order.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

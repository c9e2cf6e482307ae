package com.privenex.taflib.helpers;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ViewUtils {
    public static String TAG = ViewUtils.class.getSimpleName();

    /**
     * Touching any view outside a text field hides the soft keyboard; the listeners return false,
     * so clicks and scrolling still work.
     */
    public static void setupView(final Context context, View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(context, v);
                    return false;
                }
            });
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setupView(context, group.getChildAt(i));
            }
        }
    }

    /**
     * Also clears the focus of a focused text field, so that its focus-change listener runs.
     */
    public static void hideKeyboard(Context context, View view) {
        if (view == null)
            return;

        View focused = view.getRootView().findFocus();
        if (focused instanceof EditText) {
            focused.clearFocus();
        }

        if (view.getWindowToken() == null)
            return;

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}

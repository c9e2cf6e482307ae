package com.privenex.taflib.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;

public class ViewHelper {
    public static String TAG = ViewHelper.class.getSimpleName();

    public static void setBackground(Context context, View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void releaseWebView(WebView webView) {
        if (webView == null)
            return;

        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }
}

/*
 * Shows an HTML file from the app's assets inside the default dialog. createContentView supplies a
 * layout with a WebView and sets the info type and a close button. When the dialog is shown,
 * onDialogShown starts a background task that reads the asset named by url. The task then hands
 * the text to the WebView, whose page-finished callback hides the spinner, and onCleanup releases
 * the WebView.
 */
package com.privenex.taflib.ui.windows;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.privenex.taflib.R;
import com.privenex.taflib.helpers.ResourceUtils;
import com.privenex.taflib.helpers.ViewHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public class WebPageDialog extends TafDefaultDialog {
    public static String logTag = WebPageDialog.class.getSimpleName();


    public static int sharedCounter = 0;
    private int dialogFlags;
    private String url;
    private WebView webView;

    /**
     * url is an asset path opened with AssetManager.open, not a web address; flags are kept in
     * dialogFlags.
     */
    public WebPageDialog(Context context, String title, String url, int flags){
        super(context);
        setTitle(title);
        this.url = url;
        this.dialogFlags = flags;

    }

    /**
     * setupDialog calls this during binding, so setDialogType(1) gives the info title colors and
     * icon, and the close button goes through the default-button path.
     */
    @Override
    public View createContentView(final Dialog dialog) {
        LayoutInflater inflater = (LayoutInflater)dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with a null parent; bindViews then adds it to the content panel with full-size
        // layout params.
        View contentView = inflater.inflate(R.layout.web_dialog, null);
        webView = (WebView)contentView.findViewById(R.id.wvWebViewer);

        setDialogType(1);
        setPositiveButton(ResourceUtils.getString(getContext(), R.string.verb_close),
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   dialog.dismiss();
                }
            });



        return contentView;
    }

    /**
     * The load starts only once the dialog is shown, so the spinner and WebView the task looks up
     * already exist.
     */
    @Override
    public void onDialogShown(Dialog dialog){

        // asynchronously load the page from the assets
        new LoadHtmlTask(dialog).execute(new String[]{url});
    }

    @Override
    public void onCleanup() {
        // The field is cleared after release so no later call reuses the released view.
        super.onCleanup();
        ViewHelper.releaseWebView(webView);
        webView = null;

    }

    /**
     * Static and holding weak references, so a pending read does not keep a dismissed dialog or
     * its views alive.
     */
    private static class LoadHtmlTask extends AsyncTask {
        WeakReference<WebView> webViewRef;
        WeakReference<ProgressBar> spinnerRef;
        WeakReference<Dialog> dialogRef;


        LoadHtmlTask(Dialog dialog){
            dialogRef        = new WeakReference<>(dialog);
            spinnerRef        = new WeakReference<>((ProgressBar)dialog.findViewById(R.id.pbWaitSpinner));
            webViewRef        = new WeakReference<>((WebView)dialog.findViewById(R.id.wvWebViewer));
        }

        @Override
        protected void onPreExecute() {    }

        /**
         * Runs off the main thread; only the first string is used.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            return readAssetFile((String[])objects);
        }

        /**
         * Returns the file with each line followed by \n, so \r\n endings become \n. It returns an
         * empty string if the dialog is gone, and whatever was read so far if an IOException
         * occurs.
         */
        protected String readAssetFile(String... file) {
            AssetManager am = null;
            String fileName = file[0];

            StringBuilder buf=new StringBuilder();
            InputStream is;
            BufferedReader in;
            String str;


            try {
                Dialog dialog = dialogRef.get();
                if(dialog == null)
                    return "";

                am = dialog.getContext().getAssets();
                is = am.open(fileName);
                in=new BufferedReader(new InputStreamReader(is));
                while ((str=in.readLine()) != null) {
                    buf.append(str).append("\n");
                }
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return buf.toString();

        }

        /**
         * Called on the main thread by onPostExecute. The WebView client is attached here, right
         * before loading, and not when the view is created.
         */
        protected void showHtml(String html){
            Dialog dialog = dialogRef.get();
            if(dialog == null)
                return;

            final WebView webView = webViewRef.get();
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    spinnerRef.get().setVisibility(ProgressBar.INVISIBLE);
                }
            });

            // Loads the text directly with a null base URL.
            webView .loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }

        @Override
        protected void onPostExecute(Object objects) {
            showHtml((String)objects);
        }
    }
}

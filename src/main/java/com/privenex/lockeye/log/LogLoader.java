/*
 * Loads the alarm log off the main thread by reading every stored Alarm and wrapping each one in a
 * ConfigHolder. The last result is cached in data. onStartLoading hands the cached list out at
 * once and reloads only when there is none or the content has changed. Every result, background or
 * forced, passes through setResult, which keeps the cache current.
 */
package com.privenex.lockeye.log;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.privenex.lockeye.App;
import com.privenex.lockeye.common.Alarm;
import com.privenex.lockeye.config.ConfigHolder;

import java.util.ArrayList;
import java.util.List;

public class LogLoader extends AsyncTaskLoader<List<ConfigHolder>> {
    private static final String TAG = LogLoader.class.getSimpleName();

    private List<ConfigHolder> data;
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    public LogLoader(Context context) {
        super(context);
    }



    /**
     * Runs on the loader's background thread through loadInBackground and keeps the order the
     * store returns.
     */
    public List<ConfigHolder> loadEntries() {
        // Create an empty ArrayList that we can start adding entries to
        List<ConfigHolder> entries = new ArrayList<>();
        List<Alarm> entityList = App.getStore().getAll();

        for (Alarm e: entityList) {
            entries.add(new ConfigHolder(e));
        }

        return entries;
    }


    /**
     * A result that arrives after reset is dropped. Otherwise it becomes the cached list and
     * reaches the listener only while started, and the old list is released if it differs.
     */
    public void setResult(List<ConfigHolder> data) {
        if (isReset() && data != null) {
            releaseData(data);
        } else {
            List<ConfigHolder> old = this.data;
            this.data = data;

            if (isStarted()) {
                super.deliverResult(data);
            }

            if (old != null && old != data) {
                releaseData(old);
            }
        }
    }

    // A plain list holds no resources to release
    private void releaseData(List<ConfigHolder> data) {
    }


    @Override
    protected void onStartLoading() {
        if (data != null) {
            setResult(data);
        }

        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }


    @Override
    protected void onStopLoading() {
        // Stops any running load; the cached list stays for the next start.
        cancelLoad();
    }


    @Override
    protected void onReset() {
        onStopLoading();

        if (data != null) {
            releaseData(data);
            data = null;
        }
    }


    @Override
    public void forceLoad() {
        super.forceLoad();
    }

    @Override
    public void deliverResult(List<ConfigHolder> data) {
        setResult(data);
    }

    @Override
    public void onCanceled(List<ConfigHolder> data) {
        super.onCanceled(data);
        // A cancelled load's list was never delivered, so it is released here.
        releaseData(data);
    }

    @Override
    public List<ConfigHolder> loadInBackground() {
        return loadEntries();
    }

}

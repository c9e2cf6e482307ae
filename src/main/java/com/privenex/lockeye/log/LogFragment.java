/*
 * Shows the stored alarm log in a list and lets the user remove one entry, mark an alarm as
 * cancelled or clear the whole log. Rows come from a LogLoader registered under loader id 1, and
 * its results replace the LogAdapter's items. Store changes made here, or announced by a
 * LogUpdatedEvent, call forceLoad on that loader to refresh the list. Photo files of deleted
 * entries are removed on a private HandlerThread, which is started in onCreate and stopped in
 * onDestroy.
 */
package com.privenex.lockeye.log;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privenex.lockeye.App;
import com.privenex.lockeye.types.AlarmState;
import com.privenex.lockeye.common.Alarm;
import com.privenex.lockeye.config.ConfigHolder;
import com.privenex.lockeye.dialogs.ProFeatureDialogs;
import com.privenex.lockeye.events.LogUpdatedEvent;
import com.privenex.lockeye.logic.actions.fotor.BitmapSaver;
import com.privenex.lockeye.ui.DialogUtils;
import com.privenex.lockeye2.R;
import com.privenex.taflib.helpers.Logger;
import com.privenex.taflib.helpers.ViewUtils;

import java.util.List;

import de.greenrobot.event.EventBus;

public class LogFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<List<ConfigHolder>> {

    public static String TAG = LogFragment.class.getSimpleName();
    /**
     * Application context taken in onCreate; used for view setup, resources and the app name.
     */
    Context context;

    private LogAdapter adapter;
    private ListView listView;

    /**
     * Bound to the main thread's looper, so runnables posted here may touch the adapter.
     */
    private Handler mainHandler;


    private HandlerThread handlerThread;
    /**
     * Runs image-file deletions one after another on handlerThread; it is null after
     * stopWorkerThread.
     */
    private Handler workerHandler;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logTagged(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        context = getActivity().getApplicationContext();


        // A Handler made without a looper argument binds to the calling thread's looper, which
        // here is the main thread.
        mainHandler = new Handler();

        // Started here so that workerHandler exists before any delete or clear can post to it.
        startWorkerThread();
    }





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_log, container, false);

        initViews(rootView);

        ViewUtils.setupView(context, rootView);

        return rootView;
    }

    private void initViews(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.list);
        adapter = new LogAdapter(getActivity());
        listView.setAdapter(adapter);
        registerForContextMenu(listView);


        setupItemClick();
    }

    /**
     * The adapter refresh is posted to the main thread, so this handler can run on any thread.
     */
    public void onEvent(LogUpdatedEvent event) {
        Logger.logTagged(TAG, "onEvent LogUpdatedEvent");
        // Removing the sticky event stops registerSticky from delivering the same event again on
        // the next resume.
        EventBus.getDefault().removeStickyEvent(event);

        reloadData();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        Logger.logTagged(TAG, "onActivityCreated");
        getActivity().setTitle(ProFeatureDialogs.getAppName(context));

        // Id 1 is the only loader id used; reloadData, deleteEntry, cancelEntry and onDestroy all
        // look the loader up by this number.
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logTagged(TAG, "onResume");

        // The fragment receives log events only while it is resumed; the sticky one posted while
        // it was away comes at once.
        EventBus.getDefault().registerSticky(this);
    }


    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getLoaderManager().destroyLoader(1);

        // stopWorkerThread joins the worker, so teardown waits for any file deletion still
        // running.
        stopWorkerThread();
    }




    // Menu

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_log, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem mi = menu.findItem(R.id.action_clear);
        // The clear action is hidden while the list has no rows.
        mi.setVisible(adapter.getCount() != 0);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = false;


        if (id == R.id.action_clear) {
            confirmClear();
            handled = true;
        }


        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        getActivity().getMenuInflater().inflate(R.menu.log_item_context, menu);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;


        ConfigHolder entry = adapter.getItem(info.position);

        // Only entries still in the ALARM state offer the cancel action.
        if (entry.getAlarm().getEvent() != AlarmState.ALARM) {
            menu.findItem(R.id.action_cancel).setVisible(false);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();


        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.action_remove:
                deleteEntry(info.position);
                handled = true;
                break;

            case R.id.action_cancel:
                // The menu item is passed along so that cancelEntry can hide it once the state has
                // changed.
                cancelEntry(info.position, item);
                handled = true;
                break;


        }
        return handled;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    private void setupItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConfigHolder entry = adapter.getItem(position);
            }
        });
    }


    private void startWorkerThread() {
        try {
            handlerThread = new HandlerThread("");
            handlerThread.start();

            // getLooper waits until the started thread has prepared its looper, so workerHandler
            // is usable once this returns.
            workerHandler = new Handler(handlerThread.getLooper());
        }catch (Exception e) {
            Logger.reportException(e);
        }
    }

    private void stopWorkerThread() {
        try {
            if (handlerThread != null)  {
                // From API 18, quitSafely lets messages already due, such as queued image
                // deletions, run before the looper ends. Older versions fall back to quit, which
                // drops pending messages.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    handlerThread.quitSafely();
                } else {
                    handlerThread.quit();
                }
                // join waits for the thread to end; an InterruptedException from it is reported by
                // the catch below.
                handlerThread.join();

                handlerThread = null;
            }
            if (workerHandler != null)  {
                workerHandler = null;
            }
        }catch (Exception e) {
            Logger.reportException(e);
        }
    }

    private void reloadData() {

        // forceLoad reruns the query in the background; the new list reaches the adapter later
        // through onLoadFinished.
        getLoaderManager().getLoader(1).forceLoad();

        // Refresh the list on the main thread
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void confirmClear() {
        String message = getResources().getString(R.string.msg_confirm_clearLogData);

        DialogUtils.showConfirmDialog(getActivity(), message, new Runnable() {
            @Override
            public void run() {
                // All alarms are read before the rows are deleted, so their photo paths are still
                // known for the file cleanup below.
                final List<Alarm> alarmList = App.getStore().getAll();
                App.getStore().deleteAll();

                reloadData();
                // Image files are removed on the worker thread, after the rows are already gone.
                workerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Alarm entry: alarmList) {
                            BitmapSaver.deleteImage(Uri.parse(entry.getPhotoPath()));
                        }
                    }
                });
            }
        });
    }


    private void deleteEntry(int position) {
        ConfigHolder holder = adapter.getItem(position);

        // The entry is re-read from the store by id; a null result means the row is already gone,
        // and then nothing is deleted.
        final Alarm entity = App.getStore().getAlarm(holder.getAlarm().getId());
        if (entity == null) {
            return;
        }

        App.getStore().delete(entity);

        getLoaderManager().getLoader(1).forceLoad();

        // entity is final so this runnable can still read its photo path after the row has been
        // deleted.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                BitmapSaver.deleteImage(Uri.parse(entity.getPhotoPath()));
            }
        });

        // Redraws the current items at once; the adapter's items are replaced only when the reload
        // finishes.
        adapter.notifyDataSetChanged();
    }

    private void cancelEntry(int position, MenuItem item) {
        ConfigHolder holder = adapter.getItem(position);

        Alarm entity = App.getStore().getAlarm(holder.getAlarm().getId());
        if (entity == null) {
            return;
        }

        // Only the state changes; the date, actions and photo path stay as stored.
        entity.setEvent(AlarmState.CANCELLED);
        App.getStore().update(entity);

        // Hides the cancel action right away, since the entry is no longer in the ALARM state.
        item.setVisible(false);

        getLoaderManager().getLoader(1).forceLoad();

        adapter.notifyDataSetChanged();
    }


    @Override
    public Loader<List<ConfigHolder>> onCreateLoader(int id, Bundle argv) {
        Logger.log("onCreateLoader");
        // Loader keeps only the application context of the Activity it is given.
        return new LogLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<ConfigHolder>> loader, List<ConfigHolder> data) {
        onLoadResult(loader, data);
    }

    /**
     * Replaces every row with the loaded list; a null list leaves the adapter empty, as in
     * onLoaderReset.
     */
    public void onLoadResult(Loader<List<ConfigHolder>> loader, List<ConfigHolder> results) {
        adapter.replaceItems(results);
    }

    @Override
    public void onLoaderReset(Loader<List<ConfigHolder>> loader) {
        adapter.replaceItems(null);
    }



}

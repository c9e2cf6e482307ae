/*
 * Base for a named, private SharedPreferences file whose name the subclass supplies through
 * getPreferencesName(). The public constructor stores the application context and calls init().
 * init() opens the file, creates one editor shared by every put call, and registers this object as
 * the file's change listener. Each put writes through that editor and commits synchronously. Each
 * change the platform reports is forwarded as its key to every registered Listener.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.privenex.taflib.types.ListenerList;

import java.util.Map;

public abstract class BasePreferences implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static String TAG = BasePreferences.class.getSimpleName();

    protected SharedPreferences prefs;
    protected Context context;

    protected SharedPreferences.Editor editor;
    private ListenerList<Listener> listeners;

    protected abstract String getPreferencesName();

    /**
     * Leaves prefs, editor, context and listeners null, so a subclass using it must set context
     * and call init() before any get, put or listener call.
     */
    protected BasePreferences() {

    }

    public BasePreferences(Context context) {
        this.context = context.getApplicationContext();
        init();
    }

    protected void init() {
        prefs = context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        editor = prefs.edit();
    
        listeners = new ListenerList<Listener>();
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Only needed after writing through the protected editor directly, since each put method
     * commits on its own.
     */
    public void commit() {
        editor.commit();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();

    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Scoped keys join scope and key with a colon, so scope "user" and key "sound" read and write
     * the key "user:sound".
     */
    public boolean getScopedBoolean(String scope, String key, boolean defValue) {
        return prefs.getBoolean(scope + ":" + key, defValue);
    }

    public void putScopedBoolean(String scope, String key, boolean value) {
        editor.putBoolean(scope + ":" + key, value);
        editor.commit();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    @Override
    public String toString() {
        String prefString = "Shared preferences (" + getPreferencesName() + ")\n";

        Map<String, ?> allEntries = prefs.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            prefString += entry.getKey() + " : " + entry.getValue().toString() + "\n";
        }
        return prefString;
    }

    /**
     * Reached from onSharedPreferenceChanged after a write, and can also be called directly to
     * fire the listeners for a key without writing it.
     */
    public void notifyListeners(String key) {
        for (Listener l : listeners) {
            Logger.logTagged(TAG, "listener " + l);
            l.onChanged(key);
        }
    }

    public ListenerList<Listener> getListeners() {
        return listeners;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        notifyListeners(key);
    }

    /**
     * Concrete no-op base; listeners override onChanged to react to a changed key.
     */
    public static class Listener {
        public void onChanged(String key) {

        }
    }

}

/*
 * Holds the dismiss listeners that dialogs fire from their onDismiss. add skips a listener equal
 * to one already in the list, and clear empties it; both run under the instance lock.
 */
package com.privenex.lockeye.actionparams;

import android.content.DialogInterface;

import java.util.ArrayList;

public class DismissCallbacks {

    private ArrayList<DismissListener> listeners = new ArrayList<DismissListener>();


    public synchronized void clear() {
        listeners.clear();
    }


    public synchronized void add(DismissListener listener){
        if(!listeners.contains(listener))
            listeners.add(listener);
    }

    public void dispatchDismiss(DialogInterface dialogInterface){
        for(DismissListener listener: listeners){
            listener.onDismiss(dialogInterface);
        }
    }

    /**
     * A concrete class with an empty onDismiss, so callers subclass it and override that one
     * method.
     */
    public static class DismissListener{
      public void onDismiss(DialogInterface dialogInterface){}
    }

}

package com.privenex.taflib.types;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners may be added or removed while the list is being iterated; each loop sees a snapshot.
 */
public class ListenerList<T> extends CopyOnWriteArrayList<T> {
}

/*
 * Keeps a list of weak references to listeners, and each add, remove and snapshot walks the list,
 * pruning references whose listener is gone. firePropertyChange takes a snapshot of the live
 * listeners under the lock and calls them after releasing it. A listener may therefore register or
 * unregister others during delivery without disturbing the list being walked.
 */
package org.gartarex.mpvtutil.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Property change support that holds its listeners through weak references, so registering with a
 * long-lived settings object does not keep a window or node alive. A listener that has been
 * collected is dropped silently; callers keep their own reference for as long as they listen.
 * Events follow java.beans.PropertyChangeSupport: nothing is fired when the old and new values are
 * equal and not null.
 */
public class WeakPropertyChangeSupport {

    private final Object _source;
    private final List<WeakReference<PropertyChangeListener>> _listeners = new ArrayList<>();

    public WeakPropertyChangeSupport(Object source) {
        if (source == null) {
            // A null source is refused up front because every event is built with it as its
            // source.
            throw new NullPointerException("source");
        }
        _source = source;
    }

    /**
     * Adds the listener once; adding it again has no effect.
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        if (listener == null) {
            return;
        }
        for (Iterator<WeakReference<PropertyChangeListener>> it = _listeners.iterator(); it.hasNext();) {
            PropertyChangeListener l = it.next().get();
            if (l == null) {
                it.remove();
            } else if (l == listener) {
                return;
            }
        }
        _listeners.add(new WeakReference<>(listener));
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        for (Iterator<WeakReference<PropertyChangeListener>> it = _listeners.iterator(); it.hasNext();) {
            PropertyChangeListener l = it.next().get();
            // Removes every reference to the listener along with the dead ones; passing null only
            // prunes dead references.
            if (l == null || l == listener) {
                it.remove();
            }
        }
    }

    /**
     * @return the listeners still registered and reachable
     */
    private synchronized PropertyChangeListener[] getPropertyChangeListeners() {
        List<PropertyChangeListener> live = new ArrayList<>();
        for (Iterator<WeakReference<PropertyChangeListener>> it = _listeners.iterator(); it.hasNext();) {
            PropertyChangeListener l = it.next().get();
            if (l == null) {
                it.remove();
            } else {
                live.add(l);
            }
        }
        return live.toArray(new PropertyChangeListener[0]);
    }

    /**
     * Delivers the event to every live listener, outside the lock so listeners may add or remove
     * listeners. Primitive values arrive boxed, so unchanged ones are skipped like any other.
     */
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Delivery still happens when either value is null, even when both are. For example,
        // firing ("width", 5, 5) is skipped, but ("width", null, null) reaches every listener.
        if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
            return;
        }
        PropertyChangeEvent event = new PropertyChangeEvent(_source, propertyName, oldValue, newValue);
        // The snapshot fixes who hears this event: a listener added during delivery waits for the
        // next one. A listener that throws stops delivery to those after it, since nothing is
        // caught here.
        for (PropertyChangeListener l : getPropertyChangeListeners()) {
            l.propertyChange(event);
        }
    }
}

/*
 * Listener called through StatusChanged with an event that supports cancellation requests.
 */
package org.gartarex.mpvtutil.interfaces;

import java.util.EventListener;

public interface IStatusChangeListener extends EventListener {
    void StatusChanged(ICancellableEvent cancellableEvent);
}

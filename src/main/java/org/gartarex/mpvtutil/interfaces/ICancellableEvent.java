/*
 * Contract for an event whose handler can query or request cancellation.
 */
package org.gartarex.mpvtutil.interfaces;

public interface ICancellableEvent  {
    boolean isCancelled();
    void requestCancel(boolean enabled);
}

/*
 * Runnable task that can be cancelled and reports status changes to registered
 * IStatusChangeListener instances.
 */
package org.gartarex.mpvtutil.interfaces;

public interface ITaskCancel extends Runnable {
    // methods for cancellation and progreess updates
    void cancelTask(boolean cancel);
    boolean  isTaskCancelled();
    void addStatusEventListener(IStatusChangeListener listener);
    void removeStatusEventListener(IStatusChangeListener listener);
}

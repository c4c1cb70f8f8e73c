/*
 * An event object that carries a cancel flag. Listeners set the flag through requestCancel, and
 * the code that raised the event reads it back with isCancelled. The flag starts false.
 */
package org.gartarex.mpvtutil.util;

import java.util.EventObject;

import org.gartarex.mpvtutil.interfaces.ICancellableEvent;

public class CancellableEvent extends EventObject implements ICancellableEvent {

    private boolean _cancel = false;

    public CancellableEvent(Object source) {
        super(source);
    }

    @Override
    public boolean isCancelled() {
        return _cancel;
    }

    @Override
    public void requestCancel(boolean cancel) {
        _cancel = cancel;
    }
}

package org.gartarex.mpvtutil.util;

import static org.junit.Assert.assertEquals;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class WeakPropertyChangeSupportTest {

    @Test
    public void firesSignalEventsAndSkipsUnchangedValues() {
        Object source = new Object();
        WeakPropertyChangeSupport support = new WeakPropertyChangeSupport(source);
        List<PropertyChangeEvent> events = new ArrayList<>();
        PropertyChangeListener listener = events::add;
        support.addPropertyChangeListener(listener);
        support.addPropertyChangeListener(listener);

        // a null/null event is a signal (e.g. the edit stack changed) and is delivered once
        support.firePropertyChange("editstackchanged", null, null);
        support.firePropertyChange("scalenamechanged", "a", "a");
        support.firePropertyChange("mousetrackingchanged", false, true);
        assertEquals(2, events.size());
        assertEquals("editstackchanged", events.get(0).getPropertyName());
        assertEquals(source, events.get(0).getSource());
        assertEquals(Boolean.TRUE, events.get(1).getNewValue());

        support.removePropertyChangeListener(listener);
        support.firePropertyChange("editstackchanged", null, null);
        assertEquals(2, events.size());
    }
}

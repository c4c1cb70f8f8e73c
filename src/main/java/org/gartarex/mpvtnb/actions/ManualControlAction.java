package org.gartarex.mpvtnb.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.openide.util.ContextAwareAction;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

/**
 * Helper class for creating context-specific Control actions.
 * Derived classes provide the context class in contextClass method and performAction where the
 * real work gets handled.
 * @param <T> the type of the context object looked up
 */
public abstract class ManualControlAction<T> extends AbstractAction implements LookupListener, ContextAwareAction
{
    private Lookup _context = null;
    protected Lookup.Result<T> _result = null;

    public ManualControlAction(Lookup context)
    {
        init(context);
    }
    
    private void init(Lookup context)
    {
        _context = context;
        // contextClass is called from this constructor, so overrides must not depend on subclass
        // fields.
        _result = _context.lookupResult(contextClass());
        _result.addLookupListener( this );
        
        // Called with a null event to set the initial enabled state. Any override runs before the
        // subclass constructor body does.
        resultChanged(null);
    }
    
    @Override
    public void resultChanged(LookupEvent ev) 
    {
        setEnabled(!_result.allItems().isEmpty());
    }
    
    @Override
    public void actionPerformed(ActionEvent e) 
    {
        // Uses only the first instance and throws when the result is empty.
        performAction(_result.allInstances().iterator().next());
    }
    
    public abstract Class<T> contextClass();
    
    public abstract void performAction(T context);
}

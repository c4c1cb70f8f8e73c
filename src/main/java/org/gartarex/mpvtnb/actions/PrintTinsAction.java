/*
 * Prints the view of the rain-session top component tied to the selected node, letting the user
 * choose a printer in the standard print dialog. The action follows the global lookup selection
 * and enables itself only when matching nodes are present. The remembered printer name and the
 * print attribute set are static, so the last printer and dialog settings carry over to every
 * later print from any instance.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.Action;
import javax.swing.ImageIcon;

import org.gartarex.mpvtnb.helpers.PrintHelper;
import org.gartarex.mpvtnb.topcomponents.ViewRainSessionTopComponent;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.Utilities;

/**
 * Prompt user for printer to use then print the associated view.
 */
public final class PrintTinsAction extends ManualControlAction<ViewRainSessionTopComponent.AssociatedAbstractNode>
{
	/**
	 * Set by every constructor, so it holds the most recently created instance, including
	 * context-aware copies.
	 */
	private static PrintTinsAction _instance = null;

	// the following hold the last used printer settings
	private static PrintRequestAttributeSet _printRequestAttributeSet = new HashPrintRequestAttributeSet();
	/**
	 * Compared case-insensitively with installed service names in getPrinter; null means no
	 * printer is remembered yet.
	 */
	private static String PrinterName = null;

	private PrintTinsAction()
	{
		this(Utilities.actionsGlobalContext());
	}

	private PrintTinsAction(Lookup context)
	{
		super(context);
		putValue(NAME, "Print...");
		putValue(SMALL_ICON, new ImageIcon(ImageUtilities.loadImage("org/gartarex/mpvt/resources/icons/printer.png")));
		_instance = this;
	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
	}

	public static ManualControlAction getAction()
	{
		return _instance;
	}

	@Override
	public Class<ViewRainSessionTopComponent.AssociatedAbstractNode> contextClass()
	{
		return ViewRainSessionTopComponent.AssociatedAbstractNode.class;
	}

	@Override
	public void resultChanged(LookupEvent ev)
	{
		// Disabled when the lookup result has no items; otherwise enabled only if it also has at
		// least one instance.
		if (_result.allItems().isEmpty())
			setEnabled(false);
		else
			setEnabled(!_result.allInstances().isEmpty());
	}

	@Override
	public void performAction(ViewRainSessionTopComponent.AssociatedAbstractNode context)
	{
		PrinterJob printJob = PrinterJob.getPrinterJob();

		printJob.setPrintable(new PrintHelper(context.getAssociatedTopComponent(), false));

		// try and preselect the previously used printer (or the default printer)
		try
		{
			// A failed preselection is ignored so the dialog still opens with its own choice.
			printJob.setPrintService(getPrinter());
		}
		catch (PrinterException pex)
		{ // eat exception
		}

		// printDialog returns false on cancel, so nothing is printed or remembered; the dialog
		// writes the user's choices into the shared attribute set, which the print call and later
		// dialogs reuse.
		if (printJob.printDialog(_printRequestAttributeSet))
		{
			// store the printer used
			setPrinter(printJob.getPrintService());

			try
			{
				printJob.print(_printRequestAttributeSet);
			}
			catch (Exception ex)
			{
				// Print failures are only logged, not shown to the user.
				Logger.getLogger(this.toString()).log(Level.SEVERE, "Printing error", ex);
			}
		}
	}

	/**
	 * Returns the remembered printer if still installed, otherwise the default printer, whose name
	 * is then remembered; any exception, such as there being no default printer, yields null.
	 */
	private synchronized PrintService getPrinter()
	{
		try
		{
			if (PrinterName != null)
			{
				// find the service
				PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
				for (PrintService ps : printServices)
				{
					if (ps.getName().equalsIgnoreCase(PrinterName))
					{
						return ps;
					}
				}
			}
			// otherwise fall back to the default printer
			PrintService printService = PrintServiceLookup.lookupDefaultPrintService();
			// save name for future reference
			PrinterName = printService.getName();
			return printService;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private synchronized void setPrinter(PrintService printService)
	{
		try
		{
			// Only the name is kept; if reading it fails, the remembered name is cleared so the
			// default printer is used next time.
			PrinterName = printService.getName();
		}
		catch (Exception e)
		{
			PrinterName = null;
		}
	}

	/**
	 * Builds a new instance bound to the given lookup, which also becomes the one getAction
	 * returns.
	 */
	public Action createContextAwareInstance(Lookup context)
	{
		return new PrintTinsAction(context);
	}
}

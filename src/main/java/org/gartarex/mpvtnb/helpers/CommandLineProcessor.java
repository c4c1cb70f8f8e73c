/*
 * Declares the application's command-line options through the sendopts API and records their
 * values in public static fields for other code to read. process handles the options in a fixed
 * order. It can attach a log file handler to the root logger, initialize the storm analysis
 * provider service container and mark preferences as read-only. Last, it configures
 * WorkstationManager with the hive choice and an optional registry path, then creates it.
 * ParseSuccessOpt makes process run even when no option is given, so that final setup still
 * happens.
 */
package org.gartarex.mpvtnb.helpers;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JOptionPane;

import org.gartarex.mpvtgui.prefs.workspace.CommonSettings;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.gartarex.mpvtutil.interfaces.IStormAnalysisProvider;
import org.gartarex.mpvtutil.util.ServicesContainer;
import org.netbeans.api.sendopts.CommandException;
import org.netbeans.spi.sendopts.Env;
import org.netbeans.spi.sendopts.Option;
import org.netbeans.spi.sendopts.OptionProcessor;

public class CommandLineProcessor extends OptionProcessor {

    private static final Option UseHKLMRegKeyOpt
	= Option.shortDescription(Option.withoutArgument('m', "machineSettings"), "org.gartarex.mpvtnb.Bundle", "CommandLineProcessor-option-machineSettings-shortdescription");
    /**
     * When both this option and UseHKLMRegKeyOpt are given, this one wins, because process checks
     * it second.
     */
    private static final Option UseHKCURegKeyOpt
	= Option.shortDescription(Option.withoutArgument('u', "userSettings"), "org.gartarex.mpvtnb.Bundle", "CommandLineProcessor-option-userSettings-shortdescription");
    private static final Option AltBaseRegKeyOpt
	= Option.shortDescription(Option.requiredArgument('k', "altRegKey"), "org.gartarex.mpvtnb.Bundle", "CommandLineProcessor-option-altRegKey-shortdescription");
    private static final Option InvisibleOpt
	= Option.shortDescription(Option.withoutArgument(Option.NO_SHORT_NAME, "invisible"), "org.gartarex.mpvtnb.Bundle", "CommandLineProcessor-option-invisible-shortdescription");
    private static final Option RmiPortOpt
	= Option.shortDescription(Option.requiredArgument('p', "rmiPort"), "org.gartarex.mpvtnb.Bundle", "CommandLineProcessor-option-rmiPort-shortdescription");
    private static final Option LogFileOpt
	= Option.shortDescription(Option.optionalArgument('l', "logfile"), "org.gartarex.mpvtnb.Bundle", "CommandLineProcessor-option-logFile-shortdescription");
    private static final Option NoSaveChangesOpt
	= Option.shortDescription(Option.withoutArgument(Option.NO_SHORT_NAME, "nosave"), "org.gartarex.mpvtnb.Bundle", "CommandLineProcessor-option-noSave-shortdescription");
    private static final Option LoadStormAnalysisProvidersOpt
	= Option.shortDescription(Option.optionalArgument('s', "studytools"), "org.gartarex.mpvtnb.Bundle", "CommandLineProcessor-option-loadstormanalysisprovidersopt-shortdescription");
    
    private static final Option ParseSuccessOpt = Option.always();//execute even if there are no arguments
    /**
     * Set by the always-present option, so it is true once process has run.
     */
    public static boolean ParseSuccess = false;

    public static boolean UseHKLMRegKey = false;
    public static String AltBaseRegKey = null;
    public static boolean StartInvisible = false;
    /**
     * The port used when --rmiPort is absent.
     */
    public static int RmiPort = 9196;
    /**
     * Stays null unless the logfile option is present.
     */
    public static String LogFile = null;
   

    @Override
    public Set<Option> getOptions() {
	// A LinkedHashSet keeps the options in the order they are listed here.
	return new LinkedHashSet<Option>(Arrays.asList(UseHKLMRegKeyOpt, UseHKCURegKeyOpt, AltBaseRegKeyOpt, InvisibleOpt, RmiPortOpt, LogFileOpt, NoSaveChangesOpt, LoadStormAnalysisProvidersOpt, ParseSuccessOpt));
    }

    @Override
    protected void process(Env env, Map<Option, String[]> optionValues) throws CommandException {
	if (optionValues.containsKey(UseHKLMRegKeyOpt)) {
	    UseHKLMRegKey = true;
	}
	if (optionValues.containsKey(UseHKCURegKeyOpt)) {
	    // Checked after the machine-settings flag, so -u overrides -m.
	    UseHKLMRegKey = false;
	}

	if (optionValues.containsKey(InvisibleOpt)) {
	    StartInvisible = true;
	}

	if (optionValues.containsKey(AltBaseRegKeyOpt)) {
	    String[] args = optionValues.get(AltBaseRegKeyOpt);
	    if (args != null && args.length > 0) {
		
		// Only the first value is kept; any further values are ignored.
		AltBaseRegKey = args[0];
	    }
	}

	if (optionValues.containsKey(RmiPortOpt)) {
	    String[] args = optionValues.get(RmiPortOpt);
	    try {
		// A leading '=' is stripped before parsing. For example, "=9200" becomes "9200" and sets
		// RmiPort to 9200.
		if (args[0].startsWith("=")) {
		    args[0] = args[0].substring(1);
		}
		RmiPort = Integer.parseInt(args[0]);
	    } catch (NumberFormatException numberFormatException) {
		// A non-numeric port aborts option processing with exit code -1, before logging, providers
		// or WorkstationManager are set up.
		throw new CommandException(-1, "rmiPort option specified with an invalid argument");
	    }
	}

	if (optionValues.containsKey(LogFileOpt)) {
	    String[] args = optionValues.get(LogFileOpt);
	    if (args != null && args.length > 0) {
		
		if (args[0].startsWith("=")) {
		    args[0] = args[0].substring(1);
		}
		LogFile = args[0];
	    } else {
		// With no value, the default pattern is used. In java.util.logging, "%t" expands to the
		// system temporary directory.
		LogFile = "%t/mpvt.log";
	    }
	    try {
		FileHandler fh = new FileHandler(LogFile);
		fh.setFormatter(new SimpleFormatter());
		Logger l = Logger.getLogger("org.gartarex");
		// The handler is attached to the root logger, so output from every logger goes to the
		// file, not just org.gartarex.
		while (l.getParent() != null) {
		    l = l.getParent();
		}
		l.addHandler(fh);
	    } catch (Exception exception) {
		Logger.getGlobal().log(Level.SEVERE, "Error. log file handler cannot be created", exception);
	    }
	    
	}
	
	if(optionValues.containsKey(LoadStormAnalysisProvidersOpt)){
	    String[] args = optionValues.get(LoadStormAnalysisProvidersOpt);
	    if (args != null && args.length > 0 ) {
		if (args[0].startsWith("=")) {
		    args[0] = args[0].substring(1);
		}
		// The value is split on commas or semicolons. For example, "=A,B;C" yields "A", "B" and
		// "C".
		String[] tempArgs = args[0].split("\\,|\\;");
		args = tempArgs;
		
	    } else {
		// Giving the option without a value requests "All".
		args = new String[]{"All"};
	    }
	    ServicesContainer.Initialize(IStormAnalysisProvider.class, args);
	}
	// Checked after initialization. An empty provider set only shows a message and does not stop
	// processing.
	if(optionValues.containsKey(LoadStormAnalysisProvidersOpt) && ServicesContainer.<IStormAnalysisProvider>getServiceObjects(IStormAnalysisProvider.class).isEmpty()){
	    JOptionPane.showMessageDialog(null, "Error. No storm analysis providers found. The '--studytools' option will be ignored.");
	}

	if (optionValues.containsKey(NoSaveChangesOpt)) {
	    // Sets a static flag on CommonSettings that the preference code reads.
	    CommonSettings.UseReadOnlyPreferences = true;
	}
	
	if(optionValues.containsKey(ParseSuccessOpt)){
	    ParseSuccess = true;
	}

	// The hive and path must be set before createWorkstationManager, which is why this block comes
	// last.
	WorkstationManager.setUseSystemHive(UseHKLMRegKey);
	if (AltBaseRegKey != null) {
	    WorkstationManager.setRegPath(AltBaseRegKey);
	}

	WorkstationManager.createWorkstationManager();
    }

}

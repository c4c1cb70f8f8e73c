package org.gartarex.mpvtutil.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gartarex.mpvtutil.interfaces.IStormAnalysisProvider;

/**
 * A convenient way to share services
 */
public class ServicesContainer {

	// Each class has a list of objects that are known to support the given class.
	private static final Map<Class<?>, List<Object>> LoadedServices = new HashMap<Class<?>, List<Object>>();
	// A set of classes for which loading has been attempted
	private static final Set<Class<?>> LoadedServicesAttempted = new HashSet<Class<?>>();

	/**
	 * Add a given service object
	 * @param <T>
	 * @param clazz 
	 * @param obj 
	 */
	public static <T> void addServiceObject( Class<T> clazz, Object obj ) {
		// Mark the class as attempted so no later service loading is done for it.
		LoadedServicesAttempted.add(clazz);
		
		// The class is marked attempted before the type check, so adding even a rejected object
		// stops ServiceLoader discovery for clazz. Null and non-instances are dropped silently.
		if (!clazz.isInstance(obj)) {
			return;
		}
		List<Object> objClass = LoadedServices.get( clazz );
		if ( objClass == null ) {
			// There is no list for these objects yet.  Create one.
			objClass = new ArrayList<Object>();
			LoadedServices.put( clazz, objClass );
		}

		// Do add if not already there
		if ( !objClass.contains( obj ) ) {
			// Duplicates are judged by equals.
			objClass.add( obj );
		}
	}

	/**
	 * Check to see if the obj is contained the LoadedServices.
	 * @param <T>
	 * @param clazz 
	 * @param obj 
	 * @return true if obj if found, false if not found.
	 */
	public static <T> boolean contains(Class<T> clazz, Object obj) {
		// Ensure that initialization has been done
		Initialize(clazz, null);
		
		// On first use this triggers loading for clazz with no support list.
		List<Object> objClass = LoadedServices.get( clazz );
		if ( objClass != null && objClass.contains( obj ) ) {
				return true;
		}
		return false;
	}

	/**
	 * Get the list of service objects for the given class.
	 * @param <T>
	 * @param clazz
	 * @return 
	 */
	public static <T> List<T> getServiceObjects(Class<T> clazz) {
		// Ensure that initialization has been done
		Initialize(clazz, null);
		
		// A fresh list is built on each call. The cast holds because only instances of clazz are
		// ever stored.
		List<T> objT = new ArrayList<>();
		List<Object> objs = LoadedServices.get(clazz);
		if (objs != null) {
			for (Object o : objs) {
				objT.add((T) o);
			}
		}
		return objT;
	}
	
	/**
	 * Initialize the container, a one-time operation per class.
	 * @param clazz Class to load services for.
	 * @param providersSupportList List of services to check for specific support.  If this is null, no checks are done.
	 */
	public static void Initialize(Class clazz, String[] providersSupportList) {
		if (LoadedServicesAttempted.contains(clazz)) {
			// Initialization already attempted, return.
			return;
		}
		// The class is marked before loading, so a failed load is not retried and the nested
		// contains call below does not restart loading for the same class.
		LoadedServicesAttempted.add(clazz);
		
		try {
			// Providers are always handled and registered as IStormAnalysisProvider, whatever
			// clazz is.
			ServiceLoader<IStormAnalysisProvider> sl = ServiceLoader.load(clazz);
			Iterator<IStormAnalysisProvider> iterator = sl.iterator();
			Set<String> optionsUsed = new HashSet<>();
			while (iterator.hasNext()) {
				// A failure for one provider is logged and the loop moves on to the next.
				try {
					IStormAnalysisProvider sap = iterator.next();
					// Check the "canSupport" functionality
					boolean found = false;
					// With a null list no provider is registered or flagged; only providers that
					// support some option end up in the container.
					if (providersSupportList != null) {
						// Add the service if it supports at least one option
						for (String sOpt : providersSupportList) {
							if (sap.canSupport(sOpt)) {
								// Register the provider only once.
								if (!ServicesContainer.contains(IStormAnalysisProvider.class, sap)) {
									ServicesContainer.addServiceObject(IStormAnalysisProvider.class, sap);
								}
								optionsUsed.add(sOpt);
								found = true;
							}
						}
						if (!found) {
							// Service cannot support any options, reject all requests.
							sap.setRejectAllRequests(true);
						}
					}

				} catch (ServiceConfigurationError ex) {
					Logger.getGlobal().log(Level.SEVERE, "Error. Storm Analysis Provider is could not be found" + ex.toString(), ex);
				} catch (Exception ex) {
					// Handle this separately from the initial loading.
					Logger.getGlobal().log(Level.SEVERE, "Error. Storm Analysis Provider is invalid", ex);
				}
			}
			
			// Tell users if any keywords were not used
			StringBuilder sb = new StringBuilder();
			if (providersSupportList != null) {
				for (String sOpt : providersSupportList) {
					if (!optionsUsed.contains(sOpt)) {
						sb.append("Warning: No storm analysis provider could be located for the 'studytools' option '").append(sOpt).append("'\n");
					}
				}
				// All unmatched options are sent as one SEVERE message.
				if (sb.length() > 0) {
					Logger.getGlobal().log(Level.SEVERE, sb.toString());
				}
			}
		} catch (Exception | ServiceConfigurationError e) {
			Logger.getGlobal().log(Level.SEVERE, "Error. Storm Analysis Provider load error", e);
		}

	}
}

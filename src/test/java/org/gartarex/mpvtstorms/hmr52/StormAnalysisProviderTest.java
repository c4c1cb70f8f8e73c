/*
 * Checks that StormAnalysisProvider is listed as a service of IStormAnalysisProvider. It then
 * empties the provider singleton and the container's caches for that interface through reflection,
 * re-runs the container's initialisation with the option list "hmr52", and checks that the
 * container now holds the provider instance.
 */
package org.gartarex.mpvtstorms.hmr52;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.ServiceLoader;

import org.gartarex.mpvtutil.interfaces.IStormAnalysisProvider;
import org.gartarex.mpvtutil.util.ServicesContainer;
import org.junit.Test;

public class StormAnalysisProviderTest {

    /**
     * The --studytools job: META-INF/services names the provider, and the option list "hmr52"
     * leaves it in the container where the study toolbar and the TIN readers look it up.
     */
    @Test
    public void studyToolsOptionRegistersProvider() throws Exception {
        // Provider.type() gives the listed class without creating an instance.
        assertTrue(ServiceLoader.load(IStormAnalysisProvider.class).stream()
                .anyMatch(p -> p.type() == StormAnalysisProvider.class));
        // The container loads once per JVM and the provider is a singleton, as at start: earlier
        // tests may already have made both.
        Field instance = StormAnalysisProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the singleton cleared, the getInstance call below creates the instance that
        // Initialize is expected to have registered.
        instance.set(null, null);
        for (String name : new String[]{"LoadedServices", "LoadedServicesAttempted"}) {
            Field f = ServicesContainer.class.getDeclaredField(name);
            f.setAccessible(true);
            Object held = f.get(null);
            // Each cache is emptied for this interface only: a Map by key, a Collection by
            // element.
            if (held instanceof Map) {
                ((Map<?, ?>) held).remove(IStormAnalysisProvider.class);
            } else {
                ((Collection<?>) held).remove(IStormAnalysisProvider.class);
            }
        }
        // Without the removals above, this call could find the interface already loaded or
        // attempted.
        ServicesContainer.Initialize(IStormAnalysisProvider.class, new String[]{"hmr52"});
        assertTrue(ServicesContainer.getServiceObjects(IStormAnalysisProvider.class).contains(StormAnalysisProvider.getInstance()));
    }
}

package org.gartarex.mpvtstorms.hmr52;

import static org.junit.Assert.assertTrue;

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
    public void studyToolsOptionRegistersProvider() {
        // listing the provider types instantiates nothing, so this holds in any test order
        assertTrue(ServiceLoader.load(IStormAnalysisProvider.class).stream()
                .anyMatch(p -> p.type() == StormAnalysisProvider.class));
        ServicesContainer.Initialize(IStormAnalysisProvider.class, new String[]{"hmr52"});
        assertTrue(ServicesContainer.getServiceObjects(IStormAnalysisProvider.class).contains(StormAnalysisProvider.getInstance()));
    }
}

// Replacement for the hec.dssgui library type of the same name, written from its callers in this project.
package hec.dssgui;

import hec.heclib.dss.HecDss;
import java.util.Vector;

/** Catalog searches on one DSS file. */
public class CombinedDataManager {
    private HecDss _dss;

    /** @param interactive whether errors may be shown to the user (not used: errors are thrown) */
    public CombinedDataManager(boolean interactive) {
    }

    /** Opens the DSS file to search; with mustExist a missing file is an error, else it is created. */
    public void setDSSFileName(String fileName, boolean mustExist) throws Exception {
        done();
        _dss = HecDss.open(fileName, mustExist);
    }

    /** The catalog is always read fresh from the file, so this has nothing left to force. */
    public void setForceNewCatalog(boolean force) {
    }

    /** Adds to pathnames the catalog names of the records matching the mask (see HecDss.getCatalogedPathnames). */
    public void searchDSSPaths(String mask, Vector<? super String> pathnames) throws Exception {
        if (_dss == null) {
            throw new IllegalStateException("No DSS file set");
        }
        pathnames.addAll(_dss.getCatalogedPathnames(mask));
    }

    public void done() {
        if (_dss != null) {
            _dss.done();
            _dss = null;
        }
    }
}

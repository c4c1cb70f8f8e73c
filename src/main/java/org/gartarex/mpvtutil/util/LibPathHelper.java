/*
 * Prepends a lib/<os.arch> directory, found beside the code source of the given class, to
 * java.library.path unless an entry already equals it ignoring case. It then clears the class
 * loader's cached sys_paths field through reflection so that later native library lookups reread
 * the property. Any exception ends the method quietly, so the property may stay unchanged or may
 * be set while the cache is not cleared.
 */
package org.gartarex.mpvtutil.util;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;

public class LibPathHelper {

    public static void modifyLibraryPath(Class c) {
        try {
            URL url = c.getProtectionDomain()
                    .getCodeSource().getLocation();
            String parentPath = new File(url.getFile()).getParent();
            // URL.getFile keeps percent escapes, so only %20 is turned back into a space; a code
            // source of /opt/my%20app/tool.jar on amd64 yields /opt/my app/lib/amd64.
            parentPath = parentPath.replaceAll("%20", " ");
            Path libPath = Paths.get(parentPath, "lib", System.getProperty("os.arch"));

            String sysPath = System.getProperty("java.library.path");

            boolean setPath = false;
            if (sysPath != null && sysPath.length() > 0) {
                setPath = true;
                // Entries are split on the platform path separator and compared ignoring case.
                String[] pathparts = sysPath.split(File.pathSeparator);
                for (String pp : pathparts) {
                    if (pp.equalsIgnoreCase(libPath.toString())) {
                        setPath = false;
                        break;
                    }
                }
                if (setPath) {
                    // Prepending puts the bundled directory ahead of every existing entry in
                    // search order.
                    sysPath = libPath.toString() + File.pathSeparator + sysPath;
                }
            } else {
                setPath = true;
                sysPath = libPath.toString();
            }
            if (setPath) {
                System.setProperty("java.library.path", sysPath);
                // clear the cached paths so the class loader rereads java.library.path
                Field fieldSysPath
                        = ClassLoader.class.getDeclaredField("sys_paths");
                fieldSysPath.setAccessible(true);
                fieldSysPath.set(null, null);
            }
        } catch (Exception e) {
        }
    }
}

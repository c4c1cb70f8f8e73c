/*
 * A filename filter built from a path that ends in a wildcard mask. The parent directory, or the
 * current directory if there is none, fixes the one folder accepted, and the name part is a glob
 * using * and ? that is turned into a regular expression.
 */
package org.gartarex.mpvtutil.util;

import java.io.File;
import java.io.FilenameFilter;

public class FileNameMatcher implements FilenameFilter {

    private String _pathName, _fileMask, _regexMask;
    private boolean _compareNoCase;
    private File _directory;

    public FileNameMatcher(String fileMask) {
        //get OS and set _compareNoCase as necessary
        File junk1 = new File("abc");
        File junk2 = new File("ABC");
        // File.equals follows the file system's case rules, so this is true only where names
        // differing in case count as the same.
        _compareNoCase = junk1.equals(junk2);
        File f = new File(fileMask);
        _pathName = f.getParent(); // this returns null when there's no parent!
        if (_pathName == null) {
            File f2 = new File("");
            _pathName = f2.getAbsolutePath();
        }
        _fileMask = f.getName();
        if (_fileMask == null || _fileMask.length() == 0) {
            _fileMask = "*";
        }

        if (_compareNoCase) {
            _pathName = _pathName.toLowerCase();
            _fileMask = _fileMask.toLowerCase();
        }

        _directory = new File(_pathName);
        // Dots are escaped before ? becomes ., so that dot stays a wildcard; * matches any run of
        // characters, e.g. "*.txt" becomes [\s\S]*?\.txt.
        _regexMask = _fileMask.replaceAll("\\.", "\\\\.");
        _regexMask = _regexMask.replaceAll("\\?", ".");
        _regexMask = _regexMask.replaceAll("\\*", "[\\\\s\\\\S]*?");
    }

    public String getPathName() {
        return _pathName;
    }

    @Override
    public boolean accept(File dir, String name) {
        // Requires the same directory and a match of the whole name; when case is ignored, the
        // name is lower-cased, as the mask was.
        if (dir.equals(_directory) && ((_compareNoCase && name.toLowerCase().matches(_regexMask)) || (!_compareNoCase && name.matches(_regexMask)))) {
            return true;
        }
        return false;
    }
}

package org.gartarex.mpvtgui.prefs;

import java.io.File;
import java.util.prefs.Preferences;
import java.util.prefs.PreferencesFactory;

/** 
 * Uses FilePreferences as preferences implementation and stores the preferences 
 * in a file called .fileprefs  that is located in the user's home directory. 
 */
public class FilePreferencesFactory implements PreferencesFactory {
	private Preferences _rootPreferences;
	private File _rootFile;

	// Change the location of the preferences file if needed
	private static File _prefsFile = null;

	@Override
	public Preferences systemRoot() {
		return userRoot();
	}

	@Override
	public Preferences userRoot() {
		// Falls back to .fileprefs in the user's home directory when no file is set.
		if (_prefsFile == null || _prefsFile.getAbsolutePath().length() == 0) {
			_prefsFile = new File(System.getProperty("user.home")
					+ File.separator + ".fileprefs");
		}

		// The root is built again whenever _prefsFile differs from the file it was built for.
		if (_rootPreferences == null || !_prefsFile.equals(_rootFile)) {
			_rootPreferences = new FilePreferences(null, "", _prefsFile);
			_rootFile = _prefsFile;
		}

		return _rootPreferences;
	}

	/**
	 * Gets a preferences for the default file
	 */
	public static Preferences getPreferencesForFile() {
		return getPreferencesForFile(_prefsFile);
	}

	public static Preferences getPreferencesForFile(File prefsFile) {
		Preferences prefs = null;
		String prefsPropKey = "java.util.prefs.PreferencesFactory";
		// Points the Preferences factory property at this class just long enough to get the user
		// root. The previous value is restored afterwards, or cleared if there was none.
		String origPropKey = System.getProperty(prefsPropKey);
		try {
			_prefsFile = prefsFile;
			System.setProperty(prefsPropKey,
					FilePreferencesFactory.class.getName());
			prefs = Preferences.userRoot();
		} finally {
			if (origPropKey == null) {
				System.clearProperty(prefsPropKey);
			} else {
				System.setProperty(prefsPropKey, origPropKey);
			}
		}

		return prefs;
	}
}

package org.gartarex.mpvtgui.prefs;

import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * ReadOnlyPrefs is basically an adaptor class. The idea is to define a
 * Preferences class that cannot write any settings, no matter what someone
 * calls. This implementation redefines only the spi-methods.
 *
 * This implementation defines itself as a wrapper around another class. All
 * calls to read are really forwarded to the wrapped class. Calls to write are
 * completely ignored.
 *
 */
public class ReadOnlyPrefs extends AbstractPreferences {

	/**
	 * This is the wrapped, hidden version. Calls which can mutate the
	 * information must not be forwarded to this object.
	 */
	private Preferences _hiddenPrefs;

	/**
	 * Get a pseudo-readonly node for a named package. This method has the
	 * same calling convention as Preferences.userNodeForPackage(), but this
	 * uses real preferences behind the scene. Calls attempting to change this
	 * would be handled silently. If the named class or package has no existing
	 * corresponding node, then an exception will be thrown.
	 */
	public static Preferences userNodeForPackage(Class c) {
		Preferences ep = userRoot();
		return commonCtor(ep, c);
	}

	/**
	 * Get a pseudo-readonly node for a named package. This method has the
	 * same calling convention as Preferences.systemNodeForPackage(), but this
	 * uses real preferences behind the scene. Calls attempting to change this
	 * would be handled silently. If the named class or package has no existing
	 * corresponding node, then an exception will be thrown.
	 */
	public static Preferences systemNodeForPackage(Class c) {
		Preferences ep = systemRoot();
		return commonCtor(ep, c);
	}

	/**
	 * Contains code common to both the system and user methods.
	 */
	private static ReadOnlyPrefs commonCtor(Preferences root, Class c) {
		// A missing package node is rejected rather than created. A BackingStoreException while
		// checking is ignored, and the node is then looked up as if it exists.
		boolean nodeMissing = false;
		String node = nodeName(c);
		try {
			if (!root.nodeExists(node)) {
				nodeMissing = true;
			}
		} catch (BackingStoreException ex) {
		}

		if (nodeMissing) {
			throw new IllegalArgumentException(
					"Cannot define a user node for a class (or anything) when the ReadOnly flag is set");
		}

		// The root here is a ReadOnlyPrefs, so node() walks through childSpi and never creates
		// nodes in the wrapped store. The result is rewrapped as a parentless root named "".
		Preferences ap = root.node(node);
		ReadOnlyPrefs ep = new ReadOnlyPrefs(null, "", ap);

		return ep;
	}

	/**
	 * Get a read only preference object for the user root.
	 */
	public static Preferences userRoot() {
		AbstractPreferences ap = (AbstractPreferences) Preferences.userRoot();

		ReadOnlyPrefs ep = new ReadOnlyPrefs(null, "", ap);

		return ep;
	}

	/**
	 * Get a read only preference object for the system root.
	 */
	public static Preferences systemRoot() {
		AbstractPreferences ap = (AbstractPreferences) Preferences.systemRoot();
		ReadOnlyPrefs ep = new ReadOnlyPrefs(null, "", ap);

		return ep;
	}

	/**
	 * Derives the node path from the package of the given class.
	 */
	private static String nodeName(Class c) {
		// Follows the Preferences package-node convention, e.g. "com.x.Foo" gives "/com/x", and a
		// class with no package gives "/<unnamed>".
		if (c.isArray())
			throw new IllegalArgumentException(
					"Arrays have no associated preferences node.");
		String className = c.getName();
		int pkgEndIndex = className.lastIndexOf('.');
		if (pkgEndIndex < 0)
			return "/<unnamed>";
		String packageName = className.substring(0, pkgEndIndex);
		return "/" + packageName.replace('.', '/');
	}

	/**
	 * Wraps the given target node; a null target yields an empty node. It is
	 * protected, so direct calls to this constructor are not allowed.
	 */
	protected ReadOnlyPrefs(AbstractPreferences parent, String name,
			Preferences target) {
		// A null parent with name "" makes this wrapper a root node.
		super(parent, name);
		_hiddenPrefs = target;
	}

	@Override
	protected String getSpi(String key) {
		// With no wrapped node every key reads as absent, so callers get their default.
		return _hiddenPrefs == null ? null : _hiddenPrefs.get(key, null);
	}

	@Override
	protected void putSpi(String key, String value) {
		// nothing
	}

	@Override
	protected void removeSpi(String key) {
		// nothing
	}

	@Override
	protected void removeNodeSpi() throws BackingStoreException {
		// nothing
	}

	@Override
	protected String[] keysSpi() throws BackingStoreException {
		return _hiddenPrefs == null ? new String[] {} : _hiddenPrefs.keys();
	}

	@Override
	protected String[] childrenNamesSpi() throws BackingStoreException {
		return _hiddenPrefs == null ? new String[0] : _hiddenPrefs
				.childrenNames();
	}

	@Override
	protected void syncSpi() throws BackingStoreException {
		// nothing
	}

	@Override
	protected void flushSpi() throws BackingStoreException {
		// nothing
	}

	/**
	 * Nodes missing from the wrapped preferences are returned empty.
	 */
	@Override
	protected AbstractPreferences childSpi(String name) {
		// A missing child, or a failure checking for it, yields a wrapper around null. It reads as
		// empty and leaves the wrapped store unchanged.
		boolean createok = true;

		try {
			if (_hiddenPrefs == null || !_hiddenPrefs.nodeExists(name)) {
				createok = false;
			}
		} catch (BackingStoreException ex) {
			createok = false;
		}

		Preferences ap = (createok) ? _hiddenPrefs.node(name) : null;

		return new ReadOnlyPrefs(this, name, ap);
	}

}

/*
 * Implements java.util.prefs storage backed by a single properties file. Every node of a tree
 * shares one Store that maps each absolute node path to a sorted map of its keys; the root
 * constructor creates and loads it, child nodes reuse it, and every SPI method edits that map
 * under the Store's lock and sets a dirty flag. Flush and sync both write the whole map back as
 * one file, and only when dirty; the file is never read again after the root is built.
 */
package org.gartarex.mpvtgui.prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

/**
 * Preferences kept in one properties file. The whole tree is held in memory by the root node and
 * the file is read when the root is built and rewritten on flush or sync when anything changed.
 * Each key is stored as "encoded node path|encoded key"; a node without keys is stored as its
 * encoded path alone, so empty nodes survive a reload.
 */
public class FilePreferences extends AbstractPreferences {

	/**
	 * URLEncoder turns "/" into %2F and "|" into %7C, so the first "|" in a stored name always
	 * separates path from key; node "/a b" with key "x|y" is stored as "%2Fa+b|x%7Cy".
	 */
	private static final String KEYSEPARATOR = "|";
	private static final String ENCODING = "UTF-8";

	/**
	 * Shared by every node of one tree: node absolute path to that node's keys and values. All
	 * access is synchronized on this object.
	 */
	private final Store _store;

	/**
	 * Creates the root of a tree stored in prefsFile. A missing file gives an empty tree; the
	 * file is created on the first flush.
	 * @param parent null for the root
	 * @param name "" for the root
	 * @param prefsFile file that holds the tree
	 */
	public FilePreferences(AbstractPreferences parent, String name, File prefsFile) {
		super(parent, name);
		// Children are made through childSpi with a null file and take the parent's store, so all
		// nodes of one tree share one Store and one file.
		if (parent instanceof FilePreferences) {
			_store = ((FilePreferences) parent)._store;
		} else {
			_store = new Store(prefsFile);
			_store.load();
		}
		synchronized (_store) {
			// A node seen for the first time is added empty and marks the tree dirty, so a flush
			// writes it before it holds keys; newNode tells AbstractPreferences the node did not
			// exist before, which it uses for node change events.
			if (!_store.nodes.containsKey(absolutePath())) {
				_store.nodes.put(absolutePath(), new TreeMap<String, String>());
				_store.dirty = true;
				newNode = true;
			}
		}
	}

	private FilePreferences(FilePreferences parent, String name) {
		this(parent, name, null);
	}

	@Override
	protected void putSpi(String key, String value) {
		synchronized (_store) {
			nodeKeys().put(key, value);
			_store.dirty = true;
		}
	}

	@Override
	protected String getSpi(String key) {
		synchronized (_store) {
			return nodeKeys().get(key);
		}
	}

	@Override
	protected void removeSpi(String key) {
		synchronized (_store) {
			// Removing an absent key leaves the tree clean, so it does not force a rewrite.
			if (nodeKeys().remove(key) != null) {
				_store.dirty = true;
			}
		}
	}

	/**
	 * AbstractPreferences.removeNode removes the descendants first, each through this method, so
	 * only this node's own entry is left to remove.
	 */
	@Override
	protected void removeNodeSpi() throws BackingStoreException {
		synchronized (_store) {
			_store.nodes.remove(absolutePath());
			_store.dirty = true;
		}
	}

	@Override
	protected String[] keysSpi() throws BackingStoreException {
		synchronized (_store) {
			return nodeKeys().keySet().toArray(new String[0]);
		}
	}

	@Override
	protected String[] childrenNamesSpi() throws BackingStoreException {
		synchronized (_store) {
			// Example: under "/a" the prefix is "/a/"; "/a/b" yields "b", while "/a/b/c" (a slash
			// after the prefix) and "/ab" (no prefix) are skipped. The root's path "/" already
			// ends in a slash and is used as is.
			String prefix = childPrefix();
			List<String> names = new ArrayList<String>();
			for (String p : _store.nodes.keySet()) {
				// Only direct children: the rest of the path holds no further separator.
				if (p.length() > prefix.length() && p.startsWith(prefix) && p.indexOf('/', prefix.length()) < 0) {
					names.add(p.substring(prefix.length()));
				}
			}
			return names.toArray(new String[0]);
		}
	}

	@Override
	protected AbstractPreferences childSpi(String name) {
		return new FilePreferences(this, name);
	}

	@Override
	protected void syncSpi() throws BackingStoreException {
		// Sync only writes; changes made to the file by other processes are never read back in.
		_store.save();
	}

	@Override
	protected void flushSpi() throws BackingStoreException {
		_store.save();
	}

	/**
	 * The keys of this node. A node removed from the store gets an empty map again, which
	 * AbstractPreferences never reaches because it rejects calls on removed nodes.
	 */
	private Map<String, String> nodeKeys() {
		TreeMap<String, String> keys = _store.nodes.get(absolutePath());
		if (keys == null) {
			keys = new TreeMap<String, String>();
			_store.nodes.put(absolutePath(), keys);
		}
		return keys;
	}

	private String childPrefix() {
		String path = absolutePath();
		return path.endsWith("/") ? path : path + "/";
	}

	/**
	 * The in-memory tree and the file it is kept in.
	 */
	private static class Store {
		final File file;
		final TreeMap<String, TreeMap<String, String>> nodes = new TreeMap<String, TreeMap<String, String>>();
		boolean dirty = false;

		Store(File file) {
			this.file = file;
		}

		synchronized void load() {
			// A null file, which only a root built without a file has, or a file not yet created
			// leaves the tree empty.
			if (file == null || !file.exists()) {
				return;
			}
			Properties props = new Properties();
			InputStream is = null;
			try {
				is = new FileInputStream(file);
				props.load(is);
				for (String entry : props.stringPropertyNames()) {
					int idx = entry.indexOf(KEYSEPARATOR);
					// An entry without the separator is an empty node: its whole name is the path
					// and no key is added.
					String path = decode(idx < 0 ? entry : entry.substring(0, idx));
					TreeMap<String, String> keys = nodes.get(path);
					if (keys == null) {
						keys = new TreeMap<String, String>();
						nodes.put(path, keys);
					}
					if (idx >= 0) {
						keys.put(decode(entry.substring(idx + 1)), props.getProperty(entry));
					}
				}
				// Every ancestor of a stored node exists too.
				for (String path : new ArrayList<String>(nodes.keySet())) {
					// Example: for "/a/b", i starts at 2 and adds "/a", then moves to 0 and stops,
					// so the root "/" is never added here; the root constructor adds it.
					for (int i = path.lastIndexOf('/'); i > 0; i = path.lastIndexOf('/', i - 1)) {
						if (!nodes.containsKey(path.substring(0, i))) {
							nodes.put(path.substring(0, i), new TreeMap<String, String>());
						}
					}
				}
			} catch (IOException ex) {
				// A read error is only logged and the tree starts without the file's contents.
				Logger.getLogger(FilePreferences.class.getName()).log(Level.WARNING, "Preferences file " + file + " cannot be read", ex);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException ex) {
					}
				}
			}
		}

		synchronized void save() throws BackingStoreException {
			// With nothing changed since the last successful save there is no write; a failed
			// write leaves dirty set, so the next flush tries again.
			if (!dirty || file == null) {
				return;
			}
			Properties props = new Properties();
			for (Map.Entry<String, TreeMap<String, String>> node : nodes.entrySet()) {
				String path = encode(node.getKey());
				if (node.getValue().isEmpty()) {
					// The empty value keeps a keyless node in the file; load turns it back into an
					// empty node.
					props.setProperty(path, "");
				}
				for (Map.Entry<String, String> kv : node.getValue().entrySet()) {
					props.setProperty(path + KEYSEPARATOR + encode(kv.getKey()), kv.getValue());
				}
			}
			OutputStream os = null;
			try {
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				os = new FileOutputStream(file);
				props.store(os, "Preferences");
				dirty = false;
			} catch (IOException ex) {
				throw new BackingStoreException(ex);
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException ex) {
					}
				}
			}
		}

		private static String encode(String s) {
			try {
				return URLEncoder.encode(s, ENCODING);
			} catch (UnsupportedEncodingException ex) {
				throw new IllegalStateException(ex);
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, ENCODING);
			} catch (UnsupportedEncodingException ex) {
				throw new IllegalStateException(ex);
			}
		}
	}
}

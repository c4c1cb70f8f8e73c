/*
 * Wraps a HashMap from keys to SoftValue references, all registered with one ReferenceQueue. When
 * the collector clears a value, its SoftValue is queued, and every call except clear first runs
 * expungeStaleEntries to drop those entries. Each SoftValue carries its key, so a queued reference
 * can find its mapping again.
 */
package org.gartarex.mpvtutil.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A cache map whose values are held through soft references: the garbage collector may drop
 * entries when memory runs short, and a dropped entry reads as absent. Keys are held strongly
 * until their value is collected. Not synchronized.
 */
public class SoftHashMap<K, V> extends AbstractMap<K, V> {

    private final Map<K, SoftValue<K, V>> _map = new HashMap<>();
    private final ReferenceQueue<V> _queue = new ReferenceQueue<>();

    private static final class SoftValue<K, V> extends SoftReference<V> {

        private final K _key;

        SoftValue(V value, K key, ReferenceQueue<? super V> queue) {
            super(value, queue);
            _key = key;
        }
    }

    public SoftHashMap() {
    }

    /**
     * Removes the entries whose values have been collected.
     */
    @SuppressWarnings("unchecked")
    private void expungeStaleEntries() {
        SoftValue<K, V> sv;
        // Suppose put(k, a) is called, a is collected and queued, and then put(k, b) is called:
        // the queued reference no longer matches the mapping, so b stays.
        while ((sv = (SoftValue<K, V>) _queue.poll()) != null) {
            // only remove the mapping if it still holds the collected reference
            if (_map.get(sv._key) == sv) {
                _map.remove(sv._key);
            }
        }
    }

    @Override
    public V get(Object key) {
        expungeStaleEntries();
        SoftValue<K, V> sv = _map.get(key);
        if (sv == null) {
            return null;
        }
        V v = sv.get();
        // A value may be cleared before its reference reaches the queue, so an emptied reference
        // is removed here as well.
        if (v == null) {
            _map.remove(key);
        }
        return v;
    }

    @Override
    public boolean containsKey(Object key) {
        // Because this delegates to get, a key whose value was collected, or was put as null,
        // reads as absent.
        return get(key) != null;
    }

    @Override
    public V put(K key, V value) {
        expungeStaleEntries();
        SoftValue<K, V> old = _map.put(key, new SoftValue<>(value, key, _queue));
        // The replaced value is returned only if it has not yet been collected.
        return old == null ? null : old.get();
    }

    @Override
    public V remove(Object key) {
        expungeStaleEntries();
        SoftValue<K, V> old = _map.remove(key);
        return old == null ? null : old.get();
    }

    @Override
    public void clear() {
        _map.clear();
        // References still waiting in the queue for the cleared entries are discarded along with
        // them.
        while (_queue.poll() != null) {
            // drain
        }
    }

    @Override
    public int size() {
        expungeStaleEntries();
        return _map.size();
    }

    /**
     * A snapshot of the entries whose values are still reachable.
     */
    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        expungeStaleEntries();
        Set<Map.Entry<K, V>> entries = new LinkedHashSet<>();
        for (Map.Entry<K, SoftValue<K, V>> e : _map.entrySet()) {
            V v = e.getValue().get();
            if (v != null) {
                // The entries are immutable copies in a new set, so setValue on them throws, and
                // removing from the set or its iterator leaves this map unchanged.
                entries.add(new AbstractMap.SimpleImmutableEntry<>(e.getKey(), v));
            }
        }
        return entries;
    }
}

package app.collections;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link SafeIterableMap} that also keeps a {@link HashMap} from keys to entries for lookups.
 */
public class FastSafeIterableMap<K, V> extends SafeIterableMap<K, V> {
    /**
     * Mirrors every list node for constant-time lookup instead of walking from head. It must
     * change with every add and remove.
     */
    private HashMap<K, Node<K, V>> map = new HashMap<>();

    /**
     * Checks if the key presents in the map
     * @param key the key to check
     * @return true if the key exists in the map
     */
    public boolean contains(K key) {
        return map.containsKey(key);
    }

    /**
     * Finds an {@link Node} stored in the map under this key or null if key not found.
     * @param key the key which associated {@link Node} to find
     * @return the {@link Node} that associated with the this key or null if key not found
     */
    @Override
    protected Node<K, V> findEntry(K key) {
        return map.get(key);
    }

    @Override
    public V putIfAbsent(K key, V v) {
        Node<K, V> current = findEntry(key);
        if (current != null) {
            return current.value;
        }
        map.put(key, addEntry(key, v));
        return null;
    }

    @Override
    public V remove(K key) {
        // super.remove locates the node through findEntry, that is this hash map. The key may only
        // be dropped from the map afterwards.
        V removed = super.remove(key);
        map.remove(key);
        return removed;
    }

    /**
     * Returns the entry added just before the entry of the given key
     * @param k the key to look up
     * @return the preceding entry, or null if the key is absent or its entry is the first one
     */
    public Map.Entry<K, V> ceil(K k) {
        if ( contains(k)) {
            // prev is null when the key's entry is the head.
            return map.get(k).prev;
        } else {
            return null;
        }
    }
}

package app.collections;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.WeakHashMap;

/**
 * A linked list map whose iterators stay valid when entries are removed during iteration.
 */
public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {

    /**
     * Weak keys let iterators that are no longer referenced drop out without unregistering. The
     * Boolean values are unused.
     */
    private WeakHashMap<OnEntryRemovedListener<K, V>, Boolean> listeners = new WeakHashMap<>();
    Node<K, V> head;
    private Node<K, V> tail;
    private int count = 0;

    /**
     * @return the number of entries in the map
     */
    public int size() {
        return this.count;
    }

    /**
     * Returns an iterator to iterate the map.
     *
     * @return the iterator for this map
     */
    @Override
    public Iterator<Entry<K, V>> iterator() {
        // Registered so remove can move this iterator past a removed node.
        AscendingIterator<K, V> iterator = new AscendingIterator<>(head, tail);
        listeners.put(iterator, Boolean.FALSE);
        return iterator;
    }

    /**
     * Returns an iterator to iterate the map in reverse order.
     *
     * @return the reverse iterator for this map
     */
    public Iterator<Entry<K, V>> descendingIterator() {
        DescendingIterator<K, V> iterator = new DescendingIterator<>(tail, head);
        listeners.put(iterator, Boolean.FALSE);
        return iterator;
    }

    /**
     * Finds an {@link Node} stored in the map under this key or null if key not found.
     * @param k the key which associated {@link Node} to find
     * @return the {@link Node} that associated with the this key or null if key not found
     */
    protected Node<K, V> findEntry(K k) {
        Node<K, V> current = head;
        while (current != null) {
            if (current.key.equals(k)) {
                break;
            }
            current = current.next;
        }
        return current;
    }

    /**
     * Adds an entry to the linked list
     * @param key the entry key
     * @param v the entry value
     * @return the entry that was just added
     */
    protected Node<K, V> addEntry(K key, V v) {
        // Appends at the tail, so iteration follows insertion order. There is no duplicate check;
        // putIfAbsent does it first.
        Node<K, V> newEntry = new Node<>(key, v);
        count++;
        if (tail == null) {
            head = newEntry;
            tail = head;
            return newEntry;
        }

        tail.next = newEntry;
        newEntry.prev = tail;
        tail = newEntry;
        return newEntry;
    }

    /**
     * If the specified key is not already associated
     * with a value, associates it with the given value.
     * @param key the key to find value mapped to it
     * @param v the value to set
     * @return the value already mapped to the key, or null if the entry was added
     */
    public V putIfAbsent(K key, V v) {
        // An existing value is kept, not replaced.
        Node<K, V> current = findEntry(key);
        if (current != null) {
            return current.value;
        }
        addEntry(key, v);
        return null;
    }

    /**
     * Removes the mapping for a key from this map if it is present.
     * @param key key whose mapping is to be removed from the map
     * @return the previous value associated with key, or null if there was no mapping for key.
     * (A null return can also indicate that the map previously associated null with key.)
     */
    public V remove(K key) {
        Node<K, V> toRemove = findEntry(key);
        if (toRemove == null) {
            return null;
        }
        // Listeners run before unlinking, so iterators can still follow the removed node's prev
        // and next links to step past it.
        count--;
        if (!listeners.isEmpty()) {
            for (OnEntryRemovedListener<K, V> iter : listeners.keySet()) {
                iter.onEntryRemoved(toRemove);
            }
        }

        if (toRemove.prev != null) {
            toRemove.prev.next = toRemove.next;
        } else {
            head = toRemove.next;
        }

        if (toRemove.next != null) {
            toRemove.next.prev = toRemove.prev;
        } else {
            tail = toRemove.prev;
        }

        // By now every registered iterator has moved off this node.
        toRemove.next = null;
        toRemove.prev = null;

        return toRemove.value;
    }

    /**
     * Returns first added entry
     */
    public Entry<K, V> eldest() {
        return head;
    }

    /**
     * Returns last added entry
     */
    public Entry<K, V> newest() {
        return tail;
    }

    /**
     * Returns the hash code value for this map, the sum of the hash codes of its entries.
     * @return Hash code value for this object.
     */
    @Override
    public int hashCode() {
        // A sum is independent of order. Each entry contributes key hash XOR value hash.
        int result = 0;
        for (Iterator<Entry<K, V>> iter = iterator(); iter.hasNext();) {
            result += iter.next().hashCode();
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SafeIterableMap)) {
            return false;
        }
        SafeIterableMap<K, V> other = (SafeIterableMap<K, V>) obj;
        if (size() != other.size()) {
            return false;
        }
        Iterator<Entry<K, V>> iter1 = iterator();
        Iterator<Entry<K, V>> iter2 = other.iterator();
        // Entries are compared pairwise in iteration order, so the same mappings in a different
        // order are unequal.
        while (iter1.hasNext() && iter2.hasNext()) {
            Entry<K, V> next1 = iter1.next();
            Object next2 = iter2.next();
            if ((next1 == null && next2 != null) || (next1 != null && !next1.equals(next2))) {
                return false;
            }
        }
        return !iter1.hasNext() && !iter2.hasNext();
    }

    /**
     * Return string representation of map
     * [k1=v1, k2=v2]
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (Iterator<Entry<K, V>> iter = iterator(); iter.hasNext();) {
            builder.append(iter.next().toString());
            if (iter.hasNext()) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    interface OnEntryRemovedListener<K, V> {
        void onEntryRemoved(Node<K, V> entry);
    }

    @SuppressWarnings("WeakerAccess")
    private abstract static class BaseIterator<K, V> implements Iterator<Entry<K, V>>, OnEntryRemovedListener<K, V> {

        /**
         * end is the last node to return; a null end means iteration is over.
         */
        Node<K, V> end;
        Node<K, V> next;

        BaseIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            end = expectedEnd;
            next = start;
        }

        abstract Node<K, V> advance(Node<K, V> entry);

        abstract Node<K, V> retreat(Node<K, V> entry);

        private Node<K, V> computeNext() {

            // Stops after end has been returned.
            if (next == end || end == null) {
                return null;
            }
            return advance(next);
        }

        @Override
        public void onEntryRemoved(Node<K, V> toBeDeleted) {
            // When the node removed is both the next and the last one to visit, clearing both
            // makes hasNext false.
            if (end == toBeDeleted && toBeDeleted == next) {
                next = null;
                end = null;
            }

            // end steps back toward the start. Iterating A,B,C with next at B, removing C makes B
            // the end.
            if (end == toBeDeleted) {
                end = retreat(end);
            }

            // next skips to the node after the removed one. Its links are still intact at this
            // point.
            if (next == toBeDeleted) {
                next = computeNext();
            }
        }

        @Override
        public boolean hasNext() {
            return next != null;
        }

        @Override
        public Entry<K, V> next() {
            // The following node is fetched before returning, so the returned entry may be removed
            // without breaking iteration.
            Entry<K, V> result = next;
            next = computeNext();
            return result;
        }
    }

    static class AscendingIterator<K, V> extends BaseIterator<K, V> {

        AscendingIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override
        Node<K, V> retreat(Node<K, V> entry) {
            return entry.prev;
        }

        @Override
        Node<K, V> advance(Node<K, V> entry) {
            return entry.next;
        }
    }

    private static class DescendingIterator<K, V> extends BaseIterator<K, V> {

        DescendingIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override
        Node<K, V> retreat(Node<K, V> entry) {
            return entry.next;
        }

        @Override
        Node<K, V> advance(Node<K, V> entry) {
            return entry.prev;
        }
    }

    @SuppressWarnings("WeakerAccess")
    private class ListeningIterator implements Iterator<Entry<K, V>>, OnEntryRemovedListener<K, V> {

        /**
         * atStart means nothing has been returned yet. Each step reads the live links from head.
         */
        private boolean atStart = true;
        private Node<K, V> current;

        @Override
        public void onEntryRemoved(Node<K, V> entry) {
            // A removed current node steps back to its prev, so the next call continues after the
            // removed node. With no prev it restarts at head.
            if (entry == current) {
                current = current.prev;
                atStart = current == null;
            }
        }

        @Override
        public boolean hasNext() {
            if (atStart) {
                return head != null;
            }
            return current != null && current.next != null;
        }

        @Override
        public Entry<K, V> next() {
            if (atStart) {
                atStart = false;
                current = head;
            } else {
                // Calling past the end returns null rather than throwing.
                current = current != null ? current.next : null;
            }
            return current;
        }
    }

    /**
     * Returns an iterator holding its own state, which is notified
     * through {@link ListeningIterator#onEntryRemoved(Node)}
     * when {@link SafeIterableMap#remove(K)} is called.
     *
     * @return iterator holding its own state.
     */
    public ListeningIterator listeningIterator() {
        ListeningIterator iterator = new ListeningIterator();
        listeners.put(iterator, Boolean.FALSE);
        return iterator;
    }

    @SuppressWarnings("WeakerAccess")
    static class Node<K, V> implements Entry<K, V> {
        /**
         * Key and value are final; setValue always throws.
         */
        final K key;
        final V value;
        Node<K, V> next;
        Node<K, V> prev;

        Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }

        @SuppressWarnings("rawtypes")
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }

            if (!(obj instanceof Node)) {
                return false;
            }
            Node entry = (Node) obj;
            // Equality uses key and value only, not the node's position in the list.
            return key.equals(entry.key) && value.equals(entry.value);
        }

        @Override
        public int hashCode() {
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public V setValue(V object) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }
    }
}

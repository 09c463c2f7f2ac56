/*
 * Exercises FastSafeIterableMap: putIfAbsent keeps the first value, both the forward loop and a
 * descending iterator skip entries removed mid-walk, and ceil returns the entry added just before
 * a key.
 */
package app.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SafeIterableMapTest {
    @Test
    public void iteratorsSkipEntriesRemovedWhileIterating() {
        FastSafeIterableMap<String, Integer> map = new FastSafeIterableMap<>();
        map.putIfAbsent("a", 1);
        map.putIfAbsent("b", 2);
        map.putIfAbsent("c", 3);
        // A duplicate key returns the existing value 1 and leaves it in place, as the final
        // "[a=1]" confirms.
        assertEquals(Integer.valueOf(1), map.putIfAbsent("a", 9));
        List<String> seen = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : map) {
            seen.add(entry.getKey());
            if (entry.getKey().equals("a")) {
                map.remove("b");
            }
        }
        assertEquals(List.of("a", "c"), seen);
        Iterator<Map.Entry<String, Integer>> descending = map.descendingIterator();
        // The descending iterator was created before this removal, yet it still steps past "c" to
        // "a".
        map.remove("c");
        assertEquals("a", descending.next().getKey());
        assertFalse(descending.hasNext());
        assertEquals("[a=1]", map.toString());
    }

    @Test
    public void getEntryGivesTheEntryAddedBefore() {
        FastSafeIterableMap<String, Integer> map = new FastSafeIterableMap<>();
        map.putIfAbsent("a", 1);
        map.putIfAbsent("b", 2);
        map.putIfAbsent("c", 3);
        map.remove("b");
        // With "b" removed, the entry before "c" is "a"; the first entry and an absent key both
        // give null.
        assertEquals("a", map.ceil("c").getKey());
        assertNull(map.ceil("a"));
        assertNull(map.ceil("b"));
        assertFalse(map.contains("b"));
    }
}

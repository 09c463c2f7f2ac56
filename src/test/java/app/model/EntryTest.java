/*
 * Checks that Entry.isBefore compares strictly against its first constructor value: 100 is before
 * 101 but not before 100.
 */
package app.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EntryTest {
    @Test
    public void isBeforeIsStrict() {
        Entry entry = new Entry(100, null, null, null, 0, 1);
        assertTrue(entry.isBefore(101));
        assertFalse(entry.isBefore(100));
    }
}

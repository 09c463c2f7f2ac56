/*
 * Checks that FileIdGenerator derives the id from file content rather than name: two temp files
 * with equal text get equal ids, changing one changes its id, and a missing file throws
 * FileNotFoundException.
 */
package app.fileid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.Test;

public class FileIdGeneratorTest {
    @Test
    public void idFollowsTheFileContent() throws Exception {
        File a = File.createTempFile("aaa", ".bin");
        File b = File.createTempFile("bbb", ".bin");
        Files.writeString(a.toPath(), "same");
        Files.writeString(b.toPath(), "same");
        FileIdGenerator generator = new FileIdGenerator();
        assertEquals(generator.createId(a), generator.createId(b));
        Files.writeString(b.toPath(), "other");
        assertNotEquals(generator.createId(a), generator.createId(b));
        // The ".missing" suffix names a file that is never created.
        assertThrows(FileNotFoundException.class, () -> generator.createId(new File(a.getPath() + ".missing")));
    }
}

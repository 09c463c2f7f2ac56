/*
 * Writes a name key or a boolean value, each returning a writer for chaining.
 */
package app.writer;

import java.io.IOException;

public interface StructureWriter {
    StructureWriter name(String key) throws IOException;

    StructureWriter value(boolean v) throws IOException;
}

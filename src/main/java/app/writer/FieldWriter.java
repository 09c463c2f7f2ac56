/*
 * Writes keyed boolean, long, int and object fields; each method returns a FieldWriter, so calls
 * can chain.
 */
package app.writer;

import java.io.IOException;

public interface FieldWriter {

    FieldWriter writeBoolean(String key, boolean value) throws IOException;

    FieldWriter writeLong(String key, long value) throws IOException;

    FieldWriter writeInt(String key, int value) throws IOException;

    FieldWriter writeObject(String key, Object value) throws IOException;
}

/*
 * Writes one key and value pair, either of which may be any object.
 */
package app.writer;

import java.io.IOException;

public interface PairWriter<T> {

    void write(Object key, Object value) throws IOException;
}

/*
 * Holds a file's last-modified time, size in bytes, name and path in final fields, set once by the
 * constructor without any checks.
 */
package app.fileid;

/**
 *  Immutable class holding cached file information
 */
class CacheFileInfo {

    public final long lastModified;
    public final long sizeBytes;
    public final String name;
    public final String path;

    /**
     * Constructor
     */
    public CacheFileInfo(final  long lastModified,
                         final long sizeBytes,
                         final String name,
                         final String path) {
        this.lastModified = lastModified;
        this.sizeBytes = sizeBytes;
        this.name = name;
        this.path = path;
    }
}

package app.fileid;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Gives files ids made from their content.
 */
final class FileIdProvider {

    interface IdCreator {
        String createId(File file) throws FileNotFoundException;
    }

    private FileIdProvider() {
    }
}

package app.fileid;

import ioutil.IoUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Implementation of the FileIdProvider's Id Creator
 **/
class FileIdGenerator implements FileIdProvider.IdCreator {


    /**
     * To create a file Id, it is necessary to read a full content of a file.
     * This may lead to a lengthy operation.
     * DO NOT CALL ON UI Thread!!!
     */

    @Override
    public String createId(File file)throws FileNotFoundException{

        // Reads the whole file. Keep this off the UI thread.
        return computeFileDigest(file.getPath());
    }


    /**
     *  Get the digest (String) of a file's content
     *
     */
    private static String computeFileDigest(final String pathStr) throws FileNotFoundException{
        BufferedInputStream input = null;

        try{
            // A FileNotFoundException from opening goes to the caller. The stream is closed in
            // finally even if digesting throws.
            input = new BufferedInputStream(new FileInputStream(pathStr));
            return IoUtils.digestStream(input);
        } finally{
            // input is still null here if the FileInputStream constructor threw.
            IoUtils.closeQuietly(input);
        }

    }
}

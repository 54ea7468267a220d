package au.jalrara.atnf.rpfits.tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * An RPFITS file opened for reading. RPScan reads it card by card and group by group, and sets
 * eof once a read comes up short.
 */
public class RPFile extends RandomAccessFile {

    public boolean eof;

    public RPFile(File file) throws FileNotFoundException {
        super(file, "r");
    }
}

package app.reader2;

import java.io.File;

/**
 * A file together with a saved list position
 */
public final class FileEntry{
    public final File file;
    /**
     * Both start at 0, the top of the list.
     */
    public int selectedIndex = 0;
    public int scrollOffset = 0;
    public FileEntry(File file){
        this.file = file;
    }
}

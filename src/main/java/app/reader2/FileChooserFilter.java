/*
 * Decides which entries the file chooser shows: plain files always pass, and only directories are
 * tested.
 */
package app.reader2;

import app.util.FileUtils;

import com.priretec.fragment.FileChooserDialog;

import java.io.File;
import java.io.FileFilter;

public final class FileChooserFilter implements FileFilter{
    public final FileChooserDialog chooser;
    public FileChooserFilter(FileChooserDialog chooser){
        this.chooser = chooser;
    }
    @Override
    public final boolean accept(File f){
        //If not a directory, accept
        if(!f.isDirectory()) return true;
        // In root storage, a directory passes if FileUtils finds it accessible; elsewhere it must
        // be writable.
        return chooser.inRootStorage ? FileUtils.isAccessible(f) : f.canWrite();
    }
}

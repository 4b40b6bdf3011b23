package app.reader2;

import android.view.View;

import com.priretec.fragment.FileChooserDialog;

import java.io.File;

//Click listener for the chooser buttons
public final class FileChooserClickListener implements View.OnClickListener {
    public final FileChooserDialog chooser;
    public final int mode;
    /**
     * Modes 0 and 1 confirm the typed name, and 2 returns the current directory. Any other value
     * opens the name input dialog.
     */
    public FileChooserClickListener(FileChooserDialog chooser, int mode){
        this.mode = mode;
        this.chooser = chooser;
    }
    @Override
    public final void onClick(View view){
        switch(mode){
            //Save
            case 0:
                //Take the entered value as the file name
                chooser.confirmFileName(chooser.fileNameInput.getText().toString());
                break;
            //Select button
            case 1:
                chooser.confirmFileName(chooser.fileNameInput.getText().toString());
                break;
            //Return the current directory
            case 2:
                // Returns the directory being browsed, not a selected entry.
                chooser.returnResult(new File(chooser.currentPath));
                break;
            //New
            default:
                //Show an input dialog
                chooser.showNameInputDialog();
                break;
        }
    }
}

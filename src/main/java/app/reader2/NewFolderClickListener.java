package app.reader2;

import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.widget.EditText;
import android.widget.Toast;

import app.util.DialogUtils;

import com.priretec.fragment.FileChooserDialog;
import com.priretec.constitution.R;

import java.io.File;

//Creates a new folder at the current path
public final class NewFolderClickListener implements DialogInterface.OnClickListener {
    public final FileChooserDialog chooser;
    public final EditText nameInput;
    public final int mode;
    public NewFolderClickListener(FileChooserDialog chooser, EditText nameInput, int mode){
        this.mode = mode;
        this.chooser = chooser;
        this.nameInput = nameInput;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which){
        // Mode 0 creates the folder; any other mode only hides the keyboard. mkdir makes a single
        // level. It fails if the name exists or the parent is missing, and then only a toast is
        // shown. On success the folder is appended and selected at the list's end, then the
        // current path is rescanned.
        switch(mode){
            //Creating a new folder
            case 0:
                //Hide the soft input
                DialogUtils.hideKeyboard(chooser, nameInput);
                //Get the new name
                String name = nameInput.getText().toString();
                //Create the new directory
                File file = new File(chooser.currentPath, name);
                //Try to create the directory
                if(file.mkdir()) {
                    //Get the adapter
                    FileListAdapter adapter = (FileListAdapter) chooser.fileList.getAdapter();
                    //Add the file to the chooser's file list
                    adapter.chooser.files.add(file);
                    //Notify the adapter the data set has been changed
                    adapter.notifyDataSetChanged();
                    //Set the selection
                    chooser.fileList.setSelectionFromTop(adapter.getCount() - 1, 0);
                    //Let the media scanner pick up the new folder
                    MediaScannerConnection.scanFile(chooser, new String[]{chooser.currentPath}, new String[]{"*/*"}, null);
                } else
                    //Show an error message
                    Toast.makeText(chooser, chooser.getString(R.string.write_permission_error), Toast.LENGTH_LONG).show();
                break;
            //Canceling...
            default:
                // Hides the keyboard on cancel too, so it doesn't stay open over the chooser.
                DialogUtils.hideKeyboard(chooser, nameInput);
                break;
        }
    }
}

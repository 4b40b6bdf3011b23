package app.reader2;

import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.widget.Toast;

import app.util.FileUtils;

import com.priretec.fragment.FileChooserDialog;
import com.priretec.constitution.R;

import java.io.File;

//Deletes a file
public final class DeleteFileClickListener implements DialogInterface.OnClickListener {
    public final FileChooserDialog chooser;
    public final File file;
    public final int mode;
    public DeleteFileClickListener(FileChooserDialog chooser, File file, int mode){
        this.mode = mode;
        this.chooser = chooser;
        this.file = file;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which){
        // Mode 0 returns the file without deleting it. Any other mode deletes it recursively. The
        // list entry is removed and the path rescanned only if deletion succeeded; otherwise a
        // toast is shown and the list stays as it was.
        switch(mode){
            //Return the file as the result
            case 0:
                // The file is handed back as the chooser's result.
                chooser.returnResult(file);
                break;
            //Default behavior, delete the file
            default:
                //Try to delete the file
                if (FileUtils.deleteRecursively(file)) {
                    //Get the adapter
                    FileListAdapter adapter = (FileListAdapter) chooser.fileList.getAdapter();
                    //Remove the file
                    adapter.chooser.files.remove(file);
                    //Notify the adapter
                    adapter.notifyDataSetChanged();
                    //Run the media scanner
                    MediaScannerConnection.scanFile(chooser, new String[]{chooser.currentPath}, new String[]{"*/*"}, null);
                } else
                    //Show an error message
                    Toast.makeText(chooser, chooser.getString(R.string.delete_failed), Toast.LENGTH_LONG).show();
        }
    }
}

package app.reader2;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import app.task.DeferredAction;
import com.priretec.fragment.FileChooserDialog;
import com.priretec.constitution.R;

import java.io.File;

import task.CopyTask;

//Creates the target directory and copies the source into it
public final class CreateDirClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final File targetDir;
    public final FileChooserDialog chooser;
    public final File sourceDir;
    public CreateDirClickListener(FileChooserDialog chooser, File targetDir, Context context, File sourceDir){
        this.chooser = chooser;
        this.targetDir = targetDir;
        this.context = context;
        this.sourceDir = sourceDir;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which){
        // The mkdirs result is ignored. Existence is checked instead, so an already existing
        // directory also proceeds to the copy.
        targetDir.mkdirs();
        //Copy into the directory once it exists
        if(targetDir.exists()){
            // The listener gets the same target directory that the copy writes into.
            CopyTask copyTask = new CopyTask(context, sourceDir.getAbsolutePath(), targetDir, new DeferredAction(17, this));
            //Specify a message to show while the task is executing
            copyTask.message = chooser.getString(R.string.copying_message);
            copyTask.execute();
        }else
            Toast.makeText(context, "Couldn't create the directory here.", Toast.LENGTH_SHORT).show();
    }
}

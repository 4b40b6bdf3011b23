/*
 * Unzips the file at source into targetDir on a background thread while an indeterminate progress
 * dialog is up. Back on the UI thread it closes the dialog, toasts any error and runs the
 * listener. The listener runs whether or not extraction succeeded. message must be set before
 * execute() for the dialog to show any text.
 */
package task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip file into a folder behind a progress dialog, then runs the listener.
 */
public final class CopyTask extends AsyncTask<Void, Void, String> {
    public final Context context;
    public final String source;
    public final File targetDir;
    public final Runnable listener;
    public String message;
    public ProgressDialog progressDialog;

    public CopyTask(Context context, String source, File targetDir, Runnable listener) {
        this.context = context;
        this.source = source;
        this.targetDir = targetDir;
        this.listener = listener;
    }

    @Override
    protected final void onPreExecute() {
        progressDialog = ProgressDialog.show(context, null, message, true);
    }

    /** Returns null on success, else the error message. */
    @Override
    protected final String doInBackground(Void... params) {
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(source))) {
            // The trailing separator stops a sibling folder from passing the prefix check: with
            // targetDir /data/x, the path /data/xy/a does not start with /data/x/.
            String root = targetDir.getCanonicalPath() + File.separator;
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File out = new File(targetDir, entry.getName());
                // An entry that resolves outside targetDir, e.g. ../y giving /data/y, aborts the
                // whole extraction with an IOException.
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Bad entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Zip files need not carry directory entries, so the parent folders are made for
                // each file.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    for (int n; (n = zip.read(buffer)) > 0; ) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            return null;
        } catch (IOException e) {
            // Files written before the failure stay on disk, and the message is returned for
            // onPostExecute to toast.
            return e.toString();
        }
    }

    @Override
    protected final void onPostExecute(String error) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (error != null) {
            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
        }
        if (listener != null) {
            listener.run();
        }
    }
}

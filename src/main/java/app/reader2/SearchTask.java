/*
 * Runs two kinds of background work, selected by which constructor is used. Mode 0 runs a
 * SearchFragment query and installs the resulting list adapter. Mode 1 waits for text-to-speech to
 * be ready and then speaks a given text on a BookPlayerBase. Both modes show an indeterminate
 * ProgressDialog in onPreExecute and dismiss it in onPostExecute. target and result hold different
 * things in each mode, so every method switches on mode before casting them.
 */
package app.reader2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListAdapter;
import android.widget.Toast;

import app.util.Logger;
import app.tts.AbstractTextToSpeech;
import app.tts.TextToSpeechManager;

import com.priretec.book.BookSpeechReader;
import com.priretec.constitution.R;

public final class SearchTask extends AsyncTask {

    public final int mode;

    /**
     * In mode 0 this is the SearchFragment. In mode 1 it is the text to speak.
     */
    public final Object target;

    /**
     * In mode 0 this is the adapter returned by queryVerses, set in the background. In mode 1 it
     * is the player, set in the constructor.
     */
    public Object result;

    public ProgressDialog progressDialog;

    public SearchTask(SearchFragment owner) {
        mode = 0;
        System.currentTimeMillis();
        this.target = owner;
    }

    public SearchTask(BookPlayerBase player, String text) {
        mode = 1;
        this.target = text;
        this.result = player;
    }

    @Override public final Object doInBackground(Object[] args) {
        switch (mode) {
        case 0:
            String query = ((String[]) args)[0];
            result = ((SearchFragment) target).queryVerses(query);
            // onPostExecute casts this returned Long for mode 0. Mode 1 returns Integer values to
            // match its own cast.
            return 0L;
        case 1:
            // Mode 1 expects Integer arguments. A first value of 1 changes the dialog text on the
            // UI thread.
            Integer[] readyArgs = java.util.Arrays.copyOf(args, args.length, Integer[].class);
            try {
                int isReady = readyArgs[0];
                BookPlayerBase player = (BookPlayerBase) result;

                if (isReady == 1) {
                    try {
                        player.requireActivity().runOnUiThread(() -> progressDialog.setMessage(player.getResources().getString(R.string.preparing) + "..?"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //wait max 7s for tts ready
                while (true) {
                    AbstractTextToSpeech tts;
                    long now = System.currentTimeMillis();
                    // With no tts, lastUpdateTime is 0 and the elapsed time is huge, so the loop
                    // exits at once.
                    long lastUpdateTime =
                            (tts = player.book.tts) != null
                            ? tts.lastUpdateTime
                            : 0L;
                    // Polls every 10 ms until 7 s have passed since tts last updated; for example,
                    // an update 2 s ago allows up to 5 s more. When the argument is 1, the
                    // readiness test is skipped and only the timer ends the wait.
                    if (now - lastUpdateTime >= 7000L
                            || readyArgs[0].intValue() != 1 && player.book.isTtsReady()) {
                        break;
                    }
                    Thread.sleep(10L);
                }
                return 1;
            } catch (Exception ex) {
                // Any exception, including an interrupted sleep, falls through to return 0, so
                // onPostExecute will not speak.
                ex.printStackTrace();
            }
        }
        return 0;
    }

    @Override public final void onPreExecute() {
        switch (mode) {
        case 0:
            SearchFragment targetFragment = (SearchFragment) this.target;
            ProgressDialog progressDlg = this.progressDialog = new ProgressDialog(targetFragment.getActivity());
            progressDlg.setMessage(targetFragment.getResources().getString(R.string.searching));
            // The user can cancel the search dialog, and cancellation is reported to
            // DialogCancelListener. The mode 1 dialog cannot be cancelled.
            progressDlg.setCancelable(true);
            progressDlg.setIndeterminate(true);
            progressDlg.setOnCancelListener(new DialogCancelListener(this));
            progressDlg.setProgressStyle(0);
            progressDlg.show();
            return;
        case 1:
            BookPlayerBase player = (BookPlayerBase) result;
            ProgressDialog progressDialog = this.progressDialog = new ProgressDialog(player.getActivity());
            progressDialog.setMessage(player.getResources().getString(R.string.preparing));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(0);
            progressDialog.show();
            return;
        }
    }

    @Override public final void onPostExecute(Object args) {
        switch (mode) {
        case 0:
            Long duration = (Long) args;
            SearchFragment searchFragment = (SearchFragment) target;
            // The busy flag is cleared first, so a new search can start even when the fragment's
            // view is gone and this result is dropped.
            searchFragment.searchTask = null;
            if (searchFragment.getView() != null) {
                ProgressDialog progressDialog;
                if ((progressDialog = this.progressDialog) != null) {
                    progressDialog.dismiss();
                }
                long now = System.currentTimeMillis();
                searchFragment.setListAdapter((ListAdapter) result);
                // A null adapter leaves the list empty and the keyboard open.
                if ((ListAdapter) result != null) {
                    searchFragment.hideKeyboard();
                }
            }
            break;
        case 1:
            Integer ttsReady = (Integer) args;
            BookPlayerBase player = (BookPlayerBase) result;
            ProgressDialog progressDialog;
            if ((progressDialog = this.progressDialog) != null) {
                progressDialog.dismiss();
            }
            // Speech starts only when the wait loop ended normally. ensureTextToSpeechReady runs
            // before the book's tts is read, and a failure shows a toast and pauses playback.
            if (ttsReady == 1) {
                try {
                    String text;
                    if ((text = (String) target) != null) {
                        BookSpeechReader book = player.book;
                        book.ensureTextToSpeechReady();
                        TextToSpeechManager tts;
                        if ((tts = book.tts) == null) {
                            Logger.log(Log.ERROR, book, "TextToSpeechManager is null");
                        } else {
                            tts.speak(text);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(player.getActivity(), ex.toString(), 1).show();
                    player.pausePlayback();
                }
            }
            break;
        }
    }

    @Override public void onCancelled() {
        switch (mode) {
        case 0:
            // Mode 0 cancels its dialog and then falls through, so both modes reach
            // super.onCancelled.
            Dialog dialog = this.progressDialog;
            if (dialog != null) {
                dialog.cancel();
            }
        case 1:
            super.onCancelled();break;
        default:
        }
    }
}

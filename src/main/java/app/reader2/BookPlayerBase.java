package app.reader2;

import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import com.priretec.book.Book;

import com.priretec.book.BookSpeechReader;
import com.priretec.view.DocumentView;
import com.priretec.constitution.R;

import androidx.appcompat.widget.TooltipCompat;
import app.playback.PlayModes;

/**
 * Base for the book player
 */

public abstract class BookPlayerBase extends BaseFragment {

    public PlaybackState playbackListener;
    public AudioManager audioManager;
    //Page views (primary and secondary)
    public DocumentView pageView;
    public DocumentView secondaryPageView;
    //The book
    public BookSpeechReader book;
    public boolean wasPlaying = false;
    //The repeat mode (see PlayModes)
    public int repeatMode = 1;
    public ImageButton playPauseButton;
    public ImageButton muteButton;
    public ImageButton repeatButton;
    public ProgressBar progressBar;
    public SeekBar seekBar;
    public Book currentBook;
    //Reset when the view is created and in onResume()
    public int pendingPage = 0;

    /**
     * Applies one visibility to all four control views. Each id must exist in controlView:
     * findViewById returns null for a missing id, and the call then throws.
     */
    public static void setControlsVisibility(View controlView, int visibility){
        //Show or hide main play controls
        controlView.findViewById(R.id.playerControl).setVisibility(visibility);
        controlView.findViewById(R.id.up).setVisibility(visibility);
        controlView.findViewById(R.id.down).setVisibility(visibility);
        controlView.findViewById(R.id.playerProgress).setVisibility(visibility);
    }

    //Hook for subclasses, does nothing by default
    public void onSetup(){

    }

    /**
     * Tells whether or not the book is playing
     */
    public final boolean isPlaying(){
        //Check whether or not the book is playing
        return playPauseButton.getTag().equals("Pause");
    }

    //Handle media key events
    public final void handleKeyEvent(int keyCode){

        //Play/pause
        if(keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
            //Toggle current state
            keyCode = playPauseButton.getTag().equals("Play") ? KeyEvent.KEYCODE_MEDIA_PLAY : KeyEvent.KEYCODE_MEDIA_PAUSE;

        //Respond
        switch(keyCode){
            //Stop, with a message when playback was stopped
            case KeyEvent.KEYCODE_MEDIA_STOP:
                // Inactive book: pausePlayback runs only if it is playing. Active book: it always
                // runs. The toast shows only when pausePlayback reports a change.
                if(!book.isActive() && book.isPlaying() && pausePlayback() || book.isActive() && pausePlayback())
                    Toast.makeText(getActivity(), getResources().getString(2131820911), Toast.LENGTH_SHORT).show();
                break;
            //-> Next sentence (moves to the next chapter at its end)
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                // Jumps to page 0 only when the index move is refused and a following chapter
                // exists.
                if(!book.setCurrentIndex(book.currentIndex + 1) && hasChapter(getCurrentChapter() + 1))
                    goToPage(0);
                break;
            //<- Previous sentence (moves to the previous chapter at its beginning)
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                // The sentence count is read from the current book before goToPage runs.
                if(!book.setCurrentIndex(book.currentIndex - 1) && hasChapter(getCurrentChapter() - 1))
                    goToPage(book.getSentenceCount() - 1);
                break;
            //||
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                pausePlayback();
                break;
            //>
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                // The "Pause" tag marks the playing state; isPlaying reads this tag, not the book.
                playPauseButton.setTag("Pause");
                playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
                // Clamps a negative index before playback starts, e.g. -1 becomes 0.
                if(!book.isPlaying())
                    //Ensure the current index is >= 0
                    book.setCurrentIndex(Math.max(book.currentIndex, 0));
                //Keep screen on
                requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
        }
    }

    /*
      Navigation methods
     */
    //Abstract methods, implemented by subclasses
    public abstract boolean hasChapter(int chapter);
    public abstract int getCurrentChapter();
    public abstract void goToPage(int page);
    public abstract void showPage(int page);
    public abstract void renderPage(int sentenceIndex);
    public abstract void refreshDisplay();
    /**
     * Empty by default; subclasses override it to react to page changes.
     */
    public void onPageChanged(int position){

    }

    //Mutes and unmutes audio
    public final void setMuted(boolean mute){
        //The audio manager might be null
        if(audioManager != null && muteButton != null){
            //Get the version of android
            int api = android.os.Build.VERSION.SDK_INT;
            // ADJUST_MUTE exists from API 23. Older versions use setStreamMute instead.
            if(api >= 23)
                //Toggle the mute value
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
            else
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
            //Mark whether or not the audio is muted
            muteButton.setTag(mute);
            // Mute state is read back from the Boolean tag, and the icon follows it.
            muteButton.setImageResource(!mute ? android.R.drawable.ic_lock_silent_mode_off : android.R.drawable.ic_lock_silent_mode);
        }
    }
    //Changes the repeat mode
    public final void setRepeatMode(int repeatMode){
        //Set the repeat mode
        this.repeatMode = repeatMode;
        if(repeatButton != null){
            //Set the image based on the new mode
            String tip = "";
            // Any index other than 0, 1 or 2 leaves the icon unchanged and the description empty.
            switch(PlayModes.getIndex(repeatMode)){
                //Repeat book
                case 2:
                    tip = "Repeat (book)";
                    repeatButton.setImageResource(R.drawable.ic_autorenew_white_24dp);
                    repeatButton.setColorFilter(Color.WHITE);
                    break;
                //Repeat chapter
                case 1:
                    tip = "Repeat (chapter)";
                    repeatButton.setImageResource(R.drawable.ic_repeat_one_white_24dp);
                    repeatButton.setColorFilter(Color.WHITE);
                    break;
                //Don't repeat
                case 0:
                    tip = "Normal play";
                    repeatButton.setImageResource(R.drawable.ic_autorenew_white_24dp);
                    repeatButton.setColorFilter(Color.GRAY);
                    break;
            }
            //Set the tool tip
            TooltipCompat.setTooltipText(repeatButton, tip);
        }
    }
    //Pause playback
    public final boolean pausePlayback(){
        //Whether or not the state changed during this call
        boolean state = false;
        // Without both the button and the book, nothing happens and false is returned.
        if(playPauseButton != null && book != null){
            if(progressBar != null) progressBar.setVisibility(View.GONE);
            // Only a button not yet showing "Play" is switched. This releases the keep-screen-on
            // flag set by the play key.
            if(!playPauseButton.getTag().equals("Play")){
                playPauseButton.setTag("Play");
                playPauseButton.setImageResource(android.R.drawable.ic_media_play);
                //Allow screen to turn off
                requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                //The button state has been changed
                state = true;
            }
            //Otherwise report whether the book was still playing
            if(!state)
                state = book.isPlaying();
            // Runs whenever the button and book are set, whatever the earlier state.
            book.togglePlayback();
        }
        // True if the button switched to "Play" or the book still reported playing.
        return state;
    }

    /**
     * Free up resources and stop playback
     */
    @Override
    public final void onDestroy() {
        //Stop the book from playing
        pausePlayback();
        //Release the book
        if(book != null){
            // The book is detached from its view before it is released.
            book.view = null;
            book.release();
        }
        //Unset the page view
        if(pageView != null){
            // The WebView is destroyed before the reference is dropped.
            pageView.destroyWebView();
            pageView = null;
        }
        //Unset the secondary page view
        if(secondaryPageView != null){
            //Release the WebView
            secondaryPageView.destroyWebView();
            secondaryPageView = null;
        }
        //Release TTS from the book
        if(book != null)
            book.tts = null;
        // Cleared after both page views are released, so later calls see no book.
        book = null;
        super.onDestroy();
    }

    /**
     * Clear the pending page
     */
    @Override
    public void onResume() {
        super.onResume();
        // The same reset happens in onViewCreated.
        pendingPage = 0;
    }

    /**
     * Clear the pending page
     */
    @SuppressWarnings("UnusedParameters")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //Clear the pending page when the view is created
        pendingPage = 0;
    }
}

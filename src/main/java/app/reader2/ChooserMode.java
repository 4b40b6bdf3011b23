package app.reader2;

/**
 * Modes the file chooser can be in
 */
public enum ChooserMode{
    /**
     * Declared order gives ordinals 0, 1 and 2.
     */
    MODE_CHOOSE_FOLDER, MODE_CHOOSE_FILE, MODE_SAVE_AS
}

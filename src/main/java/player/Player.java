/*
 * Declares only the two untyped public fields its subclasses share, and nothing here sets or
 * checks them.
 */
package player;

/**
 * Base of the app's players (AudioPlayer, TimerPlayer): a is the listener that their state
 * messages go to (the BookSpeechReader), b is the source being played.
 */
public abstract class Player {
    public Object a;
    public Object b;
}

package reader;

/**
 * The activity that takes the reader's chapter picks (MainActivity).
 */
public interface ReaderListener {
}

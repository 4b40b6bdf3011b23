package reader;

/**
 * The activity that hosts the reader and the search panel (MainActivity).
 */
public interface ReaderHost {
}

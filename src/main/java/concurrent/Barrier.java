/*
 * Holds the volatile waiter stack head, item and state fields that NodeAccessBase operates on.
 */
package concurrent;

/**
 * The fields that a NodeAccessBase swaps: the stack of waiters, the value and the listener state.
 */
public class Barrier {
    public volatile WaitNode head;
    public volatile Object item;
    public volatile State state;
}

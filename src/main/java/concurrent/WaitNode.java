/*
 * A node of the waiter stack, linked through the volatile next field.
 */
package concurrent;

/**
 * A waiting thread in the barrier's stack of waiters.
 */
public final class WaitNode {
    public volatile Thread thread;
    public volatile WaitNode next;
}

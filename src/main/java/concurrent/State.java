/*
 * States are compared by identity, and SENTINEL is the one shared instance.
 */
package concurrent;

/**
 * The barrier's listener state; SENTINEL marks that no more can be added.
 */
public final class State {
    public static final State SENTINEL = new State();
}

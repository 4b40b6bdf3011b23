package common;

import concurrent.Barrier;
import concurrent.State;
import concurrent.WaitNode;

/**
 * Atomic access to a barrier's waiters, value and state, and to a waiter's fields.
 */
public abstract class NodeAccessBase {
    public abstract void setThread(WaitNode threadNode, Thread value);

    public abstract void setNext(WaitNode nextNode, WaitNode next);

    public abstract boolean compareAndSetHead(Barrier barrier, WaitNode value, WaitNode update);

    public abstract boolean compareAndSetItem(Barrier barrier, Object value, Object update);

    public abstract boolean compareAndSetState(Barrier node, State state);
}

/*
 * Gives node access through five atomic field updaters passed in by the caller, one each for the
 * next, thread, head, state and item fields. The next and thread links are written with lazySet,
 * an ordered store with no read of the old value. The compareAndSet methods call the updater's
 * compareAndSet on the barrier.
 */
package concurrent;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import common.NodeAccessBase;

/**
 * Node access backed by atomic field updaters.
 */
public final class ReflectiveNodeAccess extends NodeAccessBase {
  public final AtomicReferenceFieldUpdater nextUpdater;
  public final AtomicReferenceFieldUpdater threadUpdater;
  public final AtomicReferenceFieldUpdater headUpdater;

  public final AtomicReferenceFieldUpdater stateUpdater;
  public final AtomicReferenceFieldUpdater itemUpdater;

  public ReflectiveNodeAccess(
      AtomicReferenceFieldUpdater threadUpdater, AtomicReferenceFieldUpdater nextUpdater, AtomicReferenceFieldUpdater headUpdater, AtomicReferenceFieldUpdater stateUpdater, AtomicReferenceFieldUpdater itemUpdater
  ) {
    this.threadUpdater = threadUpdater;
    this.nextUpdater = nextUpdater;
    this.headUpdater = headUpdater;
    this.stateUpdater = stateUpdater;
    this.itemUpdater = itemUpdater;
  }

  @Override
  public final void setThread(WaitNode threadNode, Thread value) {
    threadUpdater.lazySet(threadNode,value);
  }

  @Override
  public final void setNext(WaitNode nextNode, WaitNode next) {
    nextUpdater.lazySet(nextNode,next);
  }

  @Override
  public final boolean compareAndSetHead(Barrier barrier, WaitNode value, WaitNode update) {
    // The loop returns true on a successful swap. It returns false once a read shows the field no
    // longer holds value, and otherwise it retries the swap.
    do {
      if (headUpdater.compareAndSet(barrier, value, update)) return true;
    } while (headUpdater.get(barrier) == value);
    return false;
  }

  @Override
  public final boolean compareAndSetItem(Barrier barrier, Object value, Object update) {
    do {
      if (itemUpdater.compareAndSet(barrier, value, update)) return true;
    } while (itemUpdater.get(barrier) == value);
    return false;
  }


  // Sets the state to State.SENTINEL while it is still the expected one.
  @Override
  public final boolean compareAndSetState(Barrier node, State state) {
    // Follows the same retry rule as the head and item methods, with State.SENTINEL as the fixed
    // new value.
    while (true) {
      if (stateUpdater.compareAndSet(node, state, State.SENTINEL)) return true;
      if (stateUpdater.get(node) != state) return false;
    }
  }
}

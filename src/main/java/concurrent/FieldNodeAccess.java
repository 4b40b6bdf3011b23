/*
 * Gives node access through plain field writes, with each compareAndSet done as a
 * reference-identity check and a write under the barrier's monitor. The method returns true only
 * when it wrote the update.
 */
package concurrent;

import common.NodeAccessBase;

/**
 * Node access guarded by locking the barrier.
 */
public final class FieldNodeAccess extends NodeAccessBase {
  @Override
  public final void setNext(WaitNode nextNode, WaitNode next) {
    nextNode.next = next;
  }

  @Override
  public final void setThread(WaitNode threadNode, Thread value) {
    threadNode.thread = value;
  }

  @Override
  public final boolean compareAndSetHead(Barrier barrier, WaitNode value, WaitNode update) {
    // The check and the write are one step only against other code that also synchronizes on this
    // barrier. On a mismatch the field is left unchanged.
    synchronized (barrier) {
      if (barrier.head != value) return false;
      barrier.head = update;
    }
    return true;
  }


  @Override
  public final boolean compareAndSetItem(Barrier barrier, Object value, Object update) {
    synchronized (barrier) {
      if (barrier.item != value) return false;
      barrier.item = update;
    }
    return true;
  }


  // Sets the state to State.SENTINEL while it is still the expected one.
  @Override
  public final boolean compareAndSetState(Barrier node, State state) {
    synchronized (node) {
      if (node.state != state) return false;
      node.state = State.SENTINEL;
    }
    return true;
  }
}

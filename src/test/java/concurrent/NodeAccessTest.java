/*
 * Checks that the two NodeAccessBase helpers give the same compare-and-set results on a Barrier's
 * head, item and state fields. One helper is FieldNodeAccess; the other is built from
 * AtomicReferenceFieldUpdater instances. The single test runs the same steps on each helper with
 * fresh objects, so one helper's effects never reach the other.
 */
package concurrent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import common.NodeAccessBase;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import org.junit.Test;

public class NodeAccessTest {

    /**
     * newUpdater fails when it is built if a named field is missing, not volatile, or of another
     * type. The updaters are passed in the order thread, next, head, state, item.
     */
    static NodeAccessBase[] helpers() {
        return new NodeAccessBase[] {
                new FieldNodeAccess(),
                new ReflectiveNodeAccess(
                        AtomicReferenceFieldUpdater.newUpdater(WaitNode.class, Thread.class, "thread"),
                        AtomicReferenceFieldUpdater.newUpdater(WaitNode.class, WaitNode.class, "next"),
                        AtomicReferenceFieldUpdater.newUpdater(Barrier.class, WaitNode.class, "head"),
                        AtomicReferenceFieldUpdater.newUpdater(Barrier.class, State.class, "state"),
                        AtomicReferenceFieldUpdater.newUpdater(Barrier.class, Object.class, "item")),
        };
    }

    @Test
    public void eachHelperSwapsOnlyWhenTheExpectedOneIsThere() {
        for (NodeAccessBase helper : helpers()) {
            Barrier barrier = new Barrier();
            WaitNode first = new WaitNode();
            WaitNode second = new WaitNode();
            // Only a call whose expected value matches succeeds: from null to first, then a
            // mismatched expectation fails and leaves head alone, then first to second succeeds.
            assertTrue(helper.compareAndSetHead(barrier, null, first));
            assertFalse(helper.compareAndSetHead(barrier, second, null));
            assertTrue(helper.compareAndSetHead(barrier, first, second));
            assertSame(second, barrier.head);

            // Once item holds "done", another set that expects null fails, so the first value
            // stays.
            assertTrue(helper.compareAndSetItem(barrier, null, "done"));
            assertFalse(helper.compareAndSetItem(barrier, null, "again"));
            assertSame("done", barrier.item);

            State listeners = new State();
            // compareAndSetState takes only the expected value and always swaps in State.SENTINEL.
            // It fails while state is still null, and succeeds once state holds that same
            // listeners object.
            assertFalse(helper.compareAndSetState(barrier, listeners));
            barrier.state = listeners;
            assertTrue(helper.compareAndSetState(barrier, listeners));
            assertSame(State.SENTINEL, barrier.state);
        }
    }
}

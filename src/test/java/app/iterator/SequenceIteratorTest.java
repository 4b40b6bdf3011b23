/*
 * Drives SequenceIterator with a hand-written Continuation acting as a sequence builder block.
 * Each resume advances step by one and either gives the iterator one value, gives it an inner
 * iterator, or completes it. Iteration must yield a, then b and c, and then end.
 */
package app.iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.NoSuchElementException;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Test;

public class SequenceIteratorTest {

    /** A builder that yields "a", then the items of a list, then finishes. */
    static final class Builder implements Continuation<Unit> {
        final SequenceIterator<String> it;
        int step;

        Builder(SequenceIterator<String> it) {
            this.it = it;
        }

        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            // step++ makes each resume run the next case once, and every later resume lands on
            // default.
            switch (step++) {
                case 0: // yield("a")
                    it.value = "a";
                    it.state = 3;
                    // The builder stores itself as yielder again, as the test does before the
                    // first hasNext, so the iterator always has a continuation to resume.
                    it.yielder = this;
                    break;
                case 1: // yieldAll(listOf("b", "c"))
                    it.iterator = Arrays.asList("b", "c").iterator();
                    it.state = 1;
                    it.yielder = this;
                    break;
                default: // the block returns
                    it.resumeWith(Unit.INSTANCE);
            }
        }
    }

    @Test
    public void yieldsWhatTheBuilderYieldsThenEnds() {
        SequenceIterator<String> it = new SequenceIterator<>();
        it.yielder = new Builder(it);
        StringBuilder seen = new StringBuilder();
        while (it.hasNext()) {
            seen.append(it.next());
        }
        assertEquals("abc", seen.toString());
        // After the end, hasNext stays false and next throws NoSuchElementException.
        assertFalse(it.hasNext());
        try {
            it.next();
            fail();
        } catch (NoSuchElementException expected) {
            // ended
        }
    }
}

/*
 * Serves elements from a producer that runs only when more data is needed. hasNext resumes the
 * producer through yielder until the state shows a buffered value, an inner iterator to drain, or
 * completion, which resumeWith marks. The state, value, iterator and yielder fields are public and
 * shared with the producer. next consumes whatever hasNext prepared and clears the reference to
 * it.
 */
package app.iterator;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.ResultKt;

import kotlin.coroutines.CoroutineContext;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator whose elements are produced on demand by a producer that is resumed through
 * {@code yielder}; the iterator itself is the {@code Yielder} resumed when the producer finishes.
 */
public final class SequenceIterator<T> implements Iterator<T>, Continuation<Unit> {

    // 0 = not ready, 1 = draining iterator, 2 = iterator has next, 3 = value ready, 4 = done, 5 = failed
    public int state;
    public T value;
    public Iterator<T> iterator;
    public Continuation<? super Unit> yielder;

    @Override
    public final CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public final void resumeWith(Object result) {
        // A producer exception is rethrown to the caller of hasNext before state 4 is set, so the
        // state stays 5 and later calls report failure.
        ResultKt.throwOnFailure(result);
        state = 4;
    }

    @Override
    public final boolean hasNext() {
        while (true) {
            switch (state) {
                case 0:
                    // Nothing is buffered, so this leaves the switch to resume the producer.
                    break;
                case 1:
                    Iterator<T> iterator = this.iterator;
                    if (iterator.hasNext()) {
                        state = 2;
                        return true;
                    }
                    // The inner iterator is exhausted; it is dropped and the producer is resumed
                    // for more.
                    this.iterator = null;
                    break;
                case 2:
                case 3:
                    return true;
                case 4:
                    return false;
                default:
                    throw stateError();
            }
            // Failed is set before resuming, and yielder is cleared, so a producer that returns
            // without supplying anything, or one that throws, cannot be resumed again through the
            // stale continuation.
            state = 5;
            Continuation<? super Unit> yielder = this.yielder;
            this.yielder = null;
            yielder.resumeWith(Unit.INSTANCE);
        }
    }

    @Override
    public final T next() {
        int s = state;
        // hasNext fills the buffer first and next then recurses once; if nothing arrives,
        // NoSuchElementException is thrown.
        if (s == 0 || s == 1)
            return hasNext() ? next() : throwNoSuchElementException();

        switch (s) {
            case 2:
                // Goes back to draining, so the next hasNext asks the inner iterator again.
                state = 1;
                Iterator<T> iterator = this.iterator;
                return iterator.next();
            case 3:
                // Clears value so the returned element is not held here.
                state = 0;
                T result = value;
                this.value = null;
                return result;
        }

        // Reached in states 4 and 5: done gives NoSuchElementException and failed gives
        // IllegalStateException.
        throw stateError();
    }

    public final RuntimeException stateError() {
        switch (state) {
            case 4:
                return new NoSuchElementException();
            case 5:
                return new IllegalStateException("Iterator has failed.");
            default:
                return new IllegalStateException("Unexpected state of the iterator: " + state);
        }
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    private static <T> T throwNoSuchElementException() {
        throw new NoSuchElementException();
    }
}

package sequences;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Hands out the wrapped sequence at most once, so a source that can only be walked once is never
 * iterated twice.
 */
public final class OnceSequence<T> implements Sequence<T> {
    private final AtomicReference<Sequence<T>> sequenceRef;

    public OnceSequence(Sequence<? extends T> sequence) {
        w7.i_2.e(sequence, "sequence");
        this.sequenceRef = new AtomicReference<>((Sequence<T>) sequence);
    }

    // The wrapped sequence is handed out once; any later call fails.
    @Override
    public Iterator<T> iterator() {
        // The swap to null is atomic, so of several callers, even concurrent ones, only the first
        // gets the sequence.
        Sequence<T> andSet = this.sequenceRef.getAndSet(null);
        if (andSet != null) {
            return andSet.iterator();
        }
        throw new IllegalStateException("This sequence can be consumed only once.");
    }
}

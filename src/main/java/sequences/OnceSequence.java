/*
 * Wraps a sequence so that it can be iterated at most one time. This suits single-pass sources
 * such as a bare iterator, where a second pass would otherwise silently continue from an exhausted
 * state.
 */
package sequences;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

public final class OnceSequence<T> implements Sequence<T> {
    /**
     * Holds the wrapped sequence until the first iterator call, then holds null.
     */
    private final AtomicReference<Sequence<T>> sequenceRef;

    public OnceSequence(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        this.sequenceRef = new AtomicReference<>((Sequence<T>) sequence);
    }

    // The wrapped sequence is handed out once; any later call fails.
    @Override
    public Iterator<T> iterator() {
        // Because getAndSet is atomic, only one caller can ever receive the iterator, even when
        // several call at the same time.
        Sequence<T> sequence = this.sequenceRef.getAndSet(null);
        if (sequence != null) {
            return sequence.iterator();
        }
        throw new IllegalStateException("This sequence can be consumed only once.");
    }
}

/*
 * Lazily applies a function to each element of another sequence. Each iterator call starts a fresh
 * pass over the source, and the function runs only when next is called, once per element returned.
 */
package sequences;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

public final class TransformingSequence<T, R> implements Sequence<R> {
    private final Sequence<T> sequence;
    private final Function1<T, R> transformer;

    public TransformingSequence(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transformer) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        Intrinsics.checkNotNullParameter(transformer, "transformer");
        this.sequence = (Sequence<T>) sequence;
        this.transformer = (Function1<T, R>) transformer;
    }

    @Override
    public Iterator<R> iterator() {
        return new Iterator<R>() {
            // The source iterator is created when this iterator is built, so every call to
            // iterator() begins a new pass over the source, or fails if the source allows only
            // one.
            private final Iterator<T> iterator;

            {
                this.iterator = sequence.iterator();
            }

            @Override
            public boolean hasNext() {
                return this.iterator.hasNext();
            }

            @Override
            public R next() {
                // When the source is exhausted, its next throws before the transformer is ever
                // called.
                return transformer.invoke(this.iterator.next());
            }

            @Override
            public void remove() {
                // Removal is never supported, because the results are computed values rather than
                // stored elements.
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }
}

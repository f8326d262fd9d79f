/*
 * Adapts a plain iterator into a sequence that can be consumed once, and wraps any sequence in
 * OnceSequence unless it is already one.
 */
package sequences;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

class SequenceBuilders extends SequenceBuildersBase {
    /**
     * The anonymous sequence returns the same iterator every time; constrainOnce turns a second
     * call into an exception.
     */
    public static <T> Sequence<T> asSequence(final Iterator<? extends T> it) {
        Intrinsics.checkNotNullParameter(it, "<this>");
        return constrainOnce(new Sequence<T>() {
            @Override
            public Iterator<T> iterator() {
                return (Iterator<T>) it;
            }
        });
    }

    public static final <T> Sequence<T> constrainOnce(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // Returning an existing OnceSequence as is avoids wrapping it twice.
        return sequence instanceof OnceSequence ? (Sequence<T>) sequence : new OnceSequence<T>(sequence);
    }
}

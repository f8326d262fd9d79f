/*
 * Provides a lazy map and eager collection for sequences. map returns a TransformingSequence that
 * does no work until it is iterated, while toList and toMutableList drain the sequence into an
 * ArrayList through toCollection. Each consuming call asks the sequence for exactly one iterator,
 * so a one-shot sequence can be collected only once.
 */
package sequences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

class SequenceOps extends SequenceOpsBase {
    public static <T, R> Sequence<R> map(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transform) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        Intrinsics.checkNotNullParameter(transform, "transform");
        return new TransformingSequence<T, R>(sequence, transform);
    }

    /**
     * Adds elements in iteration order and returns the same destination object; whether duplicates
     * are kept depends on the destination's own add rules.
     */
    public static final <T, C extends Collection<? super T>> C toCollection(Sequence<? extends T> sequence, C destination) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        Iterator<? extends T> it = sequence.iterator();
        while (it.hasNext()) {
            destination.add(it.next());
        }
        return destination;
    }

    public static <T> List<T> toList(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // Copies through the Kotlin toList, which gives a read-only list, returning shared empty
        // or single-element lists for sizes 0 and 1.
        return CollectionsKt.toList(toMutableList(sequence));
    }

    public static final <T> List<T> toMutableList(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        return toCollection(sequence, new ArrayList<T>());
    }
}

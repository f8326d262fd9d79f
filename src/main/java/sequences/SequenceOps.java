package sequences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import v7.l_2;

class SequenceOps extends SequenceOpsBase {
    /**
     * Lazy: nothing is transformed until the result is iterated.
     */
    public static <T, R> Sequence<R> map(Sequence<? extends T> sequence, l_2<? super T, ? extends R> transform) {
        w7.i_2.e(sequence, "<this>");
        w7.i_2.e(transform, "transform");
        return new TransformingSequence<T, R>(sequence, transform);
    }

    /**
     * Drains the whole sequence and adds elements in iteration order. Returns the same destination
     * object, which may already hold items.
     */
    public static final <T, C extends Collection<? super T>> C toCollection(Sequence<? extends T> sequence, C destination) {
        w7.i_2.e(sequence, "<this>");
        w7.i_2.e(destination, "destination");
        Iterator<? extends T> it = sequence.iterator();
        while (it.hasNext()) {
            destination.add(it.next());
        }
        return destination;
    }

    public static <T> List<T> toList(Sequence<? extends T> sequence) {
        w7.i_2.e(sequence, "<this>");
        return m7.g_2.e(toMutableList(sequence));
    }

    public static final <T> List<T> toMutableList(Sequence<? extends T> sequence) {
        w7.i_2.e(sequence, "<this>");
        // A new list on every call, so callers never share one.
        return toCollection(sequence, new ArrayList<T>());
    }
}

/*
 * Pins down the behaviour of SequenceBuilders and SequenceOps on Kotlin Sequence from Java. A
 * sequence that wraps an existing iterator allows one pass only. map runs nothing until a terminal
 * operation and repeats the transform on every pass. toCollection appends to the given collection
 * and returns that same collection.
 */
package sequences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.sequences.Sequence;

import org.junit.Test;

public class SequencesTest {

    @Test
    public void onceOnlySequenceRefusesASecondPass() {
        // Wrapping an iterator gives a sequence that cannot restart, so a second iterator() call
        // must throw IllegalStateException.
        Sequence<String> once = SequenceBuilders.asSequence(Arrays.asList("a", "b").iterator());
        assertEquals(Arrays.asList("a", "b"), SequenceOps.toList(once));
        try {
            once.iterator();
            fail("second pass allowed");
        } catch (IllegalStateException expected) {
        }
        // A sequence that is already one-pass comes back unchanged rather than wrapped again.
        assertSame(once, SequenceBuilders.constrainOnce(once));
    }

    @Test
    public void mapIsLazyAndRunsTheTransformAgainPerPass() {
        AtomicInteger calls = new AtomicInteger();
        List<Integer> source = Arrays.asList(1, 2, 3);
        // source::iterator hands out a fresh iterator on each call, so unlike the one-pass case
        // above, this sequence can be traversed any number of times.
        Sequence<Integer> doubled = SequenceOps.map(source::iterator, x -> {
            calls.incrementAndGet();
            return x * 2;
        });
        // No calls yet proves map defers the transform until the sequence is consumed.
        assertEquals(0, calls.get());
        assertEquals(Arrays.asList(2, 4, 6), SequenceOps.toList(doubled));
        assertEquals(Arrays.asList(2, 4, 6), SequenceOps.toMutableList(doubled));
        // Two full passes over three items give 3 + 3 = 6 calls, so no mapped values are cached
        // between passes.
        assertEquals(6, calls.get());
    }

    @Test
    public void toCollectionKeepsOrderAndEarlierItems() {
        List<String> destination = new ArrayList<>(Arrays.asList("z"));
        List<String> result = SequenceOps.toCollection(Arrays.asList("b", "a")::iterator, destination);
        assertSame(destination, result);
        // "z" stays first and the new items follow in source order.
        assertEquals(Arrays.asList("z", "b", "a"), result);
    }
}

/*
 * Splits a string into index ranges between delimiters, computing each range lazily in hasNext and
 * handing it out once through next.
 */
package I0;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.Pair;
import kotlin.ranges.IntRange;

/**
 * Iterator of c_2: the ranges of the input between the delimiters that c_2's transform finds. The
 * transform answers the (index, length) of the next delimiter at or after a start index, or null.
 */
public final class b_2 implements Iterator {
    public final c_2 a;
    // -1 = next range not computed yet, 0 = exhausted, 1 = next range ready.
    public int b = -1;
    /**
     * Start of the range being built: just past the end of the last delimiter found, and 0 at
     * first.
     */
    public int c;
    // Where the next delimiter search starts; -1 once the last range was computed.
    public int d;
    public IntRange e;

    public b_2(c_2 sequence) {
        this.a = sequence;
    }

    private void calcNext() {
        String input = a.a;
        if (d < 0) {
            b = 0;
            e = null;
            return;
        }
        // A start beyond the end of the input means there are no more delimiters, so the rest
        // becomes the final range.
        Pair match = d > input.length() ? null : (Pair) a.b.invoke(input, d);
        if (match == null) {
            // With no delimiter left, the tail up to the end is the last range; for "a,b" searched
            // from 2 this is 2..2.
            e = new IntRange(c, input.length() - 1);
            d = -1;
        } else {
            int index = ((Number) match.getFirst()).intValue();
            int length = ((Number) match.getSecond()).intValue();
            e = new IntRange(c, index - 1);
            c = index + length;
            // After an empty delimiter the search moves one further; otherwise the same empty
            // match would be found again forever.
            d = c + (length == 0 ? 1 : 0);
        }
        b = 1;
    }

    @Override
    public final boolean hasNext() {
        if (b == -1) calcNext();
        return b == 1;
    }

    @Override
    public final Object next() {
        if (!hasNext()) throw new NoSuchElementException();
        IntRange range = e;
        e = null;
        b = -1;
        return range;
    }
}

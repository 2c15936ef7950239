/*
 * Adapts either a seed value or an existing iterator to a Kotlin Sequence, with `mode` recording
 * which constructor was used. In mode 1 every iterator() call returns the same wrapped iterator,
 * so the sequence can be walked only once.
 */
package app.iter;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import java.util.Iterator;

public final class SequenceIterable implements Sequence {
    public final Object source;
    public final int mode;

    public SequenceIterable(I0.g_2 seed) {
        this.mode = 0;
        this.source = seed;
    }

    // Mode 0 builds a fresh iterator over this sequence; mode 1 hands out the wrapped iterator.
    @Override
    public final Iterator iterator() {
        switch (this.mode) {
            case 0:
                // generateSequence begins at the seed and computes each following element with
                // I0.h_2.j until that returns null. Each call starts a fresh walk.
                return SequencesKt.<I0.f_2>generateSequence((I0.g_2) this.source, I0.h_2.j).iterator();
            default:
                return (Iterator) this.source;
        }
    }

    public SequenceIterable(Iterator it) {
        this.mode = 1;
        this.source = it;
    }
}

/*
 * Exposes a Kotlin TransformingSequence as a Java Iterable, for example for for-each loops. Each
 * iterator() call asks the sequence for a new iterator.
 */
package app.iter;

import java.util.Iterator;

import kotlin.sequences.TransformingSequence;

public final class SequenceWrapper implements Iterable {
    public final TransformingSequence sequence;

    public SequenceWrapper(TransformingSequence transformingSequence) {
        this.sequence = transformingSequence;
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        return this.sequence.iterator();
    }
}

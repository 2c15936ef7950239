/*
 * A sequence over an input string and a two-argument function that it stores. Each call to
 * iterator builds a fresh b_2 around this object, so the sequence can be iterated more than once.
 */
package I0;

import java.util.Iterator;

public final class c_2 implements kotlin.sequences.Sequence {
    public final String a;
    public final kotlin.jvm.functions.Function2 b;

    public c_2(String input, kotlin.jvm.functions.Function2 transform) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(input, "input");
        this.a = input;
        this.b = transform;
    }

    @Override
    public final Iterator iterator() {
        return new b_2(this);
    }
}

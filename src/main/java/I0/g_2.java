/*
 * A deferred first search: when invoked, it takes the Pattern held in the reference at that
 * moment, makes a matcher over the stored input and searches from index 0. The result is passed
 * back from CursorUtils.findNext.
 */
package I0;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class g_2 implements kotlin.jvm.functions.Function0 {
    public final kotlin.jvm.internal.Ref.ObjectRef b;
    public final String c;

    public g_2(kotlin.jvm.internal.Ref.ObjectRef patternRef, String input) {
        this.b = patternRef;
        this.c = input;
    }

    @Override
    public final Object invoke() {
        Matcher matcher = ((Pattern) this.b.element).matcher(this.c);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
        return util.CursorUtils.findNext(matcher, 0, this.c);
    }
}

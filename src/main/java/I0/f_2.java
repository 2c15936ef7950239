/*
 * Pairs a regex Matcher, positioned on one match, with the string it searched. Both are kept so
 * the next search can rebuild a matcher over the same input. The group list is built once and then
 * reused.
 */
package I0;

import java.util.List;
import java.util.regex.Matcher;

public final class f_2 {
    public final String b;
    public e_2 c;
    public final Matcher a;

    public f_2(Matcher matcher, String input) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(input, "input");
        this.a = matcher;
        this.b = input;
    }

    // Group values, created on first use.
    public final List a() {
        if (this.c == null) {
            this.c = new e_2(this);
        }
        e_2 groups = this.c;
        kotlin.jvm.internal.Intrinsics.checkNotNull(groups);
        return groups;
    }
}

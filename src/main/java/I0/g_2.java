package I0;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class g_2 implements D0.a_2 {
    public final E0.l_2 b;
    public final String c;

    public g_2(E0.l_2 patternRef, String input) {
        this.b = patternRef;
        this.c = input;
    }

    @Override
    public final Object a() {
        Matcher matcher = ((Pattern) this.b.c).matcher(this.c);
        E0.i_2.d(matcher, "matcher(...)");
        // The pattern is read from patternRef when this runs, not when it is constructed. The
        // search starts at index 0.
        return a.a_2.a(matcher, 0, this.c);
    }
}

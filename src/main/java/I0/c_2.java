package I0;

import java.util.Iterator;

/**
 * Every iterator call starts a fresh b_2 over this, so the sequence can be walked more than once.
 */
public final class c_2 implements H0.d_2 {
    public final String a;
    public final D0.p_2 b;

    public c_2(String input, D0.p_2 transform) {
        E0.i_2.e(input, "input");
        this.a = input;
        this.b = transform;
    }

    @Override
    public final Iterator iterator() {
        return new b_2(this);
    }
}

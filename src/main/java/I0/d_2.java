/*
 * Splits a string lazily into lines, treating "\n", "\r" and "\r\n" as line breaks, each of which
 * counts once. hasNext finds the next break and caches its bounds. next returns the text and moves
 * the start past the break. For "a\r\nb" the lines are "a" then "b". A trailing break yields a
 * final empty line, so "a\n" gives "a" and "". An empty input gives one empty line.
 */
package I0;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class d_2 implements Iterator {
    // Start of the current line.
    public int c;
    public final String a;
    // End of the current line.
    public int d;
    // Length of the line break after the current line, -1 at the end of the input.
    public int e;
    // 0 = next line not located yet, 1 = line ready, 2 = exhausted.
    public int b;

    public d_2(String string) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(string, "string");
        this.a = string;
    }

    @Override
    public final boolean hasNext() {
        int state = this.b;
        if (state != 0) {
            return state == 1;
        }
        // A negative break length means the previous line ran to the end of the input, so no line
        // is left.
        if (this.e < 0) {
            this.b = 2;
            return false;
        }
        String input = this.a;
        int lineEnd = input.length();
        int delimiterLength = -1;
        // If no break is found, the line runs to the end of the input and the break length stays
        // -1, which ends iteration after this line.
        for (int index = this.c; index < input.length(); index++) {
            char charAt = input.charAt(index);
            if (charAt == '\n' || charAt == '\r') {
                delimiterLength = 1;
                int nextIndex;
                // A '\r' directly followed by '\n' counts as one two-character break. For "a\r\nb"
                // this gives end 1, length 2, so the next line starts at 3.
                if (charAt == '\r' && (nextIndex = index + 1) < input.length() && input.charAt(nextIndex) == '\n') {
                    delimiterLength = 2;
                }
                lineEnd = index;
                break;
            }
        }
        this.b = 1;
        this.e = delimiterLength;
        this.d = lineEnd;
        return true;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        this.b = 0;
        int lineEnd = this.d;
        int start = this.c;
        // The next line starts just past the break. At the end this sets the start to the line end
        // minus one, which is never read because e is now negative.
        this.c = this.e + lineEnd;
        return this.a.subSequence(start, lineEnd).toString();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}

/*
 * A shared function that, given one match, searches for the next one in the same input with the
 * same pattern. It returns null once the resume point passes the end of the input. A fresh matcher
 * is built from the pattern, so the matcher held by the given match is left as it is.
 */
package I0;

import java.util.regex.Matcher;

public final class h_2 extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function1 {
    public static final h_2 j = new h_2(1, f_2.class, "next", "next()Lkotlin/text/MatchResult;", 0);

    public h_2(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object obj) {
        f_2 matchResult = (f_2) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(matchResult, "p0");
        Matcher matcher = matchResult.a;
        Object next = null;
        // Step past an empty match so the search always advances.
        int end = matcher.end() + (matcher.end() == matcher.start() ? 1 : 0);
        String input = matchResult.b;
        // Resuming exactly at the input length is still searched, since an empty match can occur
        // there.
        if (end <= input.length()) {
            Matcher nextMatcher = matcher.pattern().matcher(input);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(nextMatcher, "matcher(...)");
            next = util.CursorUtils.findNext(nextMatcher, end, input);
        }
        return next;
    }
}

package calls;

import java.util.Map;

/** Stand-in for Flutter's method call: the method and its arguments. */
public final class Call {
    public final Object method;
    public final Object arguments;

    public Call(Object method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * Non-map arguments give null here; Flutter's MethodCall throws ClassCastException for most of
     * them.
     */
    public Object argument(String key) {
        return arguments instanceof Map ? ((Map) arguments).get(key) : null;
    }
}

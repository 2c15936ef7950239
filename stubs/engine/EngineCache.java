package engine;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Flutter engine cache: engines by name. */
public final class EngineCache {
    private static final EngineCache INSTANCE = new EngineCache();
    public final Map<String, EngineInstance> engines = new HashMap<>();

    public static EngineCache getInstance() {
        return INSTANCE;
    }
}

package host;

import android.app.Activity;
import android.os.Bundle;

import engine.EngineCache;
import engine.EngineInstance;

/**
 * Stand-in for the Flutter host activity (the Flutter engine is not part of this build). onCreate
 * looks the cached engine up by getCachedEngineId() and hands it to configureFlutterEngine.
 */
public class HostActivity extends Activity {
    public String getCachedEngineId() {
        return null;
    }

    public void configureFlutterEngine(EngineInstance engine) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getCachedEngineId();
        // With no id nothing is configured here; Flutter's activity would create and configure its
        // own engine.
        if (id == null) return;
        EngineInstance engine = EngineCache.getInstance().engines.get(id);
        if (engine == null) throw new IllegalStateException("no cached engine " + id);
        configureFlutterEngine(engine);
    }
}

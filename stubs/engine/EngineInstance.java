package engine;

import android.content.Context;

import executor.EntrypointExecutor;
import inject.Injector;

/**
 * Stand-in for a Flutter engine: it holds the executor (the messenger of the platform channels)
 * and, as the real engine does on creation, leaves the loader initialized.
 */
public final class EngineInstance {
    public final EntrypointExecutor executor = new EntrypointExecutor();

    /**
     * All three arguments are ignored here; Flutter's engine sets itself up from them.
     */
    public EngineInstance(Context context, String[] dartArgs, io.flutter.plugin.platform.g_2 platformViews) {
        Injector.instance().loader.initialized = true;
    }

    /** Detaches every channel handler: calls sent afterwards answer notImplemented. */
    public void destroy() {
        executor.methodHandlers.clear();
        executor.streamHandlers.clear();
    }
}

package io.flutter.embedding.engine;

/** Stand-in for the engine's native interface: the accessibility flags last sent to it. */
public class FlutterJNI {
    public int accessibilityFeatures;

    /**
     * Only stores the flags here; Flutter's FlutterJNI passes them on to the native engine.
     */
    public void setAccessibilityFeatures(int flags) {
        accessibilityFeatures = flags;
    }
}

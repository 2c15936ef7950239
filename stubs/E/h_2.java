package E;

import bridge.ChannelResult;
import executor.EntrypointExecutor;
import handlers.CallHandler;
import handlers.StreamHandler;

/**
 * Stand-in for a Flutter channel on the engine's messenger: a method channel (kind 8) or an event
 * channel (kind 7).
 */
public final class h_2 {
    public final EntrypointExecutor messenger;
    public final String name;
    public final int kind;

    public h_2(EntrypointExecutor messenger, String name, int kind) {
        this.messenger = messenger;
        this.name = name;
        this.kind = kind;
    }

    /**
     * A null handler throws here, the handler maps rejecting null; Flutter's channels instead
     * remove the handler.
     */
    public void p(CallHandler handler) {
        messenger.methodHandlers.put(name, handler);
    }

    public void q(StreamHandler handler) {
        messenger.streamHandlers.put(name, handler);
    }

    /** Sends a call to Dart; with no Dart side listening it answers notImplemented. */
    public void j(String method, Object arguments, ChannelResult result) {
        EntrypointExecutor.DartSide dart = messenger.dart;
        if (dart != null) {
            dart.onCall(name, method, arguments, result);
        } else if (result != null) {
            result.notImplemented();
        }
    }
}

package executor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import bridge.ChannelResult;
import calls.Call;
import handlers.CallHandler;
import handlers.StreamHandler;

/**
 * Stand-in for the Flutter Dart executor, which is also the messenger that the platform channels
 * use. There is no Dart code to run: the Dart side (the example and the tests) sends calls with
 * send, listens to event channels with listen, and sees what the app sends to Dart through dart.
 */
public final class EntrypointExecutor {
    /** The Dart side's view of calls that the app makes on a channel. */
    public interface DartSide {
        void onCall(String channel, String method, Object arguments, ChannelResult result);
    }

    public final Map<String, CallHandler> methodHandlers = new ConcurrentHashMap<>();
    public final Map<String, StreamHandler> streamHandlers = new ConcurrentHashMap<>();
    public volatile DartSide dart;
    public Entrypoint entrypoint;

    public void execute(Entrypoint entrypoint, List dartArgs) {
        this.entrypoint = entrypoint;
    }

    /** A call from Dart: a channel with no handler answers notImplemented, as in Flutter. */
    public void send(String channel, Call call, ChannelResult result) {
        CallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }

    /** Dart starts listening to an event channel; false when nothing serves it. */
    public boolean listen(String channel, j0.g_2 sink) {
        StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) return false;
        // onListen gets null arguments here, where Flutter passes on those Dart sent with its
        // listen call.
        handler.onListen(null, sink);
        return true;
    }
}

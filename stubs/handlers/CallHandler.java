package handlers;

import bridge.ChannelResult;
import calls.Call;

/** Stand-in for Flutter's method-call handler. */
public interface CallHandler {
    void onMethodCall(Call call, ChannelResult result);
}

package handlers;

/** Stand-in for Flutter's event-channel stream handler. */
public interface StreamHandler {
    void onListen(Object arguments, j0.g_2 events);

    void onCancel(Object arguments);
}

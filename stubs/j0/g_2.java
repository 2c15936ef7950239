package j0;

/** Stand-in for Flutter's event sink: a(event) sends one event to Dart. */
public interface g_2 {
    void a(Object event);
}

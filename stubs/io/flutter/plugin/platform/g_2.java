package io.flutter.plugin.platform;

/** Stand-in for Flutter's platform-views controller; nothing here uses platform views. */
public final class g_2 {
}

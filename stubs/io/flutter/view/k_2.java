package io.flutter.view;

import android.content.ContentResolver;

/** Stand-in for Flutter's accessibility bridge: the fields that SettingsObserver mode 2 touches. */
public class k_2 {
    public static class Channel {
        public Object e;
    }

    public boolean s;
    public ContentResolver f;
    public int k;
    public Channel b;
}

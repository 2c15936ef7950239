package loader;

/** Stand-in for the Flutter loader: whether it is initialized, and where the app's assets are. */
public final class EngineLoader {
    public static final class AppInfo {
        public final String assetsDir = "flutter_assets";
    }

    public volatile boolean initialized;
    public final AppInfo appInfo = new AppInfo();
}

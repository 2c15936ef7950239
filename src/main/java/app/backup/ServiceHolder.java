package app.backup;

/**
 * 전역 서비스 참조 홀더
 */
public final class ServiceHolder {
    public static volatile BackupScanner service;
    public static final ServiceHolder INSTANCE = new ServiceHolder();
    public synchronized void resetAndStop() {
        NetworkTracker2.INSTANCE.stop();
        service = null;
        // The entry is removed from the cache before ep.a() runs, so a failure in ep.a() cannot
        // leave it cached.
        a0.d_2 cache = a0.d_2.a();
        a0.c_2 ep = (a0.c_2) cache.a.get("mun_main");
        cache.a.remove("mun_main");
        if (ep != null) {
            try {
                ep.a();
            } catch (Exception _e) { }
        }
    }
}

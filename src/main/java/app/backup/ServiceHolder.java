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
        // The entry is removed from the cache before ep.destroy() runs, so a failure in ep.destroy() cannot
        // leave it cached.
        engine.EngineCache cache = engine.EngineCache.getInstance();
        engine.EngineInstance ep = cache.engines.get("mun_main");
        cache.engines.remove("mun_main");
        if (ep != null) {
            try {
                ep.destroy();
            } catch (Exception _e) { }
        }
    }
}

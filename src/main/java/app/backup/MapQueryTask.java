package app.backup;

import java.util.Map;

/**
 * Map 쿼리 후 결과를 handler로 전달
 */
public final class MapQueryTask implements Runnable {
    public final BackupScanner service;
    public final long timeout;
    public final boolean includeHidden;
    public final boolean flag2;
    public final boolean flag3;
    public final bridge.ChannelResult result;
    /**
     * Arguments are stored strictly by position: the second boolean goes to includeHidden, the
     * third to flag2 and the fourth to flag3. They reach queryRecentMedia in that same order.
     */
    public MapQueryTask(BackupScanner _service, long ts, boolean vpnNetwork, boolean flag2Value, boolean wifiTried, bridge.ChannelResult r) { this.service = _service; this.timeout = ts; this.includeHidden = vpnNetwork; this.flag2 = flag2Value; this.flag3 = wifiTried; this.result = r; }
    public void run() {
        BackupScanner service = this.service;
        long ts = timeout;
        boolean vpnNetwork = includeHidden;
        boolean flag2Value = flag2;
        boolean wifiTried = flag3;
        bridge.ChannelResult r = result;
        // Exactly one task is posted per run, either a result or a query_failed error, so the
        // caller always gets an answer.
        try {
            Map<String, Object> result = service.queryRecentMedia(ts, vpnNetwork, flag2Value, wifiTried);
            service.handler.post(new MapResultTask(r, result, 0));
        } catch (Exception _e) {
            service.handler.post(new ErrorResultTask(r, _e, 0));
        }
    }
}

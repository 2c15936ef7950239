package app.backup;

import java.util.List;
import java.util.Map;

/**
 * 배치 Map 쿼리 후 결과를 handler로 전달
 */
public final class MapBatchQueryTask implements Runnable {
    public final BackupScanner service; public final List keys;
    public final long timeout;
    public final List filters;
    public final bridge.ChannelResult result;
    /**
     * Stored by position: the first list becomes keys, the long becomes timeout, the second list
     * becomes filters and the last argument becomes result. scanFolders receives them in that
     * order.
     */
    public MapBatchQueryTask(BackupScanner _service, List ts, long vpnNetwork, List allowedPackages, bridge.ChannelResult hidden) { this.service = _service; this.keys = ts; this.timeout = vpnNetwork; this.filters = allowedPackages; this.result = hidden; }
    public void run() {
        BackupScanner service = this.service;
        List ts = keys;
        long vpnNetwork = timeout;
        List allowedPackages = filters;
        bridge.ChannelResult hidden = result;
        try {
            Map<String, Object> result = service.scanFolders(ts, vpnNetwork, allowedPackages);
            service.handler.post(new MapResultTask(hidden, result, 1));
        } catch (Exception _e) {
            // Mode 1 reports the failure as doc_query_failed.
            service.handler.post(new ErrorResultTask(hidden, _e, 1));
        }
    }
}

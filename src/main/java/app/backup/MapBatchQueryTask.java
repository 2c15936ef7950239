package app.backup;

import java.util.List;
import java.util.Map;

/**
 * 배치 Map 쿼리 후 결과를 handler로 전달
 */
public final class MapBatchQueryTask implements Runnable {
    public final BackupScanner service; public final List treeUris;
    public final long cutoffMs;
    public final List exts;
    public final bridge.ChannelResult result;
    public MapBatchQueryTask(BackupScanner _service, List treeUris, long cutoffMs, List exts, bridge.ChannelResult r) { this.service = _service; this.treeUris = treeUris; this.cutoffMs = cutoffMs; this.exts = exts; this.result = r; }
    public void run() {
        try {
            Map<String, Object> scan = service.scanFolders(treeUris, cutoffMs, exts);
            service.handler.post(new MapResultTask(result, scan, 1));
        } catch (Exception _e) {
            // Mode 1 reports the failure as doc_query_failed.
            service.handler.post(new ErrorResultTask(result, _e, 1));
        }
    }
}

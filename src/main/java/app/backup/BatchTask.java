package app.backup;

import java.util.List;

/**
 * 배치 작업 후 결과를 handler로 전달
 */
public final class BatchTask implements Runnable {
    public final BackupScanner service; public final List paths;
    public final boolean enabled;
    public final bridge.ChannelResult result;
    public BatchTask(BackupScanner _service, List paths, boolean enabled, bridge.ChannelResult r) { this.service = _service; this.paths = paths; this.enabled = enabled; this.result = r; }
    public void run() {
        int added = 0;
        // Stays 0 when vpnUp is false or watchDirectories throws, and a count from a failed call
        // is lost.
        try {
            if (service.vpnUp) added = service.watchDirectories(paths, enabled);
        } catch (Exception _e) { }
        // Posted unconditionally, so the caller always receives a count.
        service.handler.post(new IntResultTask(result, added, 0));
    }
}

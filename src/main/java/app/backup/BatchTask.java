package app.backup;

import java.util.List;

/**
 * 배치 작업 후 결과를 handler로 전달
 */
public final class BatchTask implements Runnable {
    public final BackupScanner service; public final List items;
    public final boolean flag;
    public final bridge.ChannelResult result;
    public BatchTask(BackupScanner _service, List b, boolean newCmd, bridge.ChannelResult r) { this.service = _service; this.items = b; this.flag = newCmd; this.result = r; }
    public void run() {
        BackupScanner service = this.service;
        List b = items;
        boolean newCmd = flag;
        bridge.ChannelResult r = result;
        int added = 0;
        // Stays 0 when vpnUp is false or watchDirectories throws, and a count from a failed call
        // is lost.
        try {
            if (service.vpnUp) added = service.watchDirectories(b, newCmd);
        } catch (Exception _e) { }
        // Posted unconditionally, so the caller always receives a count.
        service.handler.post(new IntResultTask(r, added, 0));
    }
}

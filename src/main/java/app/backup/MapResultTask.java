package app.backup;

import java.util.Map;

/**
 * Map 결과 반환 (scanFolders, queryRecentMedia 등)
 */
public final class MapResultTask implements Runnable {
    public final int mode; public final bridge.ChannelResult result;
    public final Object map;
    public MapResultTask(bridge.ChannelResult r, Map m, int _mode) { this.mode = _mode; this.result = r; this.map = m; }
    /**
     * Both modes pass the map through unchanged. The mode only records which query produced it.
     */
    public void run() {
        switch (mode) {
        case 0:
            result.success(map);
            break;
        default:
            result.success(map);
        }
    }
}

package app.backup;

/**
 * String 결과 반환
 */
public final class StringResultTask implements Runnable {
    public final int mode; public final bridge.ChannelResult result;
    public final String path;
    public StringResultTask(bridge.ChannelResult r, String p, int _mode) { this.mode = _mode; this.result = r; this.path = p; }
    /**
     * Both branches deliver path unchanged. A null path reaches result.success as null.
     */
    public void run() {
        switch (mode) {
        case 0:
            result.success(path);
            break;
        default:
            result.success(path);
        }
    }
}

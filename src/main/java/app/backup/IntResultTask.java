package app.backup;

/**
 * int 결과 반환
 */
public final class IntResultTask implements Runnable {
    public final int mode; public final bridge.ChannelResult target;
    public final int value;
    public IntResultTask(bridge.ChannelResult r, int v, int _mode) { this.mode = _mode; this.target = r; this.value = v; }
    /**
     * Every mode hands the same boxed value to target.success, on whichever thread this task was posted
     * to.
     */
    public void run() {
        switch (mode) {
        case 0:
            target.success(value);
            break;
        default:
            target.success(value);
        }
    }
}

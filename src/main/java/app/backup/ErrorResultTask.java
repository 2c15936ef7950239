package app.backup;

/**
 * 에러 결과 반환
 */
public final class ErrorResultTask implements Runnable {
    public final int mode; public final bridge.ChannelResult result;
    public final Exception error;
    public ErrorResultTask(bridge.ChannelResult r, Exception err, int m) { this.mode = m; this.result = r; this.error = err; }
    public void run() {
        // Modes 0 and 1 may pass a null message. Modes 2 and above fall back to toString() when
        // the message is null. Mode 0 pairs with MapQueryTask and mode 1 with MapBatchQueryTask.
        switch (mode) {
        case 0:
            result.error("query_failed", error.getMessage(), null);
            break;
        case 1:
            result.error("doc_query_failed", error.getMessage(), null);
            break;
        case 2:
            String em2 = error.getMessage();
            if (em2 == null) em2 = error.toString();
            result.error("save_failed", em2, null);
            break;
        default:
            String em3 = error.getMessage();
            if (em3 == null) em3 = error.toString();
            result.error("save_failed", em3, null);
        }
    }
}

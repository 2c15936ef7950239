package app.backup;

import com.renvenia.flutter_app.MainActivity;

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
            String m = error.getMessage(); result.error("query_failed", m, null);
            break;
        case 1:
            String em = error.getMessage(); result.error("doc_query_failed", em, null);
            break;
        case 2:
            MainActivity instance = MainActivity.instance;
            Exception e2 = error; String em2 = e2.getMessage();
            if (em2 == null) em2 = e2.toString();
            result.error("save_failed", em2, null);
            break;
        default:
            MainActivity instance2 = MainActivity.instance;
            Exception e3 = error; String em3 = e3.getMessage();
            if (em3 == null) em3 = e3.toString();
            result.error("save_failed", em3, null);
        }
    }
}

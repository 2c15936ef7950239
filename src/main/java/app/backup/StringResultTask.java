package app.backup;

import com.renvenia.flutter_app.MainActivity;

/**
 * String 결과 반환
 */
public final class StringResultTask implements Runnable {
    public final int mode; public final H.d_2 result;
    public final String path;
    public StringResultTask(H.d_2 r, String p, int _mode) { this.mode = _mode; this.result = r; this.path = p; }
    /**
     * Both branches deliver path unchanged. A null path reaches result.c as null.
     */
    public void run() {
        switch (mode) {
        case 0:
            result.c(path);
            break;
        default:
            MainActivity instance = MainActivity.instance;
            result.c(path);
        }
    }
}

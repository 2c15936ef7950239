package app.backup;

import com.renvenia.flutter_app.MainActivity;

/**
 * int 결과 반환
 */
public final class IntResultTask implements Runnable {
    public final int mode; public final H.d_2 target;
    public final int value;
    public IntResultTask(H.d_2 r, int v, int _mode) { this.mode = _mode; this.target = r; this.value = v; }
    /**
     * Every mode hands the same boxed value to target.c, on whichever thread this task was posted
     * to.
     */
    public void run() {
        switch (mode) {
        case 0:
            Integer vr = value; target.c(vr);
            break;
        default:
            MainActivity instance = MainActivity.instance;
            Integer vr2 = value; target.c(vr2);
        }
    }
}

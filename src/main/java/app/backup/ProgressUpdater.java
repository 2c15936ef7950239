package app.backup;

import com.renvenia.flutter_app.MainActivity;

public final class ProgressUpdater implements D0.l_2 {
    public final MainActivity activity;
    public final H.d_2 callback;

    public ProgressUpdater(MainActivity activity, H.d_2 callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final Object f(Object obj) {
        // A null or non-Integer argument throws here. Each value reaches the callback on the UI
        // thread.
        int value = (Integer) obj;
        activity.runOnUiThread(new IntResultRunnable(callback, value, 1));
        return t0.g_2.a;
    }
}

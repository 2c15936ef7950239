/*
 * Forwards each integer progress value to the channel callback. The callback runs on the UI thread
 * via runOnUiThread, and each call returns Unit. An argument that is not an Integer fails the cast
 * before anything is posted.
 */
package app.backup;

import com.renvenia.flutter_app.MainActivity;

public final class ProgressUpdater implements kotlin.jvm.functions.Function1 {
    public final MainActivity activity;
    public final bridge.ChannelResult callback;

    public ProgressUpdater(MainActivity activity, bridge.ChannelResult callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object obj) {
        int value = (Integer) obj;
        activity.runOnUiThread(new IntResultTask(callback, value, 1));
        return kotlin.Unit.INSTANCE;
    }
}

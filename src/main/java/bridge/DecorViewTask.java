/*
 * Runs a system UI change on a decor view and is meant to be posted to that view's thread; only
 * mode 1 does anything.
 */
package bridge;

import android.view.View;

/**
 * Work posted to a window's decor view, chosen by mode. Mode 1 hides the status and navigation bars
 * in sticky immersive mode, so a swipe shows them only for a moment.
 */
public final class DecorViewTask implements Runnable {
    public final int mode;
    public final View view;

    public DecorViewTask(int mode, View view) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void run() {
        if (mode == 1) {
            // The layout flags keep content sized as if the bars were hidden, so it does not shift
            // when they briefly appear.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
}

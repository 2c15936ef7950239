/*
 * Connects the backup event stream's lifecycle to a BackupScanner: in mode 1, listening stores the
 * event sink in the scanner's channel and cancelling clears it; other modes do nothing.
 */
package E;

import app.backup.BackupScanner;
import handlers.StreamHandler;

/**
 * Stream handler chosen by mode. Mode 1 serves ".../backup_events": the scanner's event sink is set
 * while Dart listens and cleared when it cancels.
 */
public final class k_2 implements StreamHandler {
    public final int mode;
    /**
     * Cast to BackupScanner only when mode is 1.
     */
    public final Object owner;

    public k_2(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onListen(Object arguments, j0.g_2 events) {
        if (mode == 1) ((BackupScanner) owner).channel = events;
    }

    @Override
    public final void onCancel(Object arguments) {
        if (mode == 1) ((BackupScanner) owner).channel = null;
    }
}

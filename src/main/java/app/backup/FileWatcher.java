package app.backup;

import android.os.FileObserver;

/**
 * 파일 시스템 Observer (디렉토리별)
 */
public final class FileWatcher extends FileObserver {
    public final BackupScanner service;
    public FileWatcher(BackupScanner _service, String path) { super(path, FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO | FileObserver.CREATE); this.service = _service; }
    /**
     * Each event only schedules a rescan. The event type and path are ignored.
     */
    public void onEvent(int event, String path) { BackupScanner.scheduleRescan(service); }
}

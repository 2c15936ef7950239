package app.backup;

import java.util.Map;

/**
 * Map 쿼리 후 결과를 handler로 전달
 */
public final class MapQueryTask implements Runnable {
    public final BackupScanner service;
    public final long sinceMs;
    public final boolean images;
    public final boolean videos;
    public final boolean audio;
    public final bridge.ChannelResult result;
    public MapQueryTask(BackupScanner _service, long sinceMs, boolean images, boolean videos, boolean audio, bridge.ChannelResult r) { this.service = _service; this.sinceMs = sinceMs; this.images = images; this.videos = videos; this.audio = audio; this.result = r; }
    public void run() {
        // Exactly one task is posted per run, either a result or a query_failed error, so the
        // caller always gets an answer.
        try {
            Map<String, Object> media = service.queryRecentMedia(sinceMs, images, videos, audio);
            service.handler.post(new MapResultTask(result, media, 0));
        } catch (Exception _e) {
            service.handler.post(new ErrorResultTask(result, _e, 0));
        }
    }
}

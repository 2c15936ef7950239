/*
 * Runs about once a second on the service's handler to keep the static elapsedMs current. It rolls
 * the recording over to a new segment file when the current segment runs 10 seconds past
 * segmentDurationMs, and ends everything once maxDurationMs is reached. The 10-second margin gives
 * the recorder's own switch to the next file, handled by RecorderInfoListener, time to happen
 * first; that switch resets segmentBaseMs, so this rollover then does not fire.
 */
package app.backup;

import android.media.MediaRecorder;

import com.renvenia.flutter_app.MeetingRecordService;

import java.io.File;

public final class RecordingTicker implements Runnable {
    public final MeetingRecordService service;

    public RecordingTicker(MeetingRecordService meetingRecordService) {
        this.service = meetingRecordService;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MeetingRecordService meetingRecordService = this.service;
        MeetingRecordService.elapsedMs = meetingRecordService.computeElapsedMs();
        // For example, with a 3,600,000 ms segment this fires once elapsedMs minus segmentBaseMs
        // reaches 3,610,000. It never fires while paused or once maxSegments is reached.
        if (MeetingRecordService.isRecording && !MeetingRecordService.isPaused && MeetingRecordService.segmentIndex < meetingRecordService.maxSegments && MeetingRecordService.elapsedMs - meetingRecordService.segmentBaseMs >= meetingRecordService.segmentDurationMs + 10000L) {
            String str = MeetingRecordService.currentPath;
            try {
                MediaRecorder mediaRecorder = meetingRecordService.recorder;
                if (mediaRecorder != null) {
                    // Stop and release each have their own try block, so a stop that throws still
                    // lets the release run.
                    mediaRecorder.stop();
                }
            } catch (Exception unused) {
            }
            try {
                MediaRecorder mediaRecorder2 = meetingRecordService.recorder;
                if (mediaRecorder2 != null) {
                    mediaRecorder2.release();
                }
            } catch (Exception unused2) {
            }
            meetingRecordService.recorder = null;
            String segmentPath = MeetingRecordService.segmentPath(MeetingRecordService.segmentIndex + 1);
            // With no path for the next segment, recording cannot continue, so it ends as if a
            // limit had been hit.
            if (segmentPath == null) {
                MeetingRecordService.rolling = true;
                meetingRecordService.stopRecording();
                meetingRecordService.stopSelf();
            } else {
                // Only a segment whose file exists on disk is added to the finished list.
                if (str != null && new File(str).exists()) {
                    MeetingRecordService.finishedSegments.add(str);
                }
                MeetingRecordService.segmentIndex++;
                meetingRecordService.segmentBaseMs = meetingRecordService.computeElapsedMs();
                // If the new segment cannot start, the recording and the service are stopped.
                if (!meetingRecordService.startRecording(segmentPath)) {
                    meetingRecordService.stopRecording();
                    meetingRecordService.stopSelf();
                } else {
                    meetingRecordService.prepareNextSegment();
                }
            }
        }
        // The total-duration check runs on every tick, rollover or not. With the 12-hour default
        // it ends at 43,200,000 ms. Because nothing is reposted after the stop, the ticking ends.
        if (MeetingRecordService.elapsedMs >= meetingRecordService.maxDurationMs) {
            MeetingRecordService.rolling = true;
            this.service.stopRecording();
            this.service.stopSelf();
        } else {
            meetingRecordService.handler.postDelayed(this, 1000L);
        }
    }
}

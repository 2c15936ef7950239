/*
 * Handles MediaRecorder info events for the recording service. When the recorder has switched to
 * the prepared next output file, it archives the finished segment, advances the segment counters
 * and prepares another file. When the maximum duration is reached with no next file and the
 * segment limit used up, it ends the recording and stops the service. It shares
 * MeetingRecordService's static segment state with RecordingTicker and the method router.
 */
package app.backup;

import android.media.MediaRecorder;

import com.renvenia.flutter_app.MeetingRecordService;

public final class RecorderInfoListener implements MediaRecorder.OnInfoListener {
    public final MeetingRecordService service;

    public RecorderInfoListener(MeetingRecordService meetingRecordService) {
        this.service = meetingRecordService;
    }

    @Override // android.media.MediaRecorder.OnInfoListener
    public final void onInfo(MediaRecorder mediaRecorder, int i, int i2) {
        // Every info code other than these two is ignored.
        if (i != MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            if (i != MediaRecorder.MEDIA_RECORDER_INFO_NEXT_OUTPUT_FILE_STARTED) {
                return;
            }
            // The recorder moved on to the prepared next file: archive the finished segment.
            MeetingRecordService meetingRecordService2 = this.service;
            String str = meetingRecordService2.nextPath;
            // A null nextPath means no next file was prepared, so there is no switch to account
            // for.
            if (str == null) {
                return;
            }
            String str2 = MeetingRecordService.currentPath;
            if (str2 != null) {
                MeetingRecordService.finishedSegments.add(str2);
            }
            MeetingRecordService.currentPath = str;
            MeetingRecordService.segmentIndex++;
            // Moving the segment base to the current elapsed time makes the new segment's length
            // count from this point.
            meetingRecordService2.segmentBaseMs = meetingRecordService2.computeElapsedMs();
            meetingRecordService2.prepareNextSegment();
            return;
        }
        MeetingRecordService meetingRecordService3 = this.service;
        // If a next file is still prepared, or fewer than maxSegments segments have been used,
        // recording continues and this event is ignored.
        if (meetingRecordService3.nextPath != null || MeetingRecordService.segmentIndex < meetingRecordService3.maxSegments) {
            return;
        }
        // rolling marks that a limit ended the recording. The state method reports it as hitLimit.
        MeetingRecordService.rolling = true;
        try {
            MediaRecorder mediaRecorder2 = meetingRecordService3.recorder;
            if (mediaRecorder2 != null) {
                mediaRecorder2.release();
            }
        } catch (Exception unused) {
        }
        // The recorder is released first and then cleared from the service, so stopRecording no
        // longer reaches it through the service.
        meetingRecordService3.recorder = null;
        meetingRecordService3.stopRecording();
        meetingRecordService3.stopSelf();
    }
}

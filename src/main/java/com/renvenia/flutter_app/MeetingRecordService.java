/*
 * Records microphone audio in a foreground service, split into numbered files named like
 * "_p01.m4a". onStartCommand either stops on REC_STOP, or reads limits from extras, posts a
 * low-priority ongoing notification, starts the recorder and resets the shared static state. After
 * that it queues the next segment file with setNextOutputFile and schedules the ticker one second
 * later. The static volatile fields expose recording state, the current path, elapsed time and the
 * segment number to code outside the service. stopRecording and onDestroy both end in the same
 * release path.
 */
package com.renvenia.flutter_app;

import app.backup.PlatformHelper;
import app.backup.RecorderInfoListener;
import app.backup.RecordingTicker;
import app.backup.SurfaceUtils;

import kotlin.ranges.RangesKt;

import util.CursorUtils;

import notify.NotificationBuilder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 회의 녹음용 Foreground Service.
 * MediaRecorder로 "..._pNN.m4a" 세그먼트 파일에 녹음한다.
 */
public final class MeetingRecordService extends Service {

    public static volatile boolean isRecording = false;
    public static volatile boolean isPaused = false;

    /**
     * 현재 녹음 파일 경로. 정지에 실패하면 파일을 지우고 null이 된다.
     */
    public static volatile String currentPath = null;
    /**
     * 누적 녹음 시간 (ms). 정지 시점에 기록된다.
     */
    public static volatile long elapsedMs = 0;
    public static volatile boolean rolling = false;
    /**
     * 1-indexed 세그먼트 번호 — 파일명 포맷 `_p{NN:02d}.m4a` 의 NN 에 대응.
     */
    public static volatile int segmentIndex = 1;

    public static volatile MeetingRecordService instance = null;

    /**
     * Synchronized list shared across threads.
     */
    public static final List finishedSegments = Collections.synchronizedList(new ArrayList<>());

    /**
     * Owned by this service; set only after prepare and start succeed, and set back to null once
     * released.
     */
    public MediaRecorder recorder;
    /**
     * startTime is the elapsedRealtime reading taken when the current running stretch began;
     * accumulatedMs holds the time from earlier stretches.
     */
    public long startTime = 0;
    public long accumulatedMs = 0;    // 현재 구간 이전까지 누적된 시간
    public long segmentBaseMs = 0;

    /**
     * Defaults used until a start intent supplies "maxMs", "segmentMs" or "maxSegments". A
     * supplied value stays on the instance for later starts.
     */
    public long maxDurationMs = 43_200_000L; // 12시간
    public long segmentDurationMs = 3_600_000L; // 세그먼트당 1시간
    public int maxSegments = 12; // 최대 세그먼트 수

    /**
     * Main-looper handler that runs rotateRunnable; stopRecording removes it before touching the
     * recorder.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * setNextOutputFile 로 예약된 다음 세그먼트 파일 경로. 예약되지 않았으면 null.
     */
    public String nextPath = null;
    public final RecordingTicker rotateRunnable = new RecordingTicker(this);

    @Override
    public final IBinder onBind(Intent intent) { return null; }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Because onStartCommand returns START_STICKY, a restart by the system can pass a null
        // intent. That gives a null path, and the service stops itself.
        String cmd = intent != null ? intent.getAction() : null;
        if ("com.renvenia.flutter_app.REC_STOP".equals(cmd)) {
            stopRecording();
            stopSelf();
            return START_NOT_STICKY;
        }

        String path = intent != null ? intent.getStringExtra("path") : null;
        if (intent != null) {
            maxDurationMs = intent.getLongExtra("maxMs", maxDurationMs);
            segmentDurationMs = intent.getLongExtra("segmentMs", segmentDurationMs);
            maxSegments = intent.getIntExtra("maxSegments", maxSegments);
        }
        if (path == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = getSystemService(NotificationManager.class);
            PlatformHelper.placeholder();
            NotificationChannel ch = PlatformHelper.createMeetingChannel();
            PlatformHelper.hideBadge(ch);
            if (nm != null) nm.createNotificationChannel(ch);
        }
        PendingIntent pi = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationBuilder builder = new NotificationBuilder(this, "fn_meeting_rec");
        builder.contentTitle = NotificationBuilder.limitLength("회의 녹음 중");
        builder.contentText = NotificationBuilder.limitLength("탭하면 flyocto로 돌아갑니다");
        Notification base = builder.notification;
        // Sets the icon and the ongoing flag on the builder's notification before build.
        base.icon = android.R.drawable.ic_btn_speak_now;
        base.flags |= Notification.FLAG_ONGOING_EVENT;
        builder.contentIntent = pi;
        builder.priority = Notification.PRIORITY_LOW;
        Notification notification = builder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            SurfaceUtils.startRecordingForeground(this, notification);
        } else {
            // Below API 29 the service goes foreground directly with a fixed notification ID.
            startForeground(32448, notification);
        }

        // The static state below is reset only after the recorder starts. A failed start stops the
        // service with the previous flags still in place.
        if (!startRecording(path)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        instance = MeetingRecordService.this;
        isRecording = true;
        isPaused = false;
        rolling = false;
        accumulatedMs = 0;
        segmentIndex = 1;
        segmentBaseMs = 0;
        startTime = SystemClock.elapsedRealtime();
        elapsedMs = 0;
        // API 26+ 은 다음 세그먼트 파일을 미리 등록한다.
        prepareNextSegment();
        // The first tick runs one second after recording begins.
        handler.postDelayed(rotateRunnable, 1_000);
        return START_STICKY;
    }

    /**
     * 현재 파일 경로의 "_pNN.m4a" 부분을 주어진 번호로 바꾼 경로를 계산한다.
     * 현재 경로가 없거나 형식이 맞지 않으면 null.
     */
    public static String segmentPath(int idx) {
        // Example: currentPath "/rec/m_p01.m4a" with idx 2 gives "/rec/m_p02.m4a". A path not
        // ending in the two-digit pattern gives null. The slice ends at the match start, so only
        // the suffix is replaced.
        String path = currentPath;
        if (path == null) return null;
        Pattern pattern = Pattern.compile("_p\\d{2}\\.m4a$");
        Matcher matcher = pattern.matcher(path);
        I0.f_2 matchResult = CursorUtils.findNext(matcher, 0, path);
        if (matchResult != null) {
            Matcher found = matchResult.a;
            String base = path.substring(0, RangesKt.until(found.start(), found.end()).getFirst());
            return base + String.format("_p%02d.m4a", idx);
        }
        return null;
    }

    /**
     * API 26+ : 다음 세그먼트 파일을 MediaRecorder에 미리 등록한다.
     * 마지막 세그먼트이면 건너뛴다.
     */
    public final void prepareNextSegment() {
        nextPath = null;
        // With the defaults, index 12 of 12 is the last segment, so no further file is queued.
        // Below API 26 nothing is queued because setNextOutputFile does not exist there.
        if (segmentIndex >= maxSegments) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        String path = segmentPath(segmentIndex + 1);
        if (path == null) return;
        try {
            File dir = new File(path).getParentFile();
            // The parent folder is created first so the recorder can open the file when it
            // switches over.
            if (dir != null) dir.mkdirs();
            if (recorder != null) {
                recorder.setNextOutputFile(new File(path));
            }
            nextPath = path;
        } catch (Exception e) {
            // 등록에 실패하면 다음 세그먼트를 예약하지 않는다.
            nextPath = null;
        }
    }

    /**
     * 누적 시간(accumulatedMs)에 현재 녹음 구간의 경과 시간을 더해 반환.
     */
    public final long computeElapsedMs() {
        // Example: accumulatedMs 5000, with the current stretch started 2000 ms ago, gives 7000.
        // While paused or stopped only accumulatedMs counts.
        long runtime = (isRecording && !isPaused)
                ? SystemClock.elapsedRealtime() - startTime : 0;
        return accumulatedMs + runtime;
    }

    /**
     * 경과 시간을 elapsedMs 로 기록하고 타이머를 멈춘 뒤 MediaRecorder를 해제한다.
     * stop 에 실패하면 현재 파일을 지운다.
     */
    public final String stopRecording() {
        // Calling again after a stop does not touch the recorder; it returns the last path, which
        // may be null.
        if (!isRecording) return currentPath;
        elapsedMs = computeElapsedMs();
        handler.removeCallbacks(rotateRunnable);
        try {
            // MediaRecorder.stop throws when no valid audio was captured. That file is deleted and
            // currentPath becomes null, so the return value tells the caller there is nothing to
            // keep.
            if (recorder != null) recorder.stop();
        } catch (Exception ignored) {
            try {
                String path = currentPath;
                if (path != null) {
                    new File(path).delete();
                }
            } catch (Exception e) { }
            currentPath = null;
        }
        try {
            if (recorder != null) recorder.release();
        } catch (Exception ignored) {}
        // The recorder is released even when stop failed, then cleared, so a later start creates a
        // fresh one.
        recorder = null;
        isRecording = false;
        isPaused = false;
        return currentPath;
    }

    /**
     * MediaRecorder 초기화 + 시작. 성공 시 true.
     * API 31+ 는 Context 를 받는 생성 경로를 사용하고,
     * 그 이전은 deprecated no-arg ctor 를 사용한다.
     */
    @SuppressWarnings("deprecation")
    public final boolean startRecording(String path) {
        MediaRecorder mr = null;
        try {
            File dir = new File(path).getParentFile();
            if (dir != null) dir.mkdirs();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From API 31 the recorder is created with this service as its Context.
                mr = new MediaRecorder(MeetingRecordService.this);
            } else {
                mr = new MediaRecorder();
            }
            mr.setAudioSource(MediaRecorder.AudioSource.MIC);
            mr.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mr.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Mono AAC at 16 kHz and 32 kbps in an MPEG-4 container.
            mr.setAudioChannels(1);
            mr.setAudioSamplingRate(16000);
            mr.setAudioEncodingBitRate(32000);
            mr.setOutputFile(path);
            // segmentDurationMs is cast to int; the default of 3,600,000 fits easily.
            mr.setMaxDuration((int) segmentDurationMs);
            mr.setOnInfoListener(new RecorderInfoListener(this));

            mr.prepare();
            mr.start();
            // Fields are assigned only after start succeeds, so a failure leaves no half-prepared
            // recorder in use.
            recorder = mr;
            currentPath = path;
            return true;
        } catch (Exception e) {
            // Both the new recorder and any earlier one are released, and recording is marked off.
            try { if (mr != null) mr.release(); } catch (Exception ignored) {}
            try { if (recorder != null) recorder.release(); } catch (Exception ignored) {}
            recorder = null;
            isRecording = false;
            return false;
        }
    }

    @Override
    public final void onDestroy() {
        // Releases the microphone even when the service is destroyed without a REC_STOP command.
        stopRecording();
        instance = null;
        super.onDestroy();
    }

}

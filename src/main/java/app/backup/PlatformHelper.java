package app.backup;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.ColorSpace;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Handler;
import android.view.View;

import com.renvenia.flutter_app.MainActivity;

import audio.AudioFocusListener;

/**
 * 플랫폼 API 호출 헬퍼 (알림 채널, 오디오 포커스 등).
 */
public abstract class PlatformHelper {
    public static void disableAutofill(Z.n view) {
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
    }

    /**
     * These builders and channels need API 26 or later.
     */
    public static AudioFocusRequest.Builder newFocusRequestBuilder() {
        return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN);
    }

    public static void setFocusAttributes(AudioFocusRequest.Builder builder, AudioAttributes attrs) {
        builder.setAudioAttributes(attrs);
    }

    public static void setFocusListener(AudioFocusRequest.Builder builder, AudioFocusListener listener, Handler handler) {
        builder.setOnAudioFocusChangeListener(listener, handler);
    }

    /**
     * AudioFocusRequest.Builder.build() throws IllegalStateException when delayed focus is
     * accepted without a listener, so setFocusListener must also be called.
     */
    public static void acceptDelayedFocus(AudioFocusRequest.Builder builder) {
        builder.setAcceptsDelayedFocusGain(true);
    }

    public static void requestAudioFocus(AudioManager am, AudioFocusRequest req) {
        am.requestAudioFocus(req);
    }

    public static void abandonAudioFocus(AudioManager am, AudioFocusRequest req) {
        am.abandonAudioFocusRequest(req);
    }

    public static NotificationChannel createTunnelChannel() {
        // IMPORTANCE_MIN places the channel's notifications in the collapsed section of the shade.
        return new NotificationChannel("fn_tunnel_min", "Skybridge 연결",
                NotificationManager.IMPORTANCE_MIN);
    }

    public static void hideBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void hideOnLockscreen(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
    }

    public static void setChannelDescription(NotificationChannel channel) {
        channel.setDescription("Skybridge 터널이 연결된 동안 알림창 맨 아래에 접혀 있습니다.");
    }

    public static NotificationChannel createMeetingChannel() {
        return new NotificationChannel("fn_meeting_rec", "회의 녹음",
                NotificationManager.IMPORTANCE_LOW);
    }

    public static ColorSpace srgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }

    public static void deleteTunnelChannel(NotificationManager nm) {
        // This id differs from the "fn_tunnel_min" channel created above, so that channel is left
        // in place.
        nm.deleteNotificationChannel("fn_tunnel");
    }

    public static void startForegroundService(MainActivity activity, Intent intent) {
        // A service started this way must call startForeground soon, or the system stops it.
        activity.startForegroundService(intent);
    }

    public static void placeholder() {}
}

package audio;

import android.media.AudioManager;

/** Stand-in for the engine's audio-focus listener. */
public interface AudioFocusListener extends AudioManager.OnAudioFocusChangeListener {
}

/*
 * Builds a MediaPlayer from a sound source and prepares it outside the lock, then swaps it in
 * under the lock, stopping and releasing the previous player. player is the only shared state, and
 * play and stop both touch it only while holding lock. Every failure path releases the new player
 * before throwing IllegalStateException, so the field only ever holds a player that has been
 * started.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

import com.telnolin.android.internal.utils.Log;

import java.io.IOException;

/**
 * Plays the alarm sound in a loop on the alarm stream: a raw resource, an asset or the device's
 * default alarm sound. One alarm plays at a time; each start stops the one before. A sound that
 * cannot be played throws, and the alarm playing before is left as it was.
 */
public final class AlarmPlayer {

    /**
     * Guards player. release depends on its callers holding it.
     */
    public static final Object lock = new Object();

    /**
     * The looping player now sounding, or null when none plays.
     */
    public static MediaPlayer player;

    /**
     * Raw resource 0 is what IkarusAlarm stores when no raw sound was chosen, so it plays the
     * default alarm sound.
     */
    public static void startWithRawResource(final Context context, final int rawResource) {
        if (rawResource == 0) {
            start(context);
            return;
        }
        // The descriptor carries an offset and a length inside the app package, and play passes
        // both to the player.
        play(context.getResources().openRawResourceFd(rawResource));
    }

    public static void startWithAsset(final Context context, final String assetAlarmSound) {
        try {
            play(context.getAssets().openFd(assetAlarmSound));
        } catch (final IOException e) {
            throw new IllegalStateException("Cannot open asset " + assetAlarmSound, e);
        }
    }

    public static void play(final AssetFileDescriptor sound) {
        final MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(sound.getFileDescriptor(), sound.getStartOffset(), sound.getLength());
            // The descriptor may be closed once setDataSource has returned.
            sound.close();
        } catch (final IOException e) {
            mediaPlayer.release();
            throw new IllegalStateException("Cannot play alarm sound", e);
        }
        play(mediaPlayer);
    }

    public static void start(final Context context) {
        final MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        } catch (final IOException e) {
            mediaPlayer.release();
            throw new IllegalStateException("Cannot play default alarm sound", e);
        }
        play(mediaPlayer);
    }

    /**
     * Does nothing when no alarm plays, because release skips a null player.
     */
    public static void stop(final Context context) {
        synchronized (lock) {
            release();
        }
    }

    public static void play(final MediaPlayer mediaPlayer) {
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build());
        mediaPlayer.setLooping(true);
        try {
            // prepare blocks until the sound is ready. It runs before the lock is taken, so a slow
            // source never holds up stop.
            mediaPlayer.prepare();
        } catch (final IOException e) {
            mediaPlayer.release();
            throw new IllegalStateException("Cannot prepare alarm sound", e);
        }
        synchronized (lock) {
            // The old player is stopped before the new one starts, so two alarms never sound
            // together.
            release();
            player = mediaPlayer;
            player.start();
        }
        Log.i("Alarm sound playing");
    }

    /**
     * To be called while holding lock.
     */
    public static void release() {
        if (player != null) {
            // The player is stopped before it is released, and the field is set to null so a later
            // release never touches the freed player.
            player.stop();
            player.release();
            player = null;
        }
    }
}

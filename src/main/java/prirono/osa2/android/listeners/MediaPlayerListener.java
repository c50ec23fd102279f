package prirono.osa2.android.listeners;

import android.media.MediaPlayer;

/**
 * Told when the Android media player has prepared a stream and started it.
 */
public interface MediaPlayerListener {

  /**
   * Receives the player that was prepared and has been started.
   */
  public void onStarted(MediaPlayer mediaPlayer);

}	/* MediaPlayerListener */

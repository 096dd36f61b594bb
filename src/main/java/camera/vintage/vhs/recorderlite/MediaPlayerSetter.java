/*
 * Queued onto the GL thread, it stores a player in the display, points it at the display's current
 * Surface and notifies the ready listener.
 */
package camera.vintage.vhs.recorderlite;

import android.media.MediaPlayer;

class MediaPlayerSetter implements Runnable {
  final DisplayMediaGLSV display;
  final MediaPlayer player;

  MediaPlayerSetter(DisplayMediaGLSV display, MediaPlayer player) {
    this.display = display;
    this.player = player;
  }

  public void run() {
    synchronized (this) {

      // set Media Player
      // ----------------
      display.mediaPlayer = this.player;
    }

    // A null player is stored but neither attached nor reported.
    if (display.mediaPlayer != null) {
      // set this as the mediaplayer's surface (texture)
      // -----------------------------------------------
      display.mediaPlayer.setSurface(display.surface);

      if (display.readyListener != null) {
        display.readyListener.onReadyToPlay();
      }
    }
  }
}

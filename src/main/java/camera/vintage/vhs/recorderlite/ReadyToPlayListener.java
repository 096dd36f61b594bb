/*
 * Callback invoked once a media player is attached to a surface.
 */
package camera.vintage.vhs.recorderlite;

public interface ReadyToPlayListener {
  public void onReadyToPlay();
}

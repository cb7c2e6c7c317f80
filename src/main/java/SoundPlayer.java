import com.nokia.mid.sound.Sound;

/**
 * Background thread that plays one queued sound each time it is notified, until Game.running turns
 * false.
 */
public class SoundPlayer implements Runnable {
public static SoundPlayer instance;
public static Sound pendingSound = null;

  public SoundPlayer() {
    instance = this;
  }

  public void run() {
    while (Game.running) {
      try {
        Sound sound = null;
        // The pending sound is taken and cleared under the lock, so each queued sound plays at
        // most once.
        synchronized (instance) {
          sound = pendingSound;
          pendingSound = null;
        }
        if (sound != null) {
          sound.play(1);
        }
        synchronized (instance) {
          // Waits for notify on the instance unless a sound was queued while the last one played.
          if (pendingSound == null) {
            this.wait();
          }
        }
      } catch (Throwable t) {
      }
    }
  }
}

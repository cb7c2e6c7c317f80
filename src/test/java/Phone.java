import java.awt.image.BufferedImage;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs GMidlet once per test JVM in MicroEmulator without a window, in the tests' own class loader,
 * and hands keys to it the way the emulator's phone does: through the display's event queue, which
 * calls Game.keyPressed and Game.keyReleased on the event thread.
 */
public class Phone {

  public static final int SOFT_LEFT = -6;
  public static final int SOFT_RIGHT = -7;
  public static final int TALK = -10;
  public static final int UP = -1;
  public static final int DOWN = -2;
  public static final int LEFT = -3;
  public static final int RIGHT = -4;
  public static final int FIRE = -5;

  private static boolean started;

  /** Starts the game if it is not running yet and waits for the main menu. */
  public static synchronized void start() {
    if (!started) {
      started = true;
      new Thread(() -> org.microemu.app.Headless.main(new String[] {
          "--appclassloader", "system", "--device", "phone/device.xml", "GMidlet"})).start();
      waitFor(() -> Game.screenState == 8 && Game.screenTicks >= 0, 30000);
      // FIRE skips the intro's pictures, as a player may, and opens the main menu.
      for (int i = 0; i < 10 && Game.screenState == 8; i++) {
        press(FIRE);
      }
      waitFor(() -> Game.screenState == 9, 5000);
    }
  }

  /** Brings the game back to the main menu, with no game in progress. */
  public static void mainMenu() {
    start();
    Display display = Display.getDisplay(GMidlet.instance);
    if (display.getCurrent() != Game.instance) {
      display.setCurrent(Game.instance);
      waitFor(() -> display.getCurrent() == Game.instance, 5000);
    }
    // A paused game's loop has stopped; a running one queues itself again.
    boolean[] stopped = {false};
    run(() -> {
      stopped[0] = Game.paused || !Game.running;
      Game.screenStackSize = 0;
      Game.menuCursor = 0;
      Game.menuPage = 0;
      Game.pendingScreen = -1;
      Game.pauseDepth = 0;
      Game.gameActive = false;
      Game.paused = false;
      Game.running = true;
      Game.setScreen(9, false);
    });
    if (stopped[0]) {
      display.callSerially(Game.instance);
    }
  }

  /** Presses a key and keeps it down. */
  public static void keyDown(int keyCode) {
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
    run(() -> { });
  }

  /** Lets go of a key. */
  public static void keyUp(int keyCode) {
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
    run(() -> { });
  }

  /** Presses and releases a key, and returns once the game has handled both. */
  public static void press(int keyCode) {
    keyDown(keyCode);
    keyUp(keyCode);
  }

  public static void press(int... keyCodes) {
    for (int keyCode : keyCodes) {
      press(keyCode);
    }
  }

  /** The colour (0xRRGGBB) of a pixel of the phone's screen as it was last painted. */
  public static int pixel(int x, int y) {
    return ((BufferedImage) ((J2SEMutableImage) ((J2SEDeviceDisplay) DeviceFactory.getDevice()
        .getDeviceDisplay()).getDisplayImage()).getImage()).getRGB(x, y) & 0xffffff;
  }

  /** Runs the code on the event thread, between the game's ticks, and waits for it. */
  public static void run(Runnable code) {
    if (MIDletBridge.getCurrentMIDlet() != GMidlet.instance) {
      return;
    }
    Object done = new Object();
    boolean[] ran = {false};
    Display.getDisplay(GMidlet.instance).callSerially(() -> {
      try {
        code.run();
      } finally {
        synchronized (done) {
          ran[0] = true;
          done.notifyAll();
        }
      }
    });
    synchronized (done) {
      long end = System.currentTimeMillis() + 10000;
      while (!ran[0] && System.currentTimeMillis() < end
          && MIDletBridge.getCurrentMIDlet() == GMidlet.instance) {
        try {
          done.wait(100);
        } catch (InterruptedException e) {
          throw new RuntimeException(e);
        }
      }
    }
    if (!ran[0] && MIDletBridge.getCurrentMIDlet() == GMidlet.instance) {
      throw new AssertionError("the event thread did not run the code");
    }
  }

  /** Waits until the condition holds, checking it between the game's ticks. */
  public static void waitFor(BooleanSupplier condition, long timeoutMs) {
    long end = System.currentTimeMillis() + timeoutMs;
    boolean[] ok = {false};
    while (System.currentTimeMillis() < end) {
      if (GMidlet.instance != null && MIDletBridge.getCurrentMIDlet() != GMidlet.instance) {
        // the game has ended: its event thread runs no more code
        ok[0] = condition.getAsBoolean();
      } else if (GMidlet.instance != null && Game.instance != null) {
        run(() -> ok[0] = condition.getAsBoolean());
      }
      if (ok[0]) {
        return;
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
    throw new AssertionError("timed out waiting; screen " + Game.screenState);
  }
}

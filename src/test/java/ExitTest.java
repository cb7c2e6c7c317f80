/*
 * Goes from a running game to the pause menu, into the exit prompt and out of the MIDlet, checking
 * that the game loop, music player and sound thread stop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

  @Test
  public void salirAsksDuringAGameAndThenEndsTheMidlet() {
    Phone.mainMenu();
    MenusTest.choose(0);
    Phone.waitFor(() -> Game.screenState == 23, 5000);
    Phone.press(Phone.SOFT_RIGHT);
    Phone.waitFor(() -> Game.screenState == 0, 5000);
    Phone.press(Phone.SOFT_LEFT);
    assertEquals(9, Game.screenState);
    Phone.press(Phone.SOFT_RIGHT);
    assertEquals(28, Game.screenState);
    Phone.press(Phone.SOFT_LEFT);
    // Once the MIDlet has ended, Phone.waitFor reads its condition on the test thread.
    Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != GMidlet.instance, 5000);
    assertFalse(Game.running);
    assertNull(Game.musicPlayer);
    Phone.waitFor(() -> !Game.soundThread.isAlive(), 5000);
  }
}

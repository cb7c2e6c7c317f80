/*
 * JUnit tests that start the game through Phone.mainMenu and then check Game's static state:
 * loaded images, frame data, menu labels, and cursor movement under Phone.press.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {

  @Test
  public void gmidletLoadsItsDataAndReachesTheMainMenu() {
    Phone.mainMenu();
    assertEquals(9, Game.screenState);
    for (int i = 0; i < 70; i++) {
      assertNotNull("image " + i, Game.tileImages[i]);
    }
    assertEquals(7, Game.frameTable[2].length);
    assertArrayEquals(new int[] {0, 0, 16, 16, 8, 16}, Game.frameTable[2][6]);
    assertEquals(6, Game.menuItemCount);
    assertEquals("Comenzar partida", Game.menuItemLabels[0]);
    assertEquals("Extras", Game.menuItemLabels[5]);
  }

  @Test
  public void upAndDownMoveBetweenTheMainMenuEntriesAndWrap() {
    Phone.mainMenu();
    Phone.press(Phone.DOWN, Phone.DOWN);
    assertEquals(2, Game.menuCursor);
    // From entry 2, three UP presses go to 1, then 0, then wrap to 5, the last of six entries.
    Phone.press(Phone.UP, Phone.UP, Phone.UP);
    assertEquals(5, Game.menuCursor);
  }
}

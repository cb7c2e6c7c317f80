/*
 * Checks the menus reached from the main menu: how to play, options, the name form, high scores
 * and Extras. Each test chooses rows and presses soft keys, then reads back Game's screen state,
 * labels and text pages. The other test classes also use choose. It moves the highlight with DOWN
 * presses and fires, and it fails if the row is not reached within eight presses. Options and
 * scores are also checked after a reload with loadGame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.ImageItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenusTest {

  /** Moves the highlight to the row and presses FIRE on it. */
  static void choose(int row) {
    // Stops as soon as the cursor is on the row, so choosing the row already highlighted presses
    // FIRE without moving.
    for (int i = 0; i < 8 && Game.menuCursor != row; i++) {
      Phone.press(Phone.DOWN);
    }
    assertEquals(row, Game.menuCursor);
    Phone.press(Phone.FIRE);
  }

  @Test
  public void howToPlayTopicsOpenTheirPagesPageOnAndGoBack() {
    Phone.mainMenu();
    choose(2);
    assertEquals(10, Game.screenState);
    choose(4);
    assertEquals("LUCHAR", Game.displayLines[0]);
    // Pages hold 9 lines beyond 2 that are not counted; 20 lines, for example, give (20 - 2) / 9 =
    // 2 more pages. One DOWN past the last page closes the text and clears displayLineCount.
    int pages = (Game.displayLineCount - 2) / 9;
    assertTrue(pages > 0);
    for (int i = 0; i < pages; i++) {
      Phone.press(Phone.DOWN);
    }
    assertEquals(pages, Game.displayPage);
    Phone.press(Phone.DOWN);
    assertEquals(0, Game.displayLineCount);
    choose(1);
    assertEquals(12, Game.screenState);
    choose(4);
    assertEquals("VISIÓN NINJA", Game.displayLines[0]);
    Phone.press(Phone.SOFT_LEFT);
    assertEquals(0, Game.displayLineCount);
    // The two presses go from the topic list (screen 12) back through screen 10 to the main menu,
    // screen 9.
    Phone.press(Phone.SOFT_LEFT, Phone.SOFT_LEFT);
    assertEquals(9, Game.screenState);
  }

  @Test
  public void aTextLeftOnItsSecondPageLetsTheNextTextStartOnItsFirst() {
    Phone.mainMenu();
    choose(2);
    choose(0);
    // Text 0 is left on page 1; the next text opened, row 6, and the options prompt (screen 29)
    // must both start on page 0.
    Phone.press(Phone.DOWN);
    assertEquals(1, Game.displayPage);
    Phone.press(Phone.SOFT_LEFT);
    choose(6);
    assertEquals(0, Game.displayPage);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.SOFT_LEFT, Phone.SOFT_LEFT);
    choose(3);
    choose(4);
    assertEquals(29, Game.screenState);
    assertEquals(0, Game.displayPage);
  }

  @Test
  public void optionsCycleTheDifficultySwitchTheRowsAndAskBeforeDeletingProgress() {
    Phone.mainMenu();
    Game.difficulty = 1;
    Game.scenesEnabled = true;
    Game.maxLevelReached = 3;
    choose(3);
    assertEquals(11, Game.screenState);
    // Choosing row 0 raises the difficulty from 1 to 2 (Difícil); a second FIRE on the same row
    // gives Fácil.
    choose(0);
    assertEquals(2, Game.difficulty);
    assertEquals("Dificultad: Difícil", Game.menuItemLabels[0]);
    Phone.press(Phone.FIRE);
    assertEquals("Dificultad: Fácil", Game.menuItemLabels[0]);
    choose(1);
    assertEquals("Escenas: No", Game.menuItemLabels[1]);
    // Row 4 opens the prompt (screen 29): SOFT_RIGHT backs out keeping maxLevelReached at 3,
    // SOFT_LEFT confirms and clears it to 0.
    choose(4);
    assertEquals(29, Game.screenState);
    Phone.press(Phone.SOFT_RIGHT);
    assertEquals(11, Game.screenState);
    assertEquals(3, Game.maxLevelReached);
    choose(4);
    Phone.press(Phone.SOFT_LEFT);
    assertEquals(11, Game.screenState);
    assertEquals(0, Game.maxLevelReached);
  }

  @Test
  public void changingTheDifficultyDuringAnAreaAsksFirst() {
    Phone.mainMenu();
    Game.difficulty = 1;
    Game.scenesEnabled = false;
    choose(0);
    // Waiting for isPaused to be false as well gives the area time to settle before SOFT_LEFT
    // opens the pause menu.
    Phone.waitFor(() -> Game.screenState == 0 && !Game.isPaused(), 10000);
    Phone.press(Phone.SOFT_LEFT);
    assertEquals(9, Game.screenState);
    choose(3);
    // With a level on the screen stack, row 0 opens prompt 17. SOFT_RIGHT keeps difficulty 1 and
    // the level. FIRE on the row asks again, and SOFT_LEFT then sets 2 and removes the level.
    choose(0);
    assertEquals(17, Game.screenState);
    Phone.press(Phone.SOFT_RIGHT);
    assertEquals(11, Game.screenState);
    assertEquals(1, Game.difficulty);
    assertTrue(Game.hasLevelInStack());
    Phone.press(Phone.FIRE);
    Phone.press(Phone.SOFT_LEFT);
    assertEquals(2, Game.difficulty);
    assertFalse(Game.hasLevelInStack());
  }

  @Test
  public void theNameFormKeepsTheTypedNameAndTheGameGoesOnWithTheTalkKey() {
    Phone.mainMenu();
    choose(4);
    assertEquals(14, Game.screenState);
    choose(1);
    // The name form is a separate Displayable, so the wait is on the emulator's current display;
    // item 1 of the form must hold an image.
    Phone.waitFor(() -> Display.getDisplay(GMidlet.instance).getCurrent() == GMidlet.nameForm, 5000);
    assertNotNull(((ImageItem) GMidlet.nameForm.get(1)).getImage());
    // Typing is done on the event thread by setting the field and sending the done command, as the
    // emulator's display would.
    Phone.run(() -> {
      NameEditForm.nameField.setString("Kagemaru");
      MIDletBridge.getMIDletAccess().getDisplayAccess()
          .commandAction(NameEditForm.doneCommand, GMidlet.nameForm);
    });
    Phone.waitFor(() -> Display.getDisplay(GMidlet.instance).getCurrent() == Game.instance, 5000);
    assertEquals("Kagemaru", Game.highScoreName);
    assertEquals("Editar: Kagemaru", Game.menuItemLabels[1]);
    // Back from the form, the game stays paused until TALK; only then does DOWN move the cursor
    // from row 1 to row 2.
    assertTrue(Game.paused);
    Phone.press(Phone.TALK);
    assertFalse(Game.paused);
    Phone.press(Phone.DOWN);
    assertEquals(2, Game.menuCursor);
  }

  @Test
  public void highScoresListAndDeleteAfterAsking() {
    Phone.mainMenu();
    // A score of 120 in slot 0 shows at the end of the first list line; row 2 then asks (screen
    // 30), and SOFT_LEFT clears the score.
    Game.highScores[0] = 120;
    choose(4);
    choose(0);
    assertEquals("MEJORES PUNTUACIONES", Game.displayLines[0]);
    assertTrue(Game.displayLines[1].endsWith("120"));
    Phone.press(Phone.FIRE);
    choose(2);
    assertEquals(30, Game.screenState);
    Phone.press(Phone.SOFT_LEFT);
    assertEquals(14, Game.screenState);
    assertEquals(0, Game.highScores[0]);
  }

  @Test
  public void extrasOpenTheirTextsAndTheScenesReached() {
    Phone.mainMenu();
    Game.scenesEnabled = true;
    // furthestScene 3 gives the scenes list (screen 13) four rows, the last being Rescate, which
    // plays dialog 3.
    Game.furthestScene = 3;
    choose(5);
    assertEquals(16, Game.screenState);
    choose(2);
    assertEquals(23, Game.screenState);
    assertEquals(17, Game.currentDialog);
    // The long page rises 2 px a frame: two seconds later its first line is still on screen.
    PlayTest.sleep(2000);
    assertEquals(23, Game.screenState);
    // 208 is the screen's height, so the text's top is still within the screen.
    assertTrue(Game.pageTextY > 0 && Game.pageTextY < 208);
    Phone.press(Phone.SOFT_LEFT);
    assertEquals(16, Game.screenState);
    choose(3);
    assertEquals(13, Game.screenState);
    assertEquals(4, Game.menuItemCount);
    assertEquals("Rescate", Game.menuItemLabels[3]);
    choose(3);
    assertEquals(23, Game.screenState);
    assertEquals(3, Game.currentDialog);
  }

  @Test
  public void aLongPageAfterTheFirstEndsOnceItsLinesHaveRisenOffTheScreen() {
    Phone.mainMenu();
    Game.scenesEnabled = true;
    choose(5);
    choose(4);
    assertEquals(16, Game.currentDialog);
    // FIRE moves each short page on
    for (int i = 0; i < 30 && Game.lineCounts[Game.pageIndex] <= 5; i++) {
      Phone.waitFor(() -> Game.screenTicks >= 5, 5000);
      Phone.press(Phone.FIRE);
      Phone.waitFor(() -> Game.screenTicks < 5, 5000);
    }
    // The loop ends on the first page with more than five lines, and firstLine above 0 shows it is
    // not the text's opening page.
    assertTrue(Game.firstLine > 0);
    // the page has risen until its text starts 100 px above the screen
    Phone.run(() -> Game.pageTextY = -100);
    // With its text 100 px above the top, the long page closes and the Extras menu returns.
    Phone.waitFor(() -> Game.screenState == 16, 5000);
  }

  @Test
  public void optionsNameAndScoresAreSavedForTheNextStart() {
    Phone.mainMenu();
    // Options row 2 flips the music flag. Leaving with SOFT_LEFT saves options, name and scores.
    // loadGame after resetting the values in memory must bring back the flipped flag, 450 and the
    // name.
    boolean music = Game.musicEnabled;
    choose(3);
    choose(2);
    Game.highScores[0] = 450;
    Game.highScoreName = "Rikimaru";
    Phone.press(Phone.SOFT_LEFT);
    assertEquals(9, Game.screenState);
    Phone.run(() -> {
      Game.musicEnabled = music;
      Game.highScores[0] = 0;
      Game.highScoreName = "";
      Game.loadGame();
    });
    assertEquals(!music, Game.musicEnabled);
    assertEquals(450, Game.highScores[0]);
    assertEquals("Rikimaru", Game.highScoreName);
  }
}

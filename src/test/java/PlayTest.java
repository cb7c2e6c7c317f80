/*
 * Plays areas with keys and checks Ayame's walking, items, guards, edge indicators, sprite overlap
 * marking and the passage between areas with their saved values. The helpers at the top are used
 * by the duel and menu tests as well. A test starts area 0 from the main menu with scenes off,
 * then waits on the area's screen state. Positions and the aim cursor are set through Phone.run on
 * the event thread. Holding keys is timed in wall-clock milliseconds at about 100 ms a tick, so
 * timing-based checks allow slack.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {

  /** Starts a new game from the main menu, with the story scenes off, and waits for Bosque. */
  static void newGame() {
    newGame(1);
  }

  static void newGame(int difficulty) {
    Phone.mainMenu();
    Game.scenesEnabled = false;
    Game.difficulty = difficulty;
    Phone.press(Phone.FIRE);
    waitForArea(0);
  }

  /** Waits until the area is on screen and its opening script has ended. */
  static void waitForArea(int area) {
    // An area's screen state equals its number, so area 0 is screen 0; the wait also needs the
    // game unpaused and player.command at -1 before any key is sent.
    Phone.waitFor(() -> Game.screenState == area && !Game.isPaused() && Game.player.command == -1, 15000);
  }

  /** Puts Ayame at a spot of Bosque's north, past the place where the barrier guard is set up. */
  static void teleport(int x, int y) {
    Phone.run(() -> Game.player.setPosition(x, y));
    // The wait ends once barrierActor exists with the area on screen 0.
    Phone.waitFor(() -> Game.barrierActor != null && Game.screenState == 0, 5000);
  }

  /** Puts the aim cursor on the sprite and waits until the game takes it as the target. */
  static void aimAt(Sprite target) {
    // The cursor goes 4 px above the sprite's position, and the game may take a tick or more to
    // pick it as aimTarget.
    Phone.run(() -> Game.moveCursor(target.posX, target.posY - 4));
    Phone.waitFor(() -> Game.aimTarget == target, 2000);
  }

  static void hold(int keyCode, int ticks) {
    Phone.keyDown(keyCode);
    // hold(LEFT, 4), for example, keeps the key down for 400 ms.
    sleep(ticks * 100);
    Phone.keyUp(keyCode);
  }

  static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  @Test
  public void newGameTellsTheStoryThenOpensBosqueWhoseOpeningScriptEnds() {
    Phone.mainMenu();
    Game.scenesEnabled = true;
    // With scenes on, FIRE on row 0 shows dialog 1 on screen 23; SOFT_RIGHT skips it to Bosque,
    // where Ayame starts at (293, 434).
    Phone.press(Phone.FIRE);
    assertEquals(23, Game.screenState);
    assertEquals(1, Game.currentDialog);
    Phone.press(Phone.SOFT_RIGHT);
    waitForArea(0);
    assertEquals(293, Game.player.posX);
    assertEquals(434, Game.player.posY);
    assertTrue(Game.actors.contains(Game.guards[2]));
  }

  @Test
  public void aHeldArrowWalksAyameAndReleasingItStopsHer() {
    newGame();
    hold(Phone.LEFT, 4);
    int x = Game.player.posX;
    assertTrue(x < 293);
    assertFalse(Game.player.hasTarget());
    // 300 ms after release her x has not changed, so letting go leaves no walk going.
    sleep(300);
    assertEquals(x, Game.player.posX);
  }

  @Test
  public void aStealthKillScoresTheBodyIsSearchedOnceAndTheLastPotionKeepsAyameInTheArea() {
    newGame();
    Enemy guard = Game.guards[2];
    // Holding LEFT from the start brings Ayame to guard 2 and leads to screen 24 with its health
    // at 0; 5 points then go to categoryPoints[2].
    Phone.keyDown(Phone.LEFT);
    Phone.waitFor(() -> Game.screenState == 24, 10000);
    Phone.keyUp(Phone.LEFT);
    assertEquals(0, guard.health);
    Phone.waitFor(() -> Game.screenState == 0, 10000);
    assertEquals(5, Game.categoryPoints[2]);
    int bombs = Game.itemCounts[1];
    // FIRE enters aim mode 0; aiming at the body and firing takes its 2 bombs and empties
    // carriedItems[1].
    Phone.press(Phone.FIRE);
    assertEquals(0, Game.inputMode);
    aimAt(guard);
    Phone.press(Phone.FIRE);
    assertEquals(bombs + 2, Game.itemCounts[1]);
    assertEquals(0, guard.carriedItems[1]);
    assertEquals("2", Game.messageLines[0]);
    // The empty search and the last potion show their page, then the area again.
    int depth = Game.screenStackSize;
    // The first key only ends the messages.
    Phone.press(Phone.FIRE, Phone.FIRE);
    // A second search of the emptied body shows a page on screen 23 instead of items.
    aimAt(guard);
    Phone.press(Phone.FIRE);
    assertEquals(23, Game.screenState);
    Phone.waitFor(() -> Game.screenState == 0, 10000);
    Phone.run(() -> {
      // With one potion left, using it on Ayame raises her health from 10 to 15 and shows screen
      // 23. She stays in the area afterwards, and the screen stack returns to the depth noted
      // before.
      Game.player.health = 10;
      Game.itemCounts[3] = 1;
    });
    Phone.press('4');
    aimAt(Game.player);
    Phone.press(Phone.FIRE);
    assertEquals(15, Game.player.health);
    assertEquals(23, Game.screenState);
    Phone.waitFor(() -> Game.screenState == 0, 10000);
    assertEquals(depth, Game.screenStackSize);
  }

  @Test
  public void digitKeysAimTheirItemAndFireUsesIt() {
    newGame();
    Phone.keyDown(Phone.LEFT);
    Phone.waitFor(() -> Game.player.posX <= 140, 5000);
    Phone.keyUp(Phone.LEFT);
    Enemy guard = Game.guards[2];
    // At x 140 or less guard 2 becomes alertTarget; '1' then picks item 0 in aim mode and the game
    // aims at that guard without aimAt.
    Phone.waitFor(() -> Game.alertTarget == guard, 5000);
    Phone.press('1');
    assertEquals(0, Game.inputMode);
    assertEquals(0, Game.aimedItem);
    Phone.waitFor(() -> Game.aimTarget == guard, 2000);
    int shuriken = Game.itemCounts[0];
    Phone.press(Phone.FIRE);
    assertTrue(guard.health < 25);
    assertEquals(shuriken - 1, Game.itemCounts[0]);
    // Key 7 picks an item Ayame holds none of, which gives a message instead of aiming.
    Phone.press('7');
    assertEquals("No tienes.", Game.messageLines[0]);
  }

  @Test
  public void aGuardThatSeesAyameRaisesTheDetectorAndClosesInToAttack() {
    newGame(2);
    Phone.run(() -> Game.player.setPosition(140, 434));
    boolean[] alarmed = {false};
    Phone.waitFor(() -> {
      // The flag keeps any check during the wait where alarmLevel2 left 2, even if it returned to
      // 2 before the duel opened.
      alarmed[0] |= Game.alarmLevel2 != 2;
      return Game.screenState == 19;
    }, 15000);
    assertTrue(alarmed[0]);
    assertTrue(Game.guards[2].threat > 24);
    assertSame(Game.guards[2], Game.bossActor);
  }

  @Test
  public void enemyIndicatorsPointAtTheEnemiesOffTheScreenWhenSwitchedOn() {
    newGame();
    assertEquals(0, edgeIndicators(0));
    Game.enemyHints = true;
    Phone.waitFor(() -> edgeIndicators(0) > 0, 3000);
    // a guard above Ayame and mostly to her right is shown on the right edge
    Enemy guard = Game.guards[3];
    // 171 is where the right 5-px strip starts on the 176-px-wide screen, so only that strip is
    // counted.
    Phone.run(() -> Game.player.setPosition(guard.posX - 180, guard.posY + 20));
    Phone.waitFor(() -> edgeIndicators(171) > 0, 3000);
    Game.enemyHints = false;
  }

  /**
   * Counts the indicator-coloured pixels in the 5-pixel strips along the screen's edges, from x
   * fromX on.
   */
  static int edgeIndicators(int fromX) {
    int found = 0;
    // Scans the 176 × 208 screen column by column from fromX and counts only pixels within 5 px of
    // an edge.
    for (int x = fromX; x < 176; x++) {
      for (int y = 0; y < 208; y++) {
        if ((x < 5 || x >= 171 || y < 5 || y >= 203) && Phone.pixel(x, y) == 0xCCCC33) {
          found++;
        }
      }
    }
    return found;
  }

  @Test
  public void aSpriteOverlappingOnePartnerStaysMarkedToBePaintedInDepthOrder() {
    newGame();
    Enemy near = Game.guards[2];
    Enemy far = Game.guards[3];
    // Guard 2 is put on Ayame's spot so the two overlap.
    Phone.run(() -> near.setPosition(Game.player.posX, Game.player.posY));
    // once both guards are on the screen: the first overlaps Ayame, the second overlaps neither
    boolean[] overlapping = {false};
    int[] overlapCount = {0};
    Phone.waitFor(() -> {
      if (!near.visible || !far.visible || Game.screenState != 0) {
        return false;
      }
      // Run inside waitFor on the event thread, so collectContacts and the fields it sets are read
      // in one step between ticks.
      Game.collectContacts(near);
      overlapping[0] = near.overlapping;
      overlapCount[0] = Game.overlapCount;
      return true;
    }, 5000);
    assertTrue(overlapping[0]);
    assertEquals(2, overlapCount[0]);
  }

  @Test
  public void theInventoryShowsTheHeldItemsAndUsarAimsTheChosenOne() {
    newGame();
    // '*' opens the inventory (screen 22) on index 0; UP moves to index 1, and SOFT_LEFT returns
    // to the area aiming item 1.
    Phone.press('*');
    assertEquals(22, Game.screenState);
    assertEquals(0, Game.chosenIndex);
    Phone.press(Phone.UP);
    assertEquals(1, Game.chosenIndex);
    Phone.press(Phone.SOFT_LEFT);
    assertEquals(0, Game.screenState);
    assertEquals(0, Game.inputMode);
    assertEquals(1, Game.aimedItem);
  }

  @Test
  public void ninjaVisionNeedsHeightExceptOnEasy() {
    newGame();
    // At the start spot on difficulty 1, '0' gives the height message and inputMode 1. Two FIRE
    // presses close it before the retry on difficulty 0. There '0' gives mode 2, and '4' moves
    // boundsLeft left.
    Phone.press('0');
    assertEquals("Necesitas más altura.", Game.messageLines[0]);
    assertEquals(1, Game.inputMode);
    Phone.run(() -> Game.difficulty = 0);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    Phone.press('0');
    assertEquals(2, Game.inputMode);
    int left = Game.boundsLeft;
    hold('4', 3);
    assertTrue(Game.boundsLeft < left);
    Phone.press('0');
    assertEquals(1, Game.inputMode);
  }

  @Test
  public void thePauseMenuOpensAndAtrasGoesBackToTheArea() {
    newGame();
    Sprite player = Game.player;
    // '#' opens the pause menu, screen 9, whose left soft key is Atrás; going back keeps the same
    // player object at x 293.
    Phone.press('#');
    assertEquals(9, Game.screenState);
    assertEquals("Atrás", Game.softKeyLabels[Game.instance.getLeftSoftKey()]);
    Phone.press(Phone.SOFT_LEFT);
    assertEquals(0, Game.screenState);
    assertSame(player, Game.player);
    assertEquals(293, Game.player.posX);
  }

  @Test
  public void theGrappleClimbsTheWallAndWalkingOffItDrops() {
    newGame();
    teleport(100, 100);
    // '6' readies the grapple, and once confirmed FIRE climbs (screen 21, mode 1); walking DOWN
    // off the wall shows screen 25 and mode 0.
    Phone.press('6');
    Phone.waitFor(() -> Game.confirmed, 2000);
    Phone.press(Phone.FIRE);
    assertEquals(21, Game.screenState);
    assertEquals(1, Game.player.mode);
    Phone.waitFor(() -> Game.screenState == 0, 5000);
    hold(Phone.DOWN, 4);
    Phone.waitFor(() -> Game.screenState == 25, 2000);
    assertEquals(0, Game.player.mode);
    Phone.waitFor(() -> Game.screenState == 0, 5000);
  }

  @Test
  public void leavingBosqueShowsTheSummarySavesItAndOpensTheNextArea() {
    newGame();
    teleport(198, 100);
    // Twelve ticks of UP from (198, 100) leave Bosque. The summary (screen 20) is up and has saved
    // score, health 25 and the potion count into slot 0. FIRE then opens area 1 at (200, 258).
    hold(Phone.UP, 12);
    assertEquals(20, Game.screenState);
    assertEquals(Game.score, Game.savedScores[0]);
    assertEquals(25, Game.savedHealth[0]);
    assertEquals(Game.itemCounts[3], Game.savedItemCounts[3]);
    Phone.press(Phone.FIRE);
    waitForArea(1);
    assertEquals(200, Game.player.posX);
    assertEquals(258, Game.player.posY);
  }

  @Test
  public void restablecerStartsACompletedAreaWithItsSavedValues() {
    Phone.mainMenu();
    Game.scenesEnabled = false;
    // With maxLevelReached 1, row 1 lists two areas; area 1 starts from area 0's saved values:
    // score 140, health 17, 6 of item 3.
    Game.maxLevelReached = 1;
    Game.savedScores[0] = 140;
    Game.savedHealth[0] = 17;
    Game.savedItemCounts[3] = 6;
    MenusTest.choose(1);
    assertEquals(15, Game.screenState);
    assertEquals(2, Game.menuItemCount);
    MenusTest.choose(1);
    waitForArea(1);
    assertEquals(140, Game.score);
    assertEquals(17, Game.player.health);
    assertEquals(6, Game.itemCounts[3]);
  }

  @Test
  public void areaFiveEndsWithItsScriptAndAreaSixLeadsToTheHostageScene() {
    Phone.mainMenu();
    Game.scenesEnabled = false;
    Game.maxLevelReached = 5;
    Game.storyProgress = 10;
    // savedItemCounts holds 7 items per area, so 4 * 7 + 1 is item 1 of area 4's slot, which area
    // 5 starts from.
    Game.savedItemCounts[4 * 7 + 1] = 2;
    MenusTest.choose(1);
    MenusTest.choose(5);
    waitForArea(5);
    // (350, 300) lets area 5's script end it; FIRE on the summary opens area 6.
    Phone.run(() -> Game.player.setPosition(350, 300));
    Phone.waitFor(() -> Game.screenState == 20, 10000);
    Phone.press(Phone.FIRE);
    waitForArea(6);
    Phone.run(() -> Game.player.setPosition(60, 350));
    // Sekiya's script ends the area; its summary lies under the hostage text, which leads to the
    // hostage scene.
    Phone.waitFor(() -> Game.screenState == 7, 20000);
    assertEquals(Game.screenState, 7);
    Phone.press(Phone.FIRE);
    Phone.press('2');
    // '2' aims at either sceneFoe or statsMenu, whichever the game picks.
    Phone.waitFor(() -> Game.aimTarget == Game.sceneFoe || Game.aimTarget == Game.statsMenu, 2000);
    Phone.press(Phone.FIRE);
    Phone.waitFor(() -> Game.screenState == 18, 5000);
    Phone.waitFor(() -> Game.screenState != 18, 15000);
    // After screen 18 the summary, screen 20, may come first and needs one FIRE before the main
    // menu.
    if (Game.screenState == 20) {
      Phone.press(Phone.FIRE);
    }
    assertEquals(9, Game.screenState);
  }
}

/*
 * Drives duels through the emulated phone and checks items, health, fighter states and the screen
 * the game returns to. The duels are either practice duels opened from the Extras menu or duels
 * that start when a Bosque guard closes in on Ayame. Each test first brings the game to a known
 * place with Phone.mainMenu or PlayTest.newGame. Keys then go through Phone.press, keyDown and
 * keyUp, which return only after the event thread has handled them, so an assert right after a key
 * reads settled state. Game's static fields last across every test in the JVM, so each test sets
 * what it relies on, such as the difficulty.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DuelTest {

  /** Opens "Luchando contra Dojo" from Extras. */
  static void practiceDuel() {
    Phone.mainMenu();
    // Difficulty 1 is set before the duel opens, since the opponent blocks throws partly by the
    // difficulty.
    Game.difficulty = 1;
    // Row 5 of the main menu opens Extras (screen 16) and its row 1 opens the practice duel on
    // screen 19.
    MenusTest.choose(5);
    MenusTest.choose(1);
    assertEquals(19, Game.screenState);
  }

  /** Waits until both fighters stand in their guard state again. */
  static void waitForGuard() {
    // Also returns once screen 19 has closed, so the loops that call this after the winning hit do
    // not time out; 10 is the guard state both fighters go back to between moves.
    Phone.waitFor(() -> Game.screenState != 19
        || Game.playerFighter.state == 10 && Game.opponentFighter.state == 10, 5000);
  }

  @Test
  public void aPracticeDuelFromExtrasGivesTenOfEachItemAndReturnsThereWhenWon() {
    practiceDuel();
    // A practice duel has no enemy on a map behind it, so bossActor stays null, unlike in
    // duelInBosque.
    assertNull(Game.bossActor);
    assertEquals(13, Game.opponentFighter.type);
    for (int i = 0; i < 7; i++) {
      assertEquals(10, Game.itemCounts[i]);
    }
    // With the opponent's health at 1, the next hit that lands ends the duel; the loop allows up
    // to 20 throws because some are blocked.
    Phone.run(() -> Game.opponentHp = 1);
    for (int i = 0; i < 20 && Game.screenState == 19; i++) {
      waitForGuard();
      Phone.press('1');
      PlayTest.sleep(500);
    }
    // Winning returns to screen 16, the Extras menu the duel was opened from.
    assertEquals(16, Game.screenState);
  }

  @Test
  public void theArrowsStepAttackBlockCrouchAndRun() {
    practiceDuel();
    // A large pauseTicks keeps the opponent idle, so its blows cannot change the player's state
    // during the checks.
    Phone.run(() -> Game.opponentFighter.pauseTicks = 1000);
    Phone.press(Phone.RIGHT);
    // Right after RIGHT the fighter is in state 0, the step, and it goes back to guard state 10 by
    // itself.
    assertEquals(0, Game.playerFighter.state);
    Phone.waitFor(() -> Game.playerFighter.state == 10, 5000);
    Phone.keyDown(Phone.UP);
    assertEquals(13, Game.playerFighter.state);
    // Holding UP gives state 13 and sets leftGuarding; letting go returns straight to 10.
    assertTrue(Game.leftGuarding);
    Phone.keyUp(Phone.UP);
    assertEquals(10, Game.playerFighter.state);
    Phone.press(Phone.DOWN);
    // A press followed by a held DOWN gives the crouch, state 2.
    Phone.keyDown(Phone.DOWN);
    assertEquals(2, Game.playerFighter.state);
    Phone.keyUp(Phone.DOWN);
    Phone.waitFor(() -> Game.playerFighter.state == 10, 5000);
    Phone.press(Phone.LEFT);
    Phone.keyDown(Phone.LEFT);
    // A press and then a held LEFT gives the run, state 18, which moves posX to the left over
    // time.
    assertEquals(18, Game.playerFighter.state);
    int x = Game.playerFighter.posX;
    Phone.waitFor(() -> Game.playerFighter.posX < x, 2000);
    Phone.keyUp(Phone.LEFT);
    assertEquals(10, Game.playerFighter.state);
  }

  @Test
  public void itemsAreThrownFromThePoolsAndTheBarsFallWithHits() {
    practiceDuel();
    Phone.press('1');
    // Key '1' throws at once: the count of item 0 drops from 10 to 9 and the first actor of
    // actorPoolB joins the effects.
    assertEquals(9, Game.itemCounts[0]);
    assertTrue(Game.effects.contains(Game.actorPoolB[0]));
    // the opponent blocks some throws, by its type's number and the difficulty
    for (int i = 0; i < 20 && Game.opponentHp == 25; i++) {
      waitForGuard();
      Phone.press('1');
      PlayTest.sleep(300);
    }
    assertTrue(Game.opponentHp < 25);
    // health keeps the value reached by the throws, so the next loop stops at the first hit by
    // item 2.
    int health = Game.opponentHp;
    for (int i = 0; i < 20 && Game.opponentHp == health; i++) {
      waitForGuard();
      Phone.press('2');
      PlayTest.sleep(500);
    }
    assertTrue(Game.opponentHp < health);
    Phone.run(() -> Game.playerHp = 15);
    Phone.press('4');
    // Key '4' uses item 3: the player's health goes from 15 to 20 and one of the ten is spent.
    assertEquals(20, Game.playerHp);
    assertEquals(9, Game.itemCounts[3]);
  }

  /** Lets the guard of Bosque see Ayame until it closes in and the duel starts. */
  static Enemy duelInBosque() {
    // Difficulty 2, with Ayame then put at (140, 434), lets guard 2 notice her and close in within
    // the 15-second wait.
    PlayTest.newGame(2);
    Enemy guard = Game.guards[2];
    Phone.run(() -> Game.player.setPosition(140, 434));
    Phone.waitFor(() -> Game.screenState == 19, 15000);
    assertSame(guard, Game.bossActor);
    assertEquals(13, Game.opponentFighter.type);
    return guard;
  }

  @Test
  public void anEnemyThatClosesInStartsADuelThatWonBeatsIt() {
    Enemy guard = duelInBosque();
    // The Bosque duel ends back on the area, screen 0; the guard is left with no health,
    // unconscious, and categoryPoints[0] reaches 5.
    Phone.run(() -> Game.opponentHp = 1);
    for (int i = 0; i < 30 && Game.screenState == 19; i++) {
      waitForGuard();
      Phone.press(Phone.RIGHT);
      PlayTest.sleep(300);
    }
    assertEquals(0, Game.screenState);
    assertTrue(guard.health <= 0);
    assertFalse(guard.isConscious());
    assertEquals(5, Game.categoryPoints[0]);
  }

  @Test
  public void aLostDuelShowsMissionFailedAndGoesBackToTheMenus() {
    duelInBosque();
    // With playerHp at 1 the opponent's next hit loses the duel; the test waits 20 ticks of screen
    // 18 before FIRE, which leads to screen 15.
    Phone.run(() -> Game.playerHp = 1);
    Phone.waitFor(() -> Game.screenState == 18, 20000);
    Phone.waitFor(() -> Game.screenTicks >= 20, 5000);
    Phone.press(Phone.FIRE);
    assertEquals(15, Game.screenState);
  }

  @Test
  public void runningOffTheScreenFleesTheDuel() {
    Enemy guard = duelInBosque();
    // the guard holds still from its guard state on, so that no blow stops the run
    Phone.waitFor(() -> Game.opponentFighter.state == 10
        && (Game.opponentFighter.pauseTicks = 1000) > 0, 5000);
    // Holding LEFT runs the player off the screen; the area comes back with attackTimer at 150 and
    // the guard still alive.
    Phone.press(Phone.LEFT);
    Phone.keyDown(Phone.LEFT);
    Phone.waitFor(() -> Game.screenState == 0, 5000);
    Phone.keyUp(Phone.LEFT);
    assertEquals(150, Game.attackTimer);
    assertTrue(guard.health > 0);
  }

  @Test
  public void theMerchantsGuardChallengesAyameAfterText5() {
    Phone.mainMenu();
    Game.scenesEnabled = false;
    // Area 4 starts from the values saved for area 3, so savedHealth[3] gives its health;
    // maxLevelReached 4 makes row 4 choosable.
    Game.maxLevelReached = 4;
    Game.savedHealth[3] = 25;
    MenusTest.choose(1);
    MenusTest.choose(4);
    PlayTest.waitForArea(4);
    // About 3 ticks of DOWN reach the merchant's guard; dialog 5 comes first, and the opponent is
    // of type 16, not the 13 of the Bosque guard.
    PlayTest.hold(Phone.DOWN, 3);
    Phone.waitFor(() -> Game.screenState == 19, 10000);
    assertEquals(5, Game.currentDialog);
    assertSame(Game.guardActor2, Game.bossActor);
    assertEquals(16, Game.opponentFighter.type);
  }
}
